package com.sf.xc;

import org.bouncycastle.crypto.digests.SHA1Digest;

/**
 * SHA-1 message digest (FIPS 180-4), 20 bytes.
 */
public class XCSha1 {
	private final SHA1Digest mDigest = new SHA1Digest();

	public void update(byte[] in, int inOff, int len) {
		mDigest.update(in, inOff, len);
	}

	public int doFinal(byte[] out, int outOff) {
		return mDigest.doFinal(out, outOff);
	}

	/**
	 * Hashes just its argument, whatever was fed to update before.
	 */
	public byte[] digest(byte[] in) {
		byte[] out = new byte[20];
		mDigest.reset();
		update(in, 0, in.length);
		doFinal(out, 0);
		return out;
	}
}
