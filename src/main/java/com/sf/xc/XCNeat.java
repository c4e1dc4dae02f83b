/*
 * Implements a 128-bit block cipher built on 16-bit word arithmetic, with CBC and block-by-block
 * encryption and decryption of byte arrays whose length is a multiple of 16. Each public method
 * checks its inputs and calls makeKey to expand the 16-byte key into the shared fields g_rk and
 * g_rsk. It then packs each block into eight 16-bit words, runs Encrypt or Decrypt, and unpacks
 * the words. Encrypt and Decrypt run R rounds of F_fun on the left four words and G_fun on the
 * right four, mixing the halves through a row of SB chosen per round, then apply a final keyed
 * transform and swap the halves. Because the key fields are instance state, every call rebuilds
 * them before use, and they keep the schedule of the latest call.
 */
package com.sf.xc;

/**
 * NEAT block cipher.
 */ 

public class XCNeat implements XCCipher {

	public static final int R = 12;									// the number of rounds
	public static final int N = 0x10001; 							// modulus of the 16-bit
																	// multiplication

	private int[][] g_rk = new int[R + 1][4];  					// round
																	// key[round][16-bit
																	// word]
	private int[] g_rsk = new int[R + 1];  						// round
																	// key
																	// select
																	// key[round]

	static public byte[][] SB = new byte[128][];
	static {
		// There are 128 rows of eight entries, each entry in 0..3, so any 7-bit select key picks a
		// row; in a round, entries 0-3 pair two words of one half with two of the other as XOR
		// targets and sources, and entries 4-7 do the same the other way.
		SB[0] = new byte[] { 0, 1, 0, 1, 2, 3, 2, 3 };
		SB[1] = new byte[] { 0, 1, 0, 1, 2, 3, 3, 2 };
		SB[2] = new byte[] { 0, 1, 1, 0, 2, 3, 2, 3 };
		SB[3] = new byte[] { 0, 1, 1, 0, 2, 3, 3, 2 };
		SB[4] = new byte[] { 0, 1, 0, 2, 1, 3, 3, 2 };
		SB[5] = new byte[] { 0, 1, 2, 0, 1, 3, 2, 3 };
		SB[6] = new byte[] { 0, 1, 2, 0, 1, 3, 3, 2 };
		SB[7] = new byte[] { 0, 1, 0, 3, 1, 2, 2, 3 };
		SB[8] = new byte[] { 0, 1, 0, 3, 1, 2, 3, 2 };
		SB[9] = new byte[] { 0, 1, 3, 0, 1, 2, 2, 3 };
		SB[10] = new byte[] { 0, 1, 3, 0, 1, 2, 3, 2 };
		SB[11] = new byte[] { 0, 1, 1, 2, 0, 3, 2, 3 };
		SB[12] = new byte[] { 0, 1, 1, 2, 0, 3, 3, 2 };
		SB[13] = new byte[] { 0, 1, 2, 1, 0, 3, 2, 3 };
		SB[14] = new byte[] { 0, 1, 2, 1, 0, 3, 3, 2 };
		SB[15] = new byte[] { 0, 1, 1, 3, 0, 2, 2, 3 };
		SB[16] = new byte[] { 0, 1, 1, 3, 0, 2, 3, 2 };
		SB[17] = new byte[] { 0, 1, 3, 1, 0, 2, 2, 3 };
		SB[18] = new byte[] { 0, 1, 3, 1, 0, 2, 3, 2 };
		SB[19] = new byte[] { 0, 1, 2, 3, 0, 1, 3, 2 };
		SB[20] = new byte[] { 0, 1, 3, 2, 0, 1, 2, 3 };
		SB[21] = new byte[] { 0, 2, 0, 1, 2, 3, 3, 1 };
		SB[22] = new byte[] { 0, 2, 1, 0, 2, 3, 1, 3 };
		SB[23] = new byte[] { 0, 2, 1, 0, 2, 3, 3, 1 };
		SB[24] = new byte[] { 0, 2, 0, 2, 1, 3, 1, 3 };
		SB[25] = new byte[] { 0, 2, 0, 2, 1, 3, 3, 1 };
		SB[26] = new byte[] { 0, 2, 2, 0, 1, 3, 1, 3 };
		SB[27] = new byte[] { 0, 2, 2, 0, 1, 3, 3, 1 };
		SB[28] = new byte[] { 0, 2, 0, 3, 1, 2, 1, 3 };
		SB[29] = new byte[] { 0, 2, 0, 3, 1, 2, 3, 1 };
		SB[30] = new byte[] { 0, 2, 3, 0, 1, 2, 1, 3 };
		SB[31] = new byte[] { 0, 2, 3, 0, 1, 2, 3, 1 };
		SB[32] = new byte[] { 0, 2, 1, 2, 0, 3, 1, 3 };
		SB[33] = new byte[] { 0, 2, 1, 2, 0, 3, 3, 1 };
		SB[34] = new byte[] { 0, 2, 2, 1, 0, 3, 1, 3 };
		SB[35] = new byte[] { 0, 2, 2, 1, 0, 3, 3, 1 };
		SB[36] = new byte[] { 0, 2, 1, 3, 0, 2, 1, 3 };
		SB[37] = new byte[] { 0, 2, 3, 1, 0, 2, 1, 3 };
		SB[38] = new byte[] { 0, 2, 3, 1, 0, 2, 3, 1 };
		SB[39] = new byte[] { 0, 2, 2, 3, 0, 1, 1, 3 };
		SB[40] = new byte[] { 0, 2, 2, 3, 0, 1, 3, 1 };
		SB[41] = new byte[] { 0, 2, 3, 2, 0, 1, 1, 3 };
		SB[42] = new byte[] { 0, 2, 3, 2, 0, 1, 3, 1 };
		SB[43] = new byte[] { 0, 3, 0, 1, 2, 3, 2, 1 };
		SB[44] = new byte[] { 0, 3, 0, 1, 2, 3, 1, 2 };
		SB[45] = new byte[] { 0, 3, 1, 0, 2, 3, 2, 1 };
		SB[46] = new byte[] { 0, 3, 1, 0, 2, 3, 1, 2 };
		SB[47] = new byte[] { 0, 3, 0, 2, 1, 3, 2, 1 };
		SB[48] = new byte[] { 0, 3, 0, 2, 1, 3, 1, 2 };
		SB[49] = new byte[] { 0, 3, 2, 0, 1, 3, 2, 1 };
		SB[50] = new byte[] { 0, 3, 2, 0, 1, 3, 1, 2 };
		SB[51] = new byte[] { 0, 3, 0, 3, 1, 2, 2, 1 };
		SB[52] = new byte[] { 0, 3, 3, 0, 1, 2, 2, 1 };
		SB[53] = new byte[] { 0, 3, 1, 2, 0, 3, 2, 1 };
		SB[54] = new byte[] { 0, 3, 1, 2, 0, 3, 1, 2 };
		SB[55] = new byte[] { 0, 3, 2, 1, 0, 3, 2, 1 };
		SB[56] = new byte[] { 0, 3, 2, 1, 0, 3, 1, 2 };
		SB[57] = new byte[] { 0, 3, 1, 3, 0, 2, 2, 1 };
		SB[58] = new byte[] { 0, 3, 1, 3, 0, 2, 1, 2 };
		SB[59] = new byte[] { 0, 3, 3, 1, 0, 2, 2, 1 };
		SB[60] = new byte[] { 0, 3, 3, 1, 0, 2, 1, 2 };
		SB[61] = new byte[] { 0, 3, 2, 3, 0, 1, 2, 1 };
		SB[62] = new byte[] { 0, 3, 2, 3, 0, 1, 1, 2 };
		SB[63] = new byte[] { 0, 3, 3, 2, 0, 1, 2, 1 };
		SB[64] = new byte[] { 0, 3, 3, 2, 0, 1, 1, 2 };
		SB[65] = new byte[] { 1, 2, 0, 1, 2, 3, 0, 3 };
		SB[66] = new byte[] { 1, 2, 0, 1, 2, 3, 3, 0 };
		SB[67] = new byte[] { 1, 2, 1, 0, 2, 3, 0, 3 };
		SB[68] = new byte[] { 1, 2, 1, 0, 2, 3, 3, 0 };
		SB[69] = new byte[] { 1, 2, 0, 2, 1, 3, 0, 3 };
		SB[70] = new byte[] { 1, 2, 0, 2, 1, 3, 3, 0 };
		SB[71] = new byte[] { 1, 2, 2, 0, 1, 3, 0, 3 };
		SB[72] = new byte[] { 1, 2, 2, 0, 1, 3, 3, 0 };
		SB[73] = new byte[] { 1, 2, 0, 3, 1, 2, 3, 0 };
		SB[74] = new byte[] { 1, 2, 3, 0, 1, 2, 0, 3 };
		SB[75] = new byte[] { 1, 2, 3, 0, 1, 2, 3, 0 };
		SB[76] = new byte[] { 1, 2, 1, 2, 0, 3, 0, 3 };
		SB[77] = new byte[] { 1, 2, 1, 2, 0, 3, 3, 0 };
		SB[78] = new byte[] { 1, 2, 2, 1, 0, 3, 0, 3 };
		SB[79] = new byte[] { 1, 2, 2, 1, 0, 3, 3, 0 };
		SB[80] = new byte[] { 1, 2, 1, 3, 0, 2, 3, 0 };
		SB[81] = new byte[] { 1, 2, 3, 1, 0, 2, 0, 3 };
		SB[82] = new byte[] { 1, 2, 3, 1, 0, 2, 3, 0 };
		SB[83] = new byte[] { 1, 2, 2, 3, 0, 1, 0, 3 };
		SB[84] = new byte[] { 1, 2, 2, 3, 0, 1, 3, 0 };
		SB[85] = new byte[] { 1, 2, 3, 2, 0, 1, 0, 3 };
		SB[86] = new byte[] { 1, 2, 3, 2, 0, 1, 3, 0 };
		SB[87] = new byte[] { 1, 3, 0, 1, 2, 3, 0, 2 };
		SB[88] = new byte[] { 1, 3, 1, 0, 2, 3, 0, 2 };
		SB[89] = new byte[] { 1, 3, 0, 2, 1, 3, 0, 2 };
		SB[90] = new byte[] { 1, 3, 0, 2, 1, 3, 2, 0 };
		SB[91] = new byte[] { 1, 3, 2, 0, 1, 3, 0, 2 };
		SB[92] = new byte[] { 1, 3, 2, 0, 1, 3, 2, 0 };
		SB[93] = new byte[] { 1, 3, 0, 3, 1, 2, 0, 2 };
		SB[94] = new byte[] { 1, 3, 0, 3, 1, 2, 2, 0 };
		SB[95] = new byte[] { 1, 3, 3, 0, 1, 2, 0, 2 };
		SB[96] = new byte[] { 1, 3, 3, 0, 1, 2, 2, 0 };
		SB[97] = new byte[] { 1, 3, 1, 2, 0, 3, 0, 2 };
		SB[98] = new byte[] { 1, 3, 1, 2, 0, 3, 2, 0 };
		SB[99] = new byte[] { 1, 3, 2, 1, 0, 3, 0, 2 };
		SB[100] = new byte[] { 1, 3, 2, 1, 0, 3, 2, 0 };
		SB[101] = new byte[] { 1, 3, 1, 3, 0, 2, 0, 2 };
		SB[102] = new byte[] { 1, 3, 1, 3, 0, 2, 2, 0 };
		SB[103] = new byte[] { 1, 3, 3, 1, 0, 2, 0, 2 };
		SB[104] = new byte[] { 1, 3, 3, 1, 0, 2, 2, 0 };
		SB[105] = new byte[] { 1, 3, 2, 3, 0, 1, 2, 0 };
		SB[106] = new byte[] { 1, 3, 3, 2, 0, 1, 0, 2 };
		SB[107] = new byte[] { 2, 3, 0, 1, 2, 3, 0, 1 };
		SB[108] = new byte[] { 2, 3, 0, 1, 2, 3, 1, 0 };
		SB[109] = new byte[] { 2, 3, 1, 0, 2, 3, 1, 0 };
		SB[110] = new byte[] { 2, 3, 0, 2, 1, 3, 0, 1 };
		SB[111] = new byte[] { 2, 3, 0, 2, 1, 3, 1, 0 };
		SB[112] = new byte[] { 2, 3, 2, 0, 1, 3, 0, 1 };
		SB[113] = new byte[] { 2, 3, 2, 0, 1, 3, 1, 0 };
		SB[114] = new byte[] { 2, 3, 0, 3, 1, 2, 0, 1 };
		SB[115] = new byte[] { 2, 3, 0, 3, 1, 2, 1, 0 };
		SB[116] = new byte[] { 2, 3, 3, 0, 1, 2, 0, 1 };
		SB[117] = new byte[] { 2, 3, 3, 0, 1, 2, 1, 0 };
		SB[118] = new byte[] { 2, 3, 1, 2, 0, 3, 0, 1 };
		SB[119] = new byte[] { 2, 3, 1, 2, 0, 3, 1, 0 };
		SB[120] = new byte[] { 2, 3, 2, 1, 0, 3, 0, 1 };
		SB[121] = new byte[] { 2, 3, 2, 1, 0, 3, 1, 0 };
		SB[122] = new byte[] { 2, 3, 1, 3, 0, 2, 0, 1 };
		SB[123] = new byte[] { 2, 3, 1, 3, 0, 2, 1, 0 };
		SB[124] = new byte[] { 2, 3, 3, 1, 0, 2, 1, 0 };
		SB[125] = new byte[] { 2, 3, 2, 3, 0, 1, 0, 1 };
		SB[126] = new byte[] { 2, 3, 2, 3, 0, 1, 1, 0 };
		SB[127] = new byte[] { 2, 3, 3, 2, 0, 1, 1, 0 };

	}	
	
