/*
 * Encrypts and decrypts byte arrays under a password by running SEED, ARIA or NEAT in CBC mode,
 * with a key derived from password P, salt S and iteration count c. Keys come from PBKDF1
 * (iterated SHA-1 over P and S), PBKDF1_NEAT (a mode-byte block hashed with a salt-and-password
 * block) or PBKDF2 (XOR-chained MAC blocks). mAlgorithmId decides which derivation accepts a call
 * and, in Pbes2Decrypt, which cipher runs. PBKDF1 overwrites mIv, so every method that uses mIv
 * reads it only after deriving the key. Decrypt methods return null rather than throwing when a
 * padding or leading DER SEQUENCE tag check fails.
 */
package com.sf.xc;

public class XCPkcs5 {
	public static final int PKCS5OID_PBEWithSHA1And3KeyTDES = 3;
	public static final int PKCS5OID_PBEWithSHA1AndSEED = 4;
	public static final int PKCS5OID_PBEWithSHA1AndSEED1 = 0x0f;
	public static final int PKCS5OID_PBEWithSHA1AndARIA = 17;
	public static final int PKCS5OID_PBEWithSHA1AndNEAT = 18;
	public static final int PKCS5OID_PBEWithSHA1CBCKDEAndNEAT = 19;
	public static final int PKCS5OID_PBKDF2 = 12;
	public static final int PKCS5OID_PBES2 = 13;

	/**
	 * PBKDF1 accepts only the two SEED ids and ARIA, PBKDF1_NEAT only the two NEAT ids, and
	 * Pbes2Decrypt only SEED, ARIA and NEAT.
	 */
	public int mAlgorithmId;
	/**
	 * 16-byte CBC IV. The IV constructor sets it and each PBKDF1 call replaces it; PBKDF2 never
	 * touches it.
	 */
	public byte[] mIv;

	/**
	 * mIv stays null until a PBKDF1 call fills it, and PBKDF2-based methods do not fill it.
	 */
	public XCPkcs5() {
		mAlgorithmId = PKCS5OID_PBEWithSHA1AndSEED1;
	}

	/**
	 * Copies the first 16 bytes of IV, so a shorter array makes arraycopy throw
	 * ArrayIndexOutOfBoundsException. Under this SEED id, a later PBKDF1 call replaces the copy
	 * with its fixed IV.
	 */
	public XCPkcs5(byte[] IV) {
		mAlgorithmId = PKCS5OID_PBEWithSHA1AndSEED;
		mIv = new byte[16];
		System.arraycopy(IV, 0, mIv, 0, mIv.length);
	}

	public byte[] Pbes1Encrypt(byte[] M, byte[] P, byte[] S) throws XCException {
		return Pbes1Encrypt(M, P, S, 1024);
	}

	public byte[] Pbes1Encrypt(byte[] M, byte[] P, byte[] S, int c) throws XCException {
		byte[] DK = PBKDF1(P, S, c, 16); // derived key(DK : 16 bytes)
		byte[] K = DK;
		// Must follow the PBKDF1 call, which sets mIv for the current mAlgorithmId.
		byte[] IV = mIv;

		// padding
		int padLen = 16 - (M.length % 16);
		// Adds padLen bytes, each equal to padLen, which is always 1 to 16. A 20-byte message gets
		// twelve 12s (32 bytes in total), and a 32-byte message gets a whole block of 16s.
		byte[] EM = new byte[M.length + padLen];

		System.arraycopy(M, 0, EM, 0, M.length);
		for (int i = 0; i < padLen; i++)
			EM[M.length + i] = (byte) padLen;

		XCSeed seed = new XCSeed();

		// Always SEED, whatever mAlgorithmId holds.
		byte[] C = seed.CBCEncrypt(EM, IV, K);

		return C;
	}

	public byte[] Pbes2Encrypt(byte[] M, byte[] P, byte[] S) throws XCException {
		return Pbes2Encrypt(M, P, S, 1024);
	}

	/**
	 * Like Pbes1Encrypt but with a PBKDF2 key. PBKDF2 leaves mIv alone, so the IV is whatever the
	 * constructor or an earlier PBKDF1 call stored.
	 */
	public byte[] Pbes2Encrypt(byte[] M, byte[] P, byte[] S, int c) throws XCException {
		int dkLen = 16;
		byte[] DK = PBKDF2(P, S, c, dkLen);
		byte[] K = DK;
		byte[] IV = mIv;

		// padding
		int padLen = 16 - (M.length % 16);
		byte[] EM = new byte[M.length + padLen];

		System.arraycopy(M, 0, EM, 0, M.length);
		for (int i = 0; i < padLen; i++)
			EM[M.length + i] = (byte) padLen;

		XCSeed seed = new XCSeed();

		byte[] C = seed.CBCEncrypt(EM, IV, K);

		return C;
	}

