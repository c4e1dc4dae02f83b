package com.sf.xc;

import java.math.BigInteger;

/**
 * Big number arithmetic for XCPkcs1 on int[] numbers, least significant word first, lengths
 * counted in words. Results keep the full length of their modulus, of aLen+bLen for a product
 * and of the longer length plus a carry word for a sum.
 */
public class XCBigInt {
	public int[] mBigIntAddResult;
	public int[] mBigIntSubResult;

	/**
	 * Bytes of n without leading zero bytes.
	 */
	public static int getByteLength(int[] n, int nWordSize) {
		return (toBig(n, nWordSize).bitLength() + 7) / 8;
	}

	/**
	 * m^e mod n
	 */
	public int[] modExpWindowMont(int[] m, int mLen, int[] e, int eLen, int[] n, int nLen) {
		return toInts(toBig(m, mLen).modPow(toBig(e, eLen), toBig(n, nLen)), nLen);
	}

	/**
	 * c^d mod n
	 */
	public int[] modExp(int[] c, int[] d, int[] n) {
		return modExpWindowMont(c, c.length, d, d.length, n, n.length);
	}

	/**
	 * a mod p
	 */
	public int[] modReduction(int[] a, int aLen, int[] p, int pLen) {
		return toInts(toBig(a, aLen).mod(toBig(p, pLen)), pLen);
	}

	public int compare(int[] a, int aLen, int[] b, int bLen) {
		return toBig(a, aLen).compareTo(toBig(b, bLen));
	}

	public int add(int[] a, int aLen, int[] b, int bLen) {
		int len = Math.max(aLen, bLen) + 1;
		mBigIntAddResult = toInts(toBig(a, aLen).add(toBig(b, bLen)), len);
		return len;
	}

	/**
	 * a - b for a >= b
	 */
	public int sub(int[] a, int aLen, int[] b, int bLen) {
		mBigIntSubResult = toInts(toBig(a, aLen).subtract(toBig(b, bLen)), aLen);
		return aLen;
	}

	public int[] mult(int[] a, int aLen, int[] b, int bLen) {
		return toInts(toBig(a, aLen).multiply(toBig(b, bLen)), aLen + bLen);
	}

	static BigInteger toBig(int[] a, int len) {
		byte[] b = new byte[len * 4];
		for (int i = 0; i < len; i++) {
			XCUtil.intTobytes(a[i], b, (len - 1 - i) * 4);
		}
		return new BigInteger(1, b);
	}

	static int[] toInts(BigInteger v, int len) {
		int[] out = new int[len];
		for (int i = 0; i < len; i++) {
			out[i] = v.shiftRight(32 * i).intValue();
		}
		return out;
	}
}