	// NEAT block size in bytes
	public static final  short NEAT_BLOCK_SIZE=16;			 

	/**
	 * Keeps only the low 16 bits, so words stay in 0..65535 after additions, subtractions or
	 * sign-extending shifts; for example LOW16(-2) is 0xFFFE.
	 */
	public int LOW16(long x) {
		return (int) ((x) & 0x000000000000FFFFL);
	}

	/**
	 * Rotates a 16-bit value right by d, which callers keep in 0..15; bits the left shift pushes
	 * past bit 15 are cut off by LOW16, e.g. ROTR16(0x0003, 1) = 0x18001 masked to 0x8001.
	 */
	public int ROTR16(long x, long d) {
		return LOW16((int) (x >>> (int) d) | (int) (x << (int) (16 - d)));
	}

	/**
	 * Left counterpart of ROTR16, so ROTL16(ROTR16(x, d), d) returns a 16-bit x; e.g.
	 * ROTL16(0x8001, 1) = 0x0003.
	 */
	public int ROTL16(long x, long d) {
		return LOW16((int) (x << (int) d) | (int) (x >>> (int) (16 - d)));
	}

	/**
	 * Returns the inverse of x under multiplication modulo N = 65537 by the extended Euclidean
	 * algorithm, with 0 and 1 returned unchanged. Example: x = 2 gives t1 = 32768 and y = 1, so
	 * the result is LOW16(1 - 32768) = 32769, and 2 * 32769 = 65538, which is 1 modulo 65537.
	 */
	public int Mul_inv(long x) {
		int y;
		int t0;
		int t1;
		int q;
		if (x <= 1)
			return (int) x;
		// The first division is against N outside the loop; if its remainder is already 1, the
		// inverse is the negated quotient reduced to 16 bits.
		t1 = (int) (N / x);
		y = (int) (N % x);
		if (y == 1)
			return LOW16(1 - t1);
		else {
			t0 = 1;
			// The two reduction steps alternate; when x reaches 1, t0 is the inverse, and when y
			// reaches 1, the inverse is 1 - t1 reduced to 16 bits.
			do
			{
				q = (int) (x / y);
				x %= y;
				t0 += q * t1;
				if (x == 1)
					return t0;
				q = (int) (y / x);
				y = (int) (y % x);
				t1 += q * t0;
			} while (y != 1);
			return LOW16(1 - t1);
		}
	}

