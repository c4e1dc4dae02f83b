/*
 * Keeps a five-word chaining state and a 64-byte buffer. update fills the buffer and compresses
 * each full block. doFinal pads, appends the bit count, writes the state out byte by byte and then
 * resets, so the instance can start a new message. processBlock reads sixteen words, derives four
 * extra words per round from the L table, and runs twenty steps per round.
 */
package com.sf.xc;

/**
 * HAS-160 message digest (TTAS.KO-12.0011/R2), 20 bytes. Built like SHA-1, but little-endian,
 * with four extra message words made in each round.
 */
public class XCHas160 {
	private static final int[] ROT_A = { 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13 };
	private static final int[] ROT_B = { 10, 17, 25, 30 };
	private static final int[] K = { 0x00000000, 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC };

	// message word used at each step; the four after 18, 19, 16 and 17 make X16..X19
	private static final int[][] L = {
		{ 18, 0, 1, 2, 3, 19, 4, 5, 6, 7, 16, 8, 9, 10, 11, 17, 12, 13, 14, 15 },
		{ 18, 3, 6, 9, 12, 19, 15, 2, 5, 8, 16, 11, 14, 1, 4, 17, 7, 10, 13, 0 },
		{ 18, 12, 5, 14, 7, 19, 0, 9, 2, 11, 16, 4, 13, 6, 15, 17, 8, 1, 10, 3 },
		{ 18, 7, 2, 13, 8, 19, 3, 14, 9, 4, 16, 15, 10, 5, 0, 17, 11, 6, 1, 12 } };

	private final int[] mState = new int[5];
	private final byte[] mBuf = new byte[64];
	private int mBufLen;
	/**
	 * Total bytes fed since the last reset; doFinal turns it into the bit length.
	 */
	private long mCount;

	public XCHas160() {
		reset();
	}

	public void reset() {
		mState[0] = 0x67452301;
		mState[1] = 0xEFCDAB89;
		mState[2] = 0x98BADCFE;
		mState[3] = 0x10325476;
		mState[4] = 0xC3D2E1F0;
		mBufLen = 0;
		mCount = 0;
	}

	public void update(byte[] in, int inOff, int len) {
		mCount += len;
		while (len > 0) {
			int n = Math.min(64 - mBufLen, len);
			System.arraycopy(in, inOff, mBuf, mBufLen, n);
			mBufLen += n;
			inOff += n;
			len -= n;
			if (mBufLen == 64) {
				processBlock();
				mBufLen = 0;
			}
		}
	}

	public int doFinal(byte[] out, int outOff) {
		long bits = mCount << 3;
		// Pads to 56 mod 64 bytes, leaving room for the 8-byte length: 20 buffered bytes give a
		// 44-byte pad, while 60 give 68, which spills into a second block.
		byte[] pad = new byte[(mBufLen < 56 ? 64 : 128) - mBufLen];
		pad[0] = (byte) 0x80;
		for (int i = 0; i < 8; i++) {
			// The bit count is stored least significant byte first, matching the word order.
			pad[pad.length - 8 + i] = (byte) (bits >>> (8 * i));
		}
		// update also adds the pad to mCount, but bits was taken before that.
		update(pad, 0, pad.length);

		for (int i = 0; i < 20; i++) {
			out[outOff + i] = (byte) (mState[i >> 2] >>> (8 * (i & 3)));
		}
		reset();
		return 20;
	}

	/**
	 * Hashes just its argument, whatever was fed to update before.
	 */
	public byte[] digest(byte[] in) {
		byte[] out = new byte[20];
		reset();
		update(in, 0, in.length);
		doFinal(out, 0);
		return out;
	}

	private void processBlock() {
		int[] X = new int[20];
		for (int i = 0; i < 16; i++) {
			X[i] = (mBuf[4 * i] & 0xff) | (mBuf[4 * i + 1] & 0xff) << 8
					| (mBuf[4 * i + 2] & 0xff) << 16 | (mBuf[4 * i + 3] & 0xff) << 24;
		}
		int A = mState[0], B = mState[1], C = mState[2], D = mState[3], E = mState[4];

		for (int r = 0; r < 4; r++) {
			for (int k = 0; k < 4; k++) {
				// X[16+k] is the XOR of the four words at positions 1+5k to 4+5k of this round's L
				// row.
				X[16 + k] = X[L[r][1 + 5 * k]] ^ X[L[r][2 + 5 * k]] ^ X[L[r][3 + 5 * k]] ^ X[L[r][4 + 5 * k]];
			}
			for (int j = 0; j < 20; j++) {
				int f;
				if (r == 0) {
					f = (B & C) | (~B & D);
				} else if (r == 2) {
					f = C ^ (B | ~D);
				} else {
					f = B ^ C ^ D;
				}
				// ROT_A gives A's rotation for each step within a round, and ROT_B gives B's
				// rotation for each round.
				int T = Integer.rotateLeft(A, ROT_A[j]) + f + E + X[L[r][j]] + K[r];
				E = D;
				D = C;
				C = Integer.rotateLeft(B, ROT_B[r]);
				B = A;
				A = T;
			}
		}
		mState[0] += A;
		mState[1] += B;
		mState[2] += C;
		mState[3] += D;
		mState[4] += E;
	}
}
