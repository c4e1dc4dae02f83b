/*
 * Parses a DER RSAPublicKey (modulus, then public exponent) into word arrays, least significant
 * word first, with word counts for XCPkcs1.RSAEP. getParam passes its size and bytes consumed back
 * through two scratch fields that the caller reads right after each call.
 */
package com.sf.xc;

public class XCPkcs1PublicKey {

    /**
     * 64 words of 32 bits cap each component at 2048 bits.
     */
    public final static int RSA_INT_SIZE = 64;

    public int[] n; /* modulus */

    public int[] e; /* publicExponent */

    public int nWordSize;

    public int eWordSize;

    int mTmpSize, mTmpPos;

    /**
     * Preallocates zero arrays with word sizes 0; the DER constructor replaces them.
     */
    public XCPkcs1PublicKey() {
        n = new int[65];
        e = new int[33];
    }

    public XCPkcs1PublicKey(byte[] byteSeq) throws XCException {
        getKeyFromDer(byteSeq);
    }

    public void getKeyFromDer(byte[] byteSeq) throws XCException {
        XCDer der = new XCDer();
        XCDerType dt = null;
        int pos = 0;

        if (byteSeq == null) {
            throw new XCException("Input is null");
        }

        dt = der.dSEQUENCE(byteSeq, pos);
        pos += dt.ret;
        // The SEQUENCE must cover the rest of the input exactly.
        if (dt.len + pos != byteSeq.length) {
            throw new XCException("Invalid input length");
        }

        /*-
        RSAPublicKey::= SEQUENCE
          {
          modulus INTEGER, -- n
          publicExponent INTEGER, -- e
          }
          */

        n = getParam(byteSeq, pos);
        nWordSize = mTmpSize;
        pos += mTmpPos;

        e = getParam(byteSeq, pos);
        eWordSize = mTmpSize;
        pos += mTmpPos;
    } //getKeyFromDer(byte[] byteSeq)

    /**
     * Works the same way as the private key's getParam: it skips leading zero bytes, rejects more
     * than 64 words and records the bytes consumed.
     */
    public int[] getParam(byte buf[], int inOff) throws XCException {
        XCDer der = new XCDer();
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dINTEGER(buf, pos);
        pos += dt.ret;

        int i;
        for (i = 0; dt.dest[i] == 0x0; i++);
        mTmpSize = (dt.len - i + 3) / 4;
        if (mTmpSize > RSA_INT_SIZE) {
            throw new XCException("RSA key too large : " + mTmpSize);
        }
        mTmpPos = pos - inOff;
        return XCPkcs1.OS2IP(dt.dest, i);
    }
}