	/**
	 * Multiplies two 16-bit words modulo 65537, with 0 standing for 65536. For a nonzero product
	 * it uses 2^16 = -1: it takes the low half minus the high half and adds 1 if that went
	 * negative. Example: 0x8000 * 4 = 0x20000, so low = 0, high = 2, r = -2, q = 1, and the result
	 * is 0xFFFE + 1 = 65535, which is 131072 mod 65537.
	 */
	public int MUL(int a, int b) {
		long p;
		int q;
		int r;
		int t;
		p = (long) a * b;
		// A zero product means one operand is 0, that is 65536 = -1, so the result is 1 minus the
		// other operand: a = 0 and b = 5 give LOW16(-4) = 65532.
		if (p != 0) {
			b = LOW16(p);
			a = (int) (p >> 16);
			r = b - a;
			if (b >= a)
				q = 0;
			else
				q = 1;
			t = LOW16(r) + q;
			return t;
		} else if (a != 0)
			return LOW16((1 - a));
		else
			return LOW16((1 - b));
	}

	/**
	 * Mixes words a[0..3] with key words k[0..1] through XOR cross-feeds, additions, key
	 * multiplications by MUL, rotations by the low four bits of those products, and final
	 * additions. Only a[0..3] are touched, so callers may pass a whole eight-word block, and each
	 * sum is masked to 16 bits right after it is formed.
	 */
	public void F_fun(int[] a, int[] k) {
		a[1] ^= a[0];
		a[2] ^= a[3];
		a[1] = LOW16(a[1]);
		a[2] = LOW16(a[2]);
		a[0] += a[2];
		a[3] += a[1];
		a[0] = LOW16(a[0]);
		a[3] = LOW16(a[3]);
		a[1] = MUL(a[1], k[0]);
		a[2] = MUL(a[2], k[1]);
		a[0] = ROTL16(a[0], (a[1] & 0x000F));
		a[3] = ROTL16(a[3], (a[2] & 0x000F));
		a[1] += a[3];
		a[2] += a[0];
		a[1] = LOW16(a[1]);
		a[2] = LOW16(a[2]);
	}

