/*
 * Parses a DER-encoded KCDSA private key into the BigIntegers p, q, g and x, each read as an
 * unsigned magnitude. The constructor makes one forward pass with a cursor, stepping into each
 * SEQUENCE and past each element. Each integer goes through getParam, which reports its size in
 * 32-bit words and the bytes it consumed through the shared fields mTmpSize and mTmpPos, so those
 * must be read right after each call. The p, q, g block is read only when a SEQUENCE tag follows
 * the algorithm OID; otherwise those fields stay null.
 */
package com.sf.asymmetric;

import com.sf.xc.XCConst;
import com.sf.xc.XCDer;
import com.sf.xc.XCDerType;
import com.sf.xc.XCException;

import java.math.BigInteger;

public class XCKCDSAPrivateKey {
	private BigInteger x;
	private BigInteger p, q, g;
	private int mVersion;
	private byte[] mPrivateKeyAlgorithmId;
  /**
   * Size of each integer in 32-bit words, not counting leading zero bytes.
   */
  public int pWordSize, qWordSize, gWordSize, xWordSize;
	int mTmpSize, mTmpPos;

  public XCKCDSAPrivateKey(byte[] purekey) throws XCException {
    getKeyFromDerKC(purekey);
  }

  private void getKeyFromDerKC(byte[] purekey) throws XCException {
    XCDer der = new XCDer();
    XCDerType dt = null;
    int pos = 0;

    if (purekey == null) {
      throw new XCException("[inFunc getKeyFromDerKC()] :: purekey is null");
    }

    dt = der.dSEQUENCE(purekey, pos);
    pos += dt.ret;

    // version
    dt = der.dINTEGER(purekey, pos);
    mVersion = dt.num;
    pos += dt.ret;

    dt = der.dSEQUENCE(purekey, pos);
    pos += dt.ret;

    dt = der.dOBJECTIDENTIFIER(purekey, pos);
    int len = dt.ret;
    mPrivateKeyAlgorithmId = new byte[len];
    // The copy starts at the OID's tag byte and covers dt.ret bytes, the same amount the cursor
    // then skips.
    System.arraycopy(purekey, pos, mPrivateKeyAlgorithmId, 0, len);
    pos += len;

    // optional domain parameters p, q, g
    if (purekey[pos] == XCConst.DERTYPE_SEQUENCE) {
      dt = der.dSEQUENCE(purekey, pos);
      pos += dt.ret;

      byte[] np = getParam(purekey, pos);
      p = new BigInteger(1, np);
      pWordSize = mTmpSize;
      pos += mTmpPos;

      byte[] nq = getParam(purekey, pos);
      q = new BigInteger(1, nq);
      qWordSize = mTmpSize;
      pos += mTmpPos;

      byte[] ng = getParam(purekey, pos);
      g = new BigInteger(1, ng);
      gWordSize = mTmpSize;
      pos += mTmpPos;
    }

    dt = der.dOCTETSTRING(purekey, pos);
    pos += dt.ret;
    // x is an INTEGER nested inside the OCTET STRING's contents, so it is parsed from dt.dest
    // starting at offset 0.
    byte[] nx = getParam(dt.dest, 0);
    x = new BigInteger(1, nx);
    xWordSize = mTmpSize;
    pos += mTmpPos;
  }

  public byte[] getParam(byte[] buf, int inOff) throws XCException {
    XCDer der = new XCDer();
    XCDerType dt = null;
    int pos = inOff;

    dt = der.dINTEGER(buf, pos);
    pos += dt.ret;
    int i;

    // skip leading zero bytes
    for (i = 0; dt.dest[i] == 0; i++);
    // Rounds up to whole 32-bit words: 129 content bytes with one leading zero give (129 - 1 + 3)
    // / 4 = 32.
    mTmpSize = (dt.len - i + 3) / 4;

    // Integers wider than this limit are rejected with XCException before any position is
    // recorded.
    if (mTmpSize > XCConst.RSA_INT_SIZE) {
      throw new XCException("RSA key too large : " + mTmpSize);
    }
    mTmpPos = pos - inOff;
    return dt.dest;
  }


  public BigInteger getP() {
    return p;
  }

  public BigInteger getQ() {
    return q;
  }

  public BigInteger getG() {
    return g;
  }

  public BigInteger getX() {
    return x;
  }
}
