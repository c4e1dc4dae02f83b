/*
 * Runs SEED through one static CBC loop that XCAria shares. The engine is wrapped in Bouncy
 * Castle's CBC mode and fed 16 bytes at a time, with output the same length as input.
 */
package com.sf.xc;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED-128 (RFC 4269) in CBC mode over whole 16-byte blocks, no padding: every caller pads and
 * unpads itself.
 */
public class XCSeed implements XCCipher {

	/**
	 * Same as encryptCBC under another name.
	 */
	public byte[] CBCEncrypt(byte[] data, byte[] iv, byte[] key) throws XCException {
		return encryptCBC(data, iv, key);
	}

	public byte[] CBCDecrypt(byte[] data, byte[] iv, byte[] key) throws XCException {
		return decryptCBC(data, iv, key);
	}

	public byte[] encryptCBC(byte[] data, byte[] iv, byte[] key) throws XCException {
		// Only the first 16 key bytes are used.
		return cbc(new SEEDEngine(), true, data, iv, new KeyParameter(key, 0, 16));
	}

	public byte[] decryptCBC(byte[] data, byte[] iv, byte[] key) throws XCException {
		return cbc(new SEEDEngine(), false, data, iv, new KeyParameter(key, 0, 16));
	}

	static byte[] cbc(BlockCipher engine, boolean encrypt, byte[] data, byte[] iv, KeyParameter key)
			throws XCException {
		if (data == null || iv == null) {
			throw new XCException("Input is null");
		}
		// Checked before the engine sees a partial block: 15 bytes throw, while 16 or 32 go
		// through.
		if (data.length % 16 != 0) {
			throw new XCException("Input is not a multiple of the block size");
		}
		BlockCipher cbc = CBCBlockCipher.newInstance(engine);
		// The first 16 IV bytes start the chain, and a fresh CBC wrapper per call keeps calls
		// independent.
		cbc.init(encrypt, new ParametersWithIV(key, iv, 0, 16));

		byte[] out = new byte[data.length];
		for (int pos = 0; pos < data.length; pos += 16) {
			cbc.processBlock(data, pos, out, pos);
		}
		return out;
	}
}