	/**
	 * Runs F_fun's steps in reverse order, each one inverted (subtraction for addition, right
	 * rotation for left, XOR again). When given the MUL inverses of the key words F_fun used, it
	 * restores F_fun's input.
	 */
	public void G_fun(int[] a, int[] k) {
		a[1] -= a[3];
		a[2] -= a[0];
		a[1] = LOW16(a[1]);
		a[2] = LOW16(a[2]);
		// After the subtractions, a[1] and a[2] again hold the products F_fun used as rotation
		// counts, so the rotations undo each other.
		a[0] = ROTR16(a[0], (a[1] & 0x000F));
		a[3] = ROTR16(a[3], (a[2] & 0x000F));
		a[1] = MUL(a[1], k[0]);
		a[2] = MUL(a[2], k[1]);
		a[0] -= a[2];
		a[3] -= a[1];
		a[0] = LOW16(a[0]);
		a[3] = LOW16(a[3]);
		a[1] ^= a[0];
		a[2] ^= a[3];
		a[1] = LOW16(a[1]);
		a[2] = LOW16(a[2]);
	}

	/**
	 * Expands the eight 16-bit words in ORIZ into R + 1 rows of four round-key words in K and R
	 * select keys in SK. Z starts from all eight words but F_fun only uses Z[0..3], and V holds
	 * words 4..7. Each pass mixes Z with the fixed words C[0..1] and V with C[2..3], then
	 * cross-XORs the two.
	 */
	void KeySchedule(int[] ORIZ, int[][] K, int[] SK) {
		int r = 0, i, j = 0;
		int[] Z = new int[8];
		int[] C = 
		{ 0xfd56, 0xc7d1, 0xe36c, 0xa2dc };	
		int[] V = new int[4];
		int[] X = new int[2];

		System.arraycopy(ORIZ, 0, Z, 0, Z.length);
		System.arraycopy(ORIZ, 4, V, 0, V.length);
		System.arraycopy(C, 2, X, 0, X.length);
		
		// With R = 12 this runs six times (r = 0, 2, ..., 10) and fills rows 0 to 11, one row from
		// Z and one from V per pass.
		for (r = 0; r < R; r += 2) {
			F_fun(Z, C);
			G_fun(V, X);
			// Z[0..1] take V's new words before V[2..3] take Z[2..3], so each half feeds into the
			// other on every pass.
			Z[0] ^= V[0];
			Z[1] ^= V[1];
			V[2] ^= Z[2];
			V[3] ^= Z[3];
			
			for (i = 0; i < 4; i++) {
				K[r][i] = Z[i];
				K[r + 1][i] = V[i];
			}
		}
		// One more pass supplies row R from Z alone.
		F_fun(Z, C);
		G_fun(V, X);
		Z[0] ^= V[0];
		Z[1] ^= V[1];
		
		for (i = 0; i < 4; i++) {
			K[R][i] = Z[i];
		}
		
		// Each select key is masked to 7 bits (0..127), a valid SB row; SK[R] is left unwritten.
		for (j = 0; j < R; j++) {
			SK[j] = (K[j][0] ^ K[j][3]) & 0x007F;
		}
	}

