/*
 * Contract for one-shot message digests, with two call forms.
 */
package com.sf.xc;

public interface XCDigest
{
	public byte[] digest( byte[] in );
	public void digestOut( byte[] in, byte[] msg );
}
