package com.sf.asymmetric;

import com.sf.xc.XCHas160;

import java.math.BigInteger;
import java.security.SecureRandom;

/*!
 * \file XCKcdsa.java
 * \brief KCDSA
 */
public class XCKcdsa {

	public static final int RSA_INT_SIZE = 64;
	SecureRandom random;


  public BigInteger[] generateSign(byte[] message, XCKCDSAPrivateKey priKey) {
    random = new SecureRandom();
    // 1. DomainParameters p,q,g

    //2. Random SecretKey K
  	int qBitLength = priKey.getQ().bitLength();
  	BigInteger k;
  	do {
  	  k = new BigInteger(qBitLength, random);
  	} while (k.signum() == 0 || k.compareTo(priKey.getQ()) >= 0);

    //3. W = G^K modP
    BigInteger w;
    w = priKey.getG().modPow(k, priKey.getP());
    //4. r = H(W), W as an octet string as long as p
    byte[] hash = I2OSP(w, (priKey.getP().bitLength() + 7) / 8);
    XCHas160 xh = new XCHas160();
    byte[] output = xh.digest(hash);
    BigInteger r = new BigInteger(1, output);

    //5. Y = G^(X^-1 mod q) mod p
    BigInteger x = priKey.getX();
    BigInteger xinv = x.modInverse(priKey.getQ());
    BigInteger y = priKey.getG().modPow(xinv, priKey.getP());

    //6. Z = Y mod 2^512
    BigInteger z = y.mod(BigInteger.valueOf(2).pow(512));

    //7. e = r xor H(Z//M) mod q
    //7.1 zval = Z // M
    byte[] z2 = I2OSP(z, 65); // Z's 64 bytes after a zero sign byte
    int z2_Len = 0;
    byte[] z3 = null;

    // strip the sign byte
    if (z2[0] == 0) {
      z2_Len = z2.length - 1;
      z3 = new byte[z2_Len];
      System.arraycopy(z2, 1, z3, 0, z2_Len);
    }
    else {
      z2_Len = z2.length;
      z3 = new byte[z2_Len];
      System.arraycopy(z2, 0, z3, 0, z2_Len);
    }


    byte[] zval = new byte[message.length + z3.length];
    System.arraycopy(z3, 0, zval, 0, z3.length);
    System.arraycopy(message, 0, zval, z3.length, message.length);

    XCHas160 kh = new XCHas160();
    byte[] hashout = kh.digest(zval);
    BigInteger h = new BigInteger(1, hashout);

    //8. s = X(K - e) mod q
    BigInteger e = r.xor(h).mod(priKey.getQ());
    BigInteger s = x.multiply(k.subtract(e)).mod(priKey.getQ());


    BigInteger res[] = new BigInteger[2];
    res[0] = r;
    res[1] = s;
    return res;
  }

	private BigInteger calculateE(BigInteger n, byte[] message)
	{
		if (n.bitLength() >= message.length * 8)
		{
			return new BigInteger(1, message);
		} else
		{
			byte[] trunc = new byte[n.bitLength() / 8];

			System.arraycopy(message, 0, trunc, 0, trunc.length);

			return new BigInteger(1, trunc);
		}
	}


	public static int[] OS2IP(byte[] os) {
		int iLen = (os.length + 3)/4;
		int[] out = new int[iLen];

		for (int i = 0; i < os.length; ++i)
			out[i >>> 2] ^= (os[os.length - i - 1] & 0xff) << (8 * (i & 3));

		return out;
	}

	public static int[] OS2IP(byte[] os, int inOff)
	{
		int iLen = (os.length - inOff + 3)/4;
		int[] out = new int[iLen];

		for (int i = 0; i < os.length - inOff; ++i)
			out[i >>> 2] ^= (os[os.length - i - 1] & 0xff) << (8 * (i & 3));

		return out;
	}

	// words (least significant first) to big-endian octet string
	public static byte[] I2OSP(int[]	in, int	resultLength) {
		byte[] out = new byte[resultLength];

		for (int ii = 0; ii < resultLength; ++ii)
			out[resultLength - ii - 1] = (byte)(in[ii >>> 2] >>> ((ii & 3) <<  3) & 0xff);

		return out;
	}

	// a non-negative integer to a big-endian octet string of resultLength bytes
	public static byte[] I2OSP(BigInteger x, int resultLength) {
		byte[] b = x.toByteArray();
		byte[] out = new byte[resultLength];
		int n = Math.min(b.length, resultLength);
		System.arraycopy(b, b.length - n, out, resultLength - n, n);
		return out;
	}

}