	/**
	 * Builds the decryption schedule: rows in reverse order (DK[r] from K[R - r]), the two
	 * key-word pairs exchanged, and each word replaced by its MUL inverse. The select keys are
	 * reversed the same way.
	 */
	void DeKeySchedule(int[][] K, int[][] DK, int[] SK,
			int[] DSK) {
		int i;
		for (int r = 0; r <= R; r++) {
			for (i = 0; i < 2; i++) {
				DK[r][i] = Mul_inv(K[R - r][i + 2]);
				DK[r][i + 2] = Mul_inv(K[R - r][ i]);
			}
		}
		for (int j = 0; j < R; j++) {
			DSK[j] = SK[R - 1 - j];
		}
	}

	/**
	 * Packs the 16-byte key big-endian into eight words (bytes 0x12, 0x34 become 0x1234) and fills
	 * g_rk and g_rsk. With dec true, the forward schedule goes straight into the fields, as the
	 * encrypting methods request. With false, it goes to local arrays and DeKeySchedule turns it
	 * into the fields, as the decrypting methods request. The key needs at least 16 bytes.
	 */
	void makeKey(byte[] neatKey, boolean dec)
	{
		int[]KEY16 = new int[8];
		int[][] rk=new int[R+1][4];
		int[] sk=new int[R+1];
		
		// 大端模式building
		for( int i=0; i<NEAT_BLOCK_SIZE; ++i)
		{
			// Odd bytes form the low half of a word and even bytes the high half; the masks drop
			// the sign extension of Java's signed bytes.
			if(i%2!=0)
				KEY16[i/2]+=(neatKey[i]&0xFF);
			else
				KEY16[i/2]+=(neatKey[i]<<8 & 0xFF00);
		}
		
		if(dec)
			KeySchedule(KEY16, g_rk, g_rsk);
		else 
		{
			KeySchedule(KEY16, rk, sk);
			DeKeySchedule(rk, g_rk, sk, g_rsk);
		}
	}