	/**
	 * Needs the same P, S, c and mAlgorithmId as encryption so that PBKDF1 rebuilds the same key
	 * and IV.
	 */
	public byte[] Pbes1Decrypt(byte[] C, byte[] P, byte[] S, int c) throws XCException {
		byte[] DK = PBKDF1(P, S, c, 16); // derived key(DK : 16 bytes)
		byte[] K = DK;
		byte[] IV = mIv;
		byte[] EM;

		XCSeed seed = new XCSeed();
		EM = seed.CBCDecrypt(C, IV, K);

		// remove padding
		int padLen = (EM[EM.length - 1] & 0xff);

		// Returns null unless the last padLen bytes all equal padLen. A last byte of 0 passes with
		// nothing removed, and a padLen above EM.length returns null before any out-of-range read.
		for (int i = 0; i < padLen; i++) {
			if (padLen > EM.length || EM[EM.length - 1 - i] != (byte) padLen) {
				return null;
			}
		}
		byte[] M = new byte[EM.length - padLen];
		System.arraycopy(EM, 0, M, 0, M.length);

		return M;
	}

	public byte[] Pbes1DecryptARIA(byte[] C, byte[] P, byte[] S, int c) throws XCException {
		byte[] DK = PBKDF1(P, S, c, 16); // derived key(DK : 16 bytes)
		byte[] K = DK;
		byte[] IV = mIv;
		byte[] EM;

		XCAria aria = new XCAria(128);
		EM = aria.decryptCBC(C, IV, K);

		int padLen = (EM[EM.length - 1] & 0xff);

		// A first byte other than the DER SEQUENCE tag returns null before the padding check.
		if (EM[0] != XCConst.DERTYPE_SEQUENCE) {
			return null;
		}

		for (int i = 0; i < padLen; i++) {
			if (EM[EM.length - 1 - i] != (byte) padLen) {
				return null;
			}
		}
		byte[] M = new byte[EM.length - padLen];
		System.arraycopy(EM, 0, M, 0, M.length);

		return M;
	}

	public byte[] Pbes1DecryptNEAT(byte[] C, byte[] P, byte[] S, int c) throws XCException {
		// Key and IV come from the same inputs, differing only in the mode byte (1 for the key, 2
		// for the IV), so mIv is neither read nor changed here.
		byte[] K = PBKDF1_NEAT(P, S, c, 16, 1); // derived key(DK : 16 bytes)
												// for encryption
		byte[] IV = PBKDF1_NEAT(P, S, c, 16, 2); // derived key(DK : 16 bytes)
		byte[] EM;

		XCNeat neat = new XCNeat();
		EM = neat.decryptNeat(C, IV, K, 1);

		int padLen = (EM[EM.length - 1] & 0xff);

		if (EM[0] != XCConst.DERTYPE_SEQUENCE) {
			return null;
		}

		for (int i = 0; i < padLen; i++) {
			if (EM[EM.length - 1 - i] != (byte) padLen) {
				return null;
			}
		}
		byte[] M = new byte[EM.length - padLen];
		System.arraycopy(EM, 0, M, 0, M.length);

		return M;
	}

	/**
	 * @param C
	 * @param P
	 * @param S
	 * @param c
	 * @return gpki Legacy only decryption
	 * @throws XCException
	 */
	public byte[] gpkiDecryptSEEDCBC(byte[] C, byte[] P, byte[] S, int c) throws XCException {
		// Derives key and IV as Pbes1DecryptNEAT does, so mAlgorithmId must be one of the two NEAT
		// ids or PBKDF1_NEAT throws. The cipher here is SEED.
		byte[] K = PBKDF1_NEAT(P, S, c, 16, 1); // derived key(DK : 16 bytes)
												// for encryption
		byte[] IV = PBKDF1_NEAT(P, S, c, 16, 2); // derived key(DK : 16 bytes)
		byte[] EM;

		XCSeed seed = new XCSeed();
		EM = seed.CBCDecrypt(C, IV, K);

		if (EM[0] != XCConst.DERTYPE_SEQUENCE) {
			return null;
		}

		XCDer der = new XCDer();
		XCDerType dt = der.dSEQUENCE(EM, 0);

		// The length comes from the SEQUENCE's own length field plus four, so trailing bytes are
		// dropped by count rather than by reading pad bytes. For example, dt.len 300 gives 304
		// bytes.
		byte[] M = new byte[dt.len + 4];
		System.arraycopy(EM, 0, M, 0, M.length);

		return M;
	}

