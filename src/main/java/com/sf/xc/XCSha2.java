/*
 * Hands update and doFinal to a Bouncy Castle SHA-256 digest; doFinal writes 32 bytes at outOff
 * and leaves the digest reset for the next message.
 */
package com.sf.xc;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * SHA-256 message digest (FIPS 180-4), 32 bytes.
 */
public class XCSha2 {
	private final SHA256Digest mDigest = new SHA256Digest();

	public void update(byte[] in, int inOff, int len) {
		mDigest.update(in, inOff, len);
	}

	public int doFinal(byte[] out, int outOff) {
		return mDigest.doFinal(out, outOff);
	}
}