	/**
	 * CBC encryption: sc holds the chaining value, starting as the first 16 bytes of psIV. Each
	 * plaintext block is XORed into sc, packed big-endian, encrypted and unpacked back into sc,
	 * which becomes both the output block and the next chaining value. Empty input gives an empty
	 * result.
	 */
	public byte[] encryptCBC(byte[] input,byte[] psIV,byte[] psKey) throws XCException
	{
		byte[] sc=new byte[16];
		int[]in16=new int[8];
		int h,i,j,k;
		
		if(input==null||psIV==null||psKey==null)
		{
			throw new XCException("Input is null");
		}
		byte[]output=new byte[input.length];
		if(input.length%16!=0){
			throw new XCException("Message is not the times of NEAT_BLOCK_SIZE" );
		}	
		makeKey(psKey, true);
		
		System.arraycopy(psIV, 0, sc, 0, NEAT_BLOCK_SIZE);
		final int nTotal=input.length/NEAT_BLOCK_SIZE;
		for(i=0;i<nTotal;++i)
		{
			// xor
			for(j=0;j<NEAT_BLOCK_SIZE;++j){
				sc[j]^=input[j+i*NEAT_BLOCK_SIZE];
				sc[j] &= 0xff;
			}
			
			// 大端模式处理
			for(k=0; k<16; k+=2)
			{
				// Big-endian packing: byte k+1 is the low half and byte k the high half.
				in16[k/2]=sc[k+1];
				in16[k/2]&=0x000000FF;
				in16[k/2]+=(sc[k]<<8)&0xFF00;
			}
			
			// encrypt
			Encrypt(in16, g_rk, g_rsk);
			
			// 大端模式处理
			for(h=0; h<8; h++){
				sc[2*h+1]=(byte)(in16[h]&0xFF);
				sc[2*h]= (byte) ((in16[h]>>8)&0xFF);
			}
			
			// neatCBC
			System.arraycopy(sc, 0, output, i*NEAT_BLOCK_SIZE, NEAT_BLOCK_SIZE);
		}
		return output;
	}
	
	/**
	 * Encrypts each 16-byte block independently, with no IV or chaining, so equal plaintext blocks
	 * give equal ciphertext blocks. Words are packed little-endian here (bytes 0x34, 0x12 become
	 * 0x1234), unlike encryptCBC.
	 */
	public byte[] encryptNeatNoCBC(byte[] input,byte[] psKey) throws XCException
	{
		byte[] sc=new byte[16];
		int[]in16=new int[8];
		int h,i,k;
		if(input==null||psKey==null)
		{
			throw new XCException("Input is null");
		}
		byte[]output=new byte[input.length];
		if(input.length%16!=0)
		{
			throw new XCException("Message is not the times of NEAT_BLOCK_SIZE" );
		}
		final int nTotal=input.length/NEAT_BLOCK_SIZE;	
		makeKey(psKey, true);
		for( i=0; i<nTotal; ++i)
		{
			// 小端模式处理
			for(k=0; k<16; k+=2)
			{
				in16[k/2]=input[k+i*NEAT_BLOCK_SIZE];
				in16[k/2]&=0x000000FF;
				in16[k/2]+=(input[k+1+i*NEAT_BLOCK_SIZE]<<8)&0xFF00;
			}
			// encrypt
			Encrypt(in16, g_rk, g_rsk);
			// 小端模式处理
			for(h=0; h<8; h++){
				output[h*2+i*NEAT_BLOCK_SIZE]=(byte)(in16[h]&0xFF);
				output[h*2+1+i*NEAT_BLOCK_SIZE]= (byte) ((in16[h]>>8)&0xFF);  
			}	
		}
		return output;
	}

	
	/**
	 * CBC decryption with big-endian words: each ciphertext block is kept in scT, decrypted, and
	 * XORed with the previous ciphertext block in sc0, which holds the IV for the first block.
	 */
	public byte[] decryptCBC(byte[] input, byte[] psIV, byte[]psKey) throws XCException
	{
		byte[] sc0=new byte[16];
		byte[] sc1=new byte[16];
		byte[] scT=new byte[16];
		int h,i,j,k;
		int[]in16=new int[8];	
		 
		if(input==null||psIV==null||psKey==null){
			throw new XCException("Input is null");
		}
		byte[] output=new byte[input.length];
		if(input.length%16!=0){
			throw new XCException("Cipher is not the times of NEAT_BLOCK_SIZE" );
		}
		makeKey(psKey, false);
		System.arraycopy(psIV, 0, sc0, 0, NEAT_BLOCK_SIZE);	
		for(i=0; i<input.length/16; ++i){
			System.arraycopy(input, i*NEAT_BLOCK_SIZE, scT, 0, NEAT_BLOCK_SIZE);
			
			// 大端模式处理
			for(h=0;h<16;h+=2){
				in16[h/2]=scT[h+1];
				in16[h/2]&=0x000000FF;
				in16[h/2]+=(scT[h]<<8)&0xFF00;
			}
			// decrypt
			Decrypt(in16, g_rk, g_rsk);
			// 大端模式处理
			for(k=0;k<8;k++){
				sc1[2*k+1]=(byte)(in16[k]&0xFF);
			    sc1[2*k]= (byte)((in16[k]>>8)&0xFF);
			}
			// neatCBC
			for(j=0;j<16;j++){
				output[j+i*NEAT_BLOCK_SIZE]=(byte)(sc0[j]^sc1[j]);
			}
			// This copy must follow the XOR, since sc0 has to hold the previous ciphertext block
			// until this block is finished.
			System.arraycopy(scT, 0, sc0, 0, NEAT_BLOCK_SIZE);		
		}
		return output;
	}
	