	public byte[] Pbes2Decrypt(byte[] C, byte[] P, byte[] S, int c) throws XCException {
		int dkLen = 16;
		byte[] DK = PBKDF2(P, S, c, dkLen);
		byte[] K = DK;
		byte[] IV = mIv;
		byte[] EM = null;
		XCCipher pbeCipher = null;
		// Every other id, SEED1 included, throws before any padding is read.
		if (mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED) {
			pbeCipher = new XCSeed();
			EM = pbeCipher.decryptCBC(C, IV, K);
		} else if (mAlgorithmId == PKCS5OID_PBEWithSHA1AndARIA) {
			pbeCipher = new XCAria(128);
			EM = pbeCipher.decryptCBC(C, IV, K);
		} else if (mAlgorithmId == PKCS5OID_PBEWithSHA1AndNEAT) {
			pbeCipher = new XCNeat();
			EM = pbeCipher.decryptCBC(C, IV, K);
		} else {
			throw new XCException("not supported algorithm");
		}

		// remove padding
		int padLen = (EM[EM.length - 1] & 0xff);

		if (EM[0] != XCConst.DERTYPE_SEQUENCE) {
			return null;
		}

		for (int i = 0; i < padLen; i++) {
			if (EM[EM.length - 1 - i] != (byte) padLen) {
				return null;
			}
		}
		byte[] M = new byte[EM.length - padLen];
		System.arraycopy(EM, 0, M, 0, M.length);

		return M;
	}

	/**
	 * T is the SHA-1 digest of P followed by S, rehashed c-1 more times (a c of 1 or less hashes
	 * once), and DK is its first dkLen bytes. A dkLen above 20 throws, as does any id outside
	 * SEED, SEED1 and ARIA.
	 */
	public byte[] PBKDF1(byte[] P, byte[] S, int c, int dkLen) throws XCException {
		if ((dkLen > 20 && mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED)
				|| (dkLen > 20 && mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1)
				|| (dkLen > 20 && mAlgorithmId == PKCS5OID_PBEWithSHA1AndARIA)) {
			throw new XCException("derived key too long");
		}
		if (mAlgorithmId != PKCS5OID_PBEWithSHA1AndSEED && mAlgorithmId != PKCS5OID_PBEWithSHA1AndSEED1
				&& mAlgorithmId != PKCS5OID_PBEWithSHA1AndARIA) {
			throw new XCException("not supported algorithm");
		}
		byte[] src = new byte[P.length + S.length];
		System.arraycopy(P, 0, src, 0, P.length);
		System.arraycopy(S, 0, src, P.length, S.length);

		XCSha1 sha1 = new XCSha1();
		byte[] T = sha1.digest(src);
		for (int i = 1; i < c; i++) {
			T = sha1.digest(T);
		}
		byte[] DK = new byte[dkLen];
		System.arraycopy(T, 0, DK, 0, dkLen);

		// SEED gets a fixed 16-byte ASCII IV that does not depend on the password. SEED1 and ARIA
		// hash bytes 16 to 19 of T, which a 16-byte key leaves unused, and keep the first 16 bytes
		// of that digest.
		if (mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED) {
			mIv = new byte[16];
			System.arraycopy("0123456789012345".getBytes(), 0, mIv, 0, 16);
		} else if (mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1 || mAlgorithmId == PKCS5OID_PBEWithSHA1AndARIA) {
			byte[] tmp = new byte[4];
			System.arraycopy(T, 16, tmp, 0, 4);
			byte[] digest = sha1.digest(tmp);
			mIv = new byte[16];
			System.arraycopy(digest, 0, mIv, 0, 16);
		} else {
			throw new XCException("Not supported AlgorithmId");
		}
		return DK;
	}

