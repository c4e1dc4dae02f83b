/*
 * Plugs the ARIA engine into XCSeed's shared CBC loop, so ARIA gets the same null and block-size
 * checks as SEED.
 */
package com.sf.xc;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ARIA (RFC 5794) in CBC mode over whole 16-byte blocks, no padding.
 */
public class XCAria implements XCCipher {
	/**
	 * Only the first mKeyBits / 8 key bytes are used, for example 16 for XCAria(128).
	 */
	private final int mKeyBits;

	public XCAria(int keyBits) {
		mKeyBits = keyBits;
	}

	public byte[] encryptCBC(byte[] data, byte[] iv, byte[] key) throws XCException {
		return XCSeed.cbc(new ARIAEngine(), true, data, iv, new KeyParameter(key, 0, mKeyBits / 8));
	}

	public byte[] decryptCBC(byte[] data, byte[] iv, byte[] key) throws XCException {
		return XCSeed.cbc(new ARIAEngine(), false, data, iv, new KeyParameter(key, 0, mKeyBits / 8));
	}
}