	/**
	 * Works like decryptCBC, but endian selects the word byte order for both packing and
	 * unpacking: 0 means little-endian, any other value big-endian.
	 */
	public byte[] decryptNeat(byte[] input,byte[] psIV, byte[]psKey,int endian)throws XCException
	{	
		byte[] sc0=new byte[16];
		byte[] sc1=new byte[16];
		byte[] scT=new byte[16];
		int h,i,j,k;
		int[]in16=new int[8];
		if(input==null||psIV==null||psKey==null)
		{
			throw new XCException("Input is null");
		}
		byte[] output=new byte[input.length];
		if(input.length%16!=0)
		{
			throw new XCException("Cipher is not the times of NEAT_BLOCK_SIZE" );
		}
		makeKey(psKey, false);
		System.arraycopy(psIV, 0, sc0, 0, NEAT_BLOCK_SIZE);
		for(i=0; i<input.length/16; ++i)
		{
			System.arraycopy(input, i*NEAT_BLOCK_SIZE, scT, 0, NEAT_BLOCK_SIZE);
			if (endian == 0) {
				// 小端序处理
				for (h = 0; h < 16; h += 2) {
					in16[h / 2] = scT[h + 0];
					in16[h / 2] &= 0x000000FF;
					in16[h / 2] += (scT[h + 1] << 8) & 0xFF00;
				}
			} else {
				// 大端模式处理
				for (h = 0; h < 16; h += 2) {
					in16[h / 2] = scT[h + 1];
					in16[h / 2] &= 0x000000FF;
					in16[h / 2] += (scT[h + 0] << 8) & 0xFF00;
				}
			}	
			Decrypt(in16,g_rk,g_rsk);
			if(endian==0){
				// 小端序处理
				for(k=0;k<8;k++){//little-endian
	 				sc1[2*k+0]=(byte)(in16[k]&0xFF);
	 			    sc1[2*k+1]= (byte)((in16[k]>>8)&0xFF);
	 			}
			}else {
				// 大端模式处理
				for(k=0;k<8;k++){//big-endian
	 				sc1[2*k+1]= (byte)(in16[k]&0xFF);
	 				sc1[2*k+0]=(byte)((in16[k]>>8)&0xFF);
	 			}
			}			
			for(j=0;j<16;j++){
				output[j+i*NEAT_BLOCK_SIZE]=(byte)(sc0[j]^sc1[j]);
			}
			System.arraycopy(scT, 0, sc0, 0, NEAT_BLOCK_SIZE);
		}
		return output;	
	}
	