	/**
	 * Hashes a 64-byte block D, filled with the mode byte, followed by block I (salt, then
	 * password), then rehashes c-1 more times. For dkLen up to 20 it returns the first dkLen bytes
	 * of the final hash. Under the first NEAT id, a dkLen above 20 throws.
	 */
	private byte[] PBKDF1_NEAT(byte[] P, byte[] S, int c, int dkLen, int mode) throws XCException {
		int uSize = 20;
		int vSize = 64;
		int tempIlen = 0;
		byte[] tempD = null;
		byte[] tempI = null;
		byte[] temp1 = null;

		byte[] output = new byte[dkLen];

		byte[] uniP;

		if ((dkLen > 20 && mAlgorithmId == PKCS5OID_PBEWithSHA1AndNEAT)) {
			throw new XCException("derived key too long");
		}
		if (mAlgorithmId != PKCS5OID_PBEWithSHA1AndNEAT && mAlgorithmId != PKCS5OID_PBEWithSHA1CBCKDEAndNEAT) {
			throw new XCException("not supported algorithm");
		}

		// Alloc Memory
		tempD = new byte[vSize];
		for (int i = 0; vSize > i; i++)
			tempD[i] = (byte) mode;

		// the password part holds its unicode form, 2 * |P| + 2 bytes
		tempIlen = (((S.length + vSize - 1) / vSize) * vSize) + (((P.length * 2 + 2 + vSize - 1) / vSize) * vSize);
		// For example, an 8-byte salt and a 5-byte password give 64 + 64 = 128 bytes, because the
		// 12-byte unicode password also rounds up to one block.
		tempI = new byte[tempIlen];

		// 1-Step. Concatenate copies of the Salt together to create S.[where
		// |S| = v*ceil(s/v) ]
		int i, j, k, length, length1, length2, count;
		int pos = 0;
		int remain;

		if (S.length > 0)
			remain = ((S.length + vSize - 1) / vSize) * vSize;
		else
			remain = 0;
		// Fills the salt part with whole copies of S, each starting at S[0], plus a final partial
		// copy. A 70-byte salt fills 128 bytes as 70 then 58, and an empty salt adds nothing.
		while (remain > 0) {
			if (remain > S.length) {
				length1 = S.length;
			} else {
				length1 = remain;
			}
			System.arraycopy(S, 0, tempI, pos, length1);
			pos += length1;
			remain -= length1;
		}

		// changeASCtoUNI
		uniP = changeASCtoUNI(P);
		// 2-Step. Concatenate copies of the Passswd together to create P. [where
		// |P| = v*ceil(p/v) ]
		if (uniP.length > 0)
			remain = ((uniP.length + vSize - 1) / vSize) * vSize;
		else
			remain = 0;
		while (remain > 0) {
			if (remain > uniP.length) {
				length2 = uniP.length;
			} else {
				length2 = remain;
			}
			System.arraycopy(uniP, 0, tempI, pos, length2);
			pos += length2;
			remain -= length2;
		}

		// ceil(dkLen/20) hash blocks. A dkLen of 16 gives 1, so the last-block branch below copies
		// 16 bytes.
		count = (dkLen + uSize - 1) / uSize;
		// derived key
		for (k = 0; k < count; k++) {
			byte[] src = new byte[tempD.length + tempI.length];

			System.arraycopy(tempD, 0, src, 0, tempD.length);
			System.arraycopy(tempI, 0, src, tempD.length, tempI.length);
			XCSha1 sha1 = new XCSha1();
			byte[] T = sha1.digest(src);

			for (i = 1; i < c; ++i) {
				T = sha1.digest(T);
			}

			byte[] tempA = new byte[T.length];
			System.arraycopy(T, 0, tempA, 0, T.length);

			byte[] tempB = new byte[vSize];

			pos = 0;
			remain = vSize;
			while (remain == 0) {
				if (remain > tempA.length) {
					length = tempA.length;
				} else {
					length = remain;
				}

				System.arraycopy(tempA, 0, tempB, pos, length);
				pos += length;
				remain -= length;
			}

			for (j = 0; j < tempI.length; j += vSize) {
				temp1 = new byte[vSize];
				System.arraycopy(tempI, j, temp1, 0, vSize);
				byte[] temp2 = AddModInc(temp1, tempB, vSize);
				System.arraycopy(temp2, 0, temp1, 0, temp2.length);
			}

			// Earlier blocks fill 20 bytes each at offset k*20, and the last fills the remaining
			// dkLen - k*20 bytes, e.g. 5 bytes at offset 40 for a dkLen of 45.
			if (k < count - 1) {
				System.arraycopy(tempA, 0, output, k * tempA.length, tempA.length);
			} else {
				System.arraycopy(tempA, 0, output, (k) * tempA.length, dkLen - k * tempA.length);
			}

		}
		return output;
	}

	/**
	 * Puts a zero byte before each input byte and appends two zero bytes, so n bytes become 2n+2;
	 * a 3-byte password yields 8 bytes.
	 */
	byte[] changeASCtoUNI(byte[] asc) throws XCException {
		if (null == asc) {
			throw new XCException("changeASCtoUNI() input is null");
		}

		byte[] result = new byte[asc.length * 2 + 2];
		int i;

		for (i = 0; i < result.length - 2; i += 2) {
			result[i] = 0;
			result[i + 1] = asc[i / 2];
		}

		result[result.length - 2] = 0;
		result[result.length - 1] = 0;

		return result;
	}

