/*
 * Result holder that XCDer's length helpers and parsers fill and return.
 */
package com.sf.xc;

public class XCDerType
{
	public int ret = 0;
	public int len = 0;
	public int num = 0;
	public int spec = 0;
	public int unusedBit = 0;
	
	public byte[] dest = null;
	public boolean bool = false;
}