	/**
	 * Decrypts each block independently with little-endian word packing, matching
	 * encryptNeatNoCBC's layout; no IV is used.
	 */
	public byte[] decryptNeatNoCBC(byte[] input,byte[] psKey) throws XCException{
		int h,i,k;
		int[]in16=new int[8];
		if(input==null||psKey==null){
			throw new XCException( "Input is null");	
		}
		byte[] output=new byte[input.length];
		if(input.length%16!=0){
			throw new XCException( "Cipher is not the times of NEAT_BLOCK_SIZE" );		
		}
		final int nTotal=input.length/NEAT_BLOCK_SIZE;
		makeKey(psKey,false);
		for(i=0;i<nTotal;++i){
//			小端模式处理
			for(h=0;h<16;h+=2){
				in16[h/2]=input[h+i*NEAT_BLOCK_SIZE];
				in16[h/2]&=0x000000FF;
				in16[h/2]+=(input[h+1+i*NEAT_BLOCK_SIZE]<<8)&0xFF00;
			}
			Decrypt(in16,g_rk,g_rsk);
			for(k=0;k<8;k++){
				output[2*k+i*NEAT_BLOCK_SIZE]=(byte)(in16[k]&0xFF);
				output[2*k+1+i*NEAT_BLOCK_SIZE]= (byte)((in16[k]>>8)&0xFF);
			}
		}
		return output;
	}
	
	/**
	 * Encrypts the eight words in a, in place. Each round applies F_fun to a[0..3] with K[i][0..1]
	 * and G_fun to the right half with K[i][2..3]. Two right words are then XORed into two left
	 * words and two left words into two right words, at positions from SB row SK[i].
	 */
	void Encrypt(int[] a, int[][] K, int[] SK) {
		int i,j;
		int tmp;
		byte[] bs = new byte[8];
		int[] V = new int[4];
		int[] X = new int[2];
		int[] Z = new int[2];
		int[] W = new int[4];
		int[] Y = new int[2];
	
		for (i = 0; i < R; i++) {
			System.arraycopy(SB[SK[i]], 0, bs, 0, 8);
			// G_fun indexes from 0, so the right half goes through V and is copied back
			// afterwards.
			System.arraycopy(a, 4, V, 0, V.length);
			System.arraycopy(K[i], 0, X, 0, X.length);
			System.arraycopy(K[i], 2, Z, 0, Z.length);

			F_fun(a, X);
			G_fun(V, Z);
			
			System.arraycopy(V, 0, a, 4, V.length);
			a[bs[0]] ^= a[4 + bs[2]];
			a[bs[1]] ^= a[4 + bs[3]];
			a[4 + bs[4]] ^= a[bs[6]];
			a[4 + bs[5]] ^= a[bs[7]];
		}
		
		// The final transform uses row K[R] with no XOR mixing: F_fun reads K[R][0..1] from the
		// full row, and G_fun gets K[R][2..3] through Y.
		System.arraycopy(a, 4, W, 0, W.length);
		System.arraycopy(K[R], 2, Y, 0, Y.length);

		F_fun(a, K[R]);
		G_fun(W, Y);
		
		System.arraycopy(W, 0, a, 4, W.length);
	
		// middle-swap
		for (j = 0; j < 4; j++) {
			// Exchanges the halves, so the output word order is (right, left).
			tmp = a[j];
			a[j] = a[j + 4];
			a[j + 4] = tmp;
		}
	}

	/**
	 * Has the same rounds and final transform as Encrypt, fed the schedule from DeKeySchedule.
	 * Only the XOR mixing differs: the left and right roles of the SB entries are exchanged.
	 */
	void Decrypt(int[] a, int[][] K, int[] SK) {
		int i,j;
		int tmp;
		byte[] bs = new byte[8];
		int[] V = new int[4];
		int[] X = new int[2];
		int[] Z = new int[2];
		int[] W = new int[4];
		int[] Y = new int[2];

		for (i = 0; i < R; i++) {
			System.arraycopy(SB[SK[i]], 0, bs, 0, 8);
			System.arraycopy(a, 4, V, 0, V.length);
			System.arraycopy(K[i], 0, X, 0, X.length);
			System.arraycopy(K[i], 2, Z, 0, Z.length);
			
			F_fun(a, X);
			G_fun(V, Z);

			System.arraycopy(V, 0, a, 4, V.length);
			// Left words feed two right words first, then right words feed two left words, the
			// mirror of Encrypt's mixing.
			a[4 + bs[0]] ^= a[bs[2]];
			a[4 + bs[1]] ^= a[bs[3]];
			a[bs[4]] ^= a[4 + bs[6]];
			a[bs[5]] ^= a[4 + bs[7]];
		}
		
		System.arraycopy(a, 4, W, 0, W.length);
		System.arraycopy(K[R], 2, Y, 0, Y.length);
			
		F_fun(a, K[R]);
		G_fun(W, Y);

		System.arraycopy(W, 0, a, 4, W.length);
	
		// middle-swap
		for (j = 0; j < 4; j++) {
			tmp = a[j];
			a[j] = a[j + 4];
			a[j + 4] = tmp;
		}
	}
}