	/**
	 * Right-aligns both inputs in vSize-byte buffers, keeping the low-order vSize bytes of a
	 * longer input and leaving zeros in front of a shorter one. It then adds byte by byte from the
	 * right, with a carry that starts at 1.
	 */
	byte[] AddModInc(byte[] inputA, byte[] inputB, int vSize) throws XCException {
		byte[] tempA = null, tempB = null, tempC = null, tempD = null;
		byte carry;
		int ii, length = 0, maximum;
		if (null == inputA || null == inputB) {
			throw new XCException("AddModInc PKCS5_ERR_INVALID_INPUT");
		}

		// make tempA & tempB & tempC(by maximum Length)
		maximum = vSize;

		tempA = new byte[maximum];
		int length1;
		if (inputA.length >= maximum) {
			length1 = inputA.length - maximum;
			System.arraycopy(inputA, length1, tempA, 0, maximum);
		} else {
			length = maximum - inputA.length;
			System.arraycopy(inputA, 0, tempA, length, inputA.length);
		}

		tempB = new byte[maximum];
		if (inputB.length >= maximum) {
			length = inputB.length - maximum;
			System.arraycopy(inputB, length, tempB, 0, maximum);
		} else {
			length = maximum - inputB.length;
			System.arraycopy(inputB, 0, tempB, length, inputB.length);
		}

		tempC = new byte[maximum];

		// A + B + 1
		carry = 1;
		for (ii = maximum - 1; ii >= 0; ii--) {
			int t = tempA[ii] + tempB[ii] + carry;
			tempC[ii] = (byte) (t & 0xff);
			carry = (byte) (t >> 8);
		}

		// strip leading zero bytes, keeping at least one
		for (length = maximum; tempC[maximum - length] == 0 && length > 1; length--)
			;

		// Leading zero bytes are dropped but at least one byte is kept, so 00 00 05 returns 05 and
		// an all-zero sum returns a single zero byte.
		tempD = new byte[length];

		System.arraycopy(tempC, maximum - length, tempD, 0, length);
		return tempD;
	}

	/*
	 * rfc2898
	 */
	public byte[] PBKDF2(byte[] P, byte[] S, int c, int dkLen) throws XCException {
		// Each 20-byte block starts as U1, the XCHmacSha MAC built on P over S followed by the
		// four-byte big-endian block number (counting from 1). Each later U is the MAC of the one
		// before, and the block is the XOR of U1 through Uc. A dkLen of 0 returns an empty array.
		byte[] DK = new byte[dkLen];
		int remained;
		int pos;

		byte[] index = new byte[4];
		byte[] partKey = new byte[20];

		int count = 1;
		remained = dkLen;
		pos = 0;
		while (remained > 0) {
			// Calculate INT(i) - first loop
			index[0] = (byte) (count >>> 24);
			index[1] = (byte) (count >>> 16);
			index[2] = (byte) (count >>> 8);
			index[3] = (byte) (count);
			count++;

			// HMAC_SHA1(Password, salt || index)
			XCHmacSha mac = new XCHmacSha(P);
			mac.update(S);
			mac.update(index);

			byte[] md;
			md = mac.doFinal();

			System.arraycopy(md, 0, partKey, 0, 20);
			// Iterating
			for (int i = 2; i <= c; i++) {
				XCHmacSha mac1 = new XCHmacSha(P);
				mac1.update(md);
				byte[] tmp;
				tmp = mac1.doFinal();
				System.arraycopy(tmp, 0, md, 0, 20);
				for (int j = 0; j < 20; j++)
					partKey[j] ^= md[j];
			}
			// Concatenation
			if (remained < 20) { // last Loop
				System.arraycopy(partKey, 0, DK, pos, remained);
				pos += remained;
				remained = 0;
			} else {
				System.arraycopy(partKey, 0, DK, pos, 20);
				pos += 20;
				remained -= 20;
			}
		}
		return DK;
	}

	/**
	 * Set this before any derivation, since it decides the accepted key derivation, PBKDF1's IV
	 * rule and Pbes2Decrypt's cipher. It does not reset mIv.
	 */
	public void setAlgorithmId(final int id) {
		mAlgorithmId = id;
	}

	public int getAlgorithmId() {
		return mAlgorithmId;
	}
}
