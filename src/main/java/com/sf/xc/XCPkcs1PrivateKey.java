/*
 * Parses a DER RSAPrivateKey into word arrays, least significant word first, and keeps each
 * array's word count beside it for XCPkcs1's primitives. Parsing goes through getParam, which
 * reports its size and bytes consumed through two scratch fields that the caller reads right after
 * each call.
 */
package com.sf.xc;

public class XCPkcs1PrivateKey {

    /**
     * 64 words of 32 bits cap each component at 2048 bits.
     */
    public final static int RSA_INT_SIZE = 64;

    public int[] n; /* modulus */

    public int[] e; /* publicExponent */

    public int[] d; /* privateExponent */

    public int[] p; /* prime1 */

    public int[] q; /* prime2 */

    public int[] dP; /* exponent1 */

    public int[] dQ; /* exponent2 */

    public int[] qInv; /* coefficient */

    /**
     * Word counts exclude leading zero bytes. A zero in dPWordSize, dQWordSize or qInvWordSize
     * makes RSADP skip the CRT path.
     */
    public int nWordSize;

    public int eWordSize;

    public int dWordSize;

    public int pWordSize;

    public int qWordSize;

    public int dPWordSize;

    public int dQWordSize;

    public int qInvWordSize;

    /**
     * Scratch outputs of getParam, holding the word count and the bytes consumed; each call
     * overwrites them.
     */
    int mTmpSize, mTmpPos;

    /**
     * Preallocates zero arrays and leaves every word size at 0; the DER constructor replaces the
     * arrays instead.
     */
    public XCPkcs1PrivateKey() {
        n = new int[65];
        e = new int[33];
        d = new int[65];
        p = new int[33];
        q = new int[33];
        dP = new int[33];
        dQ = new int[33];
        qInv = new int[33];
    }

    public XCPkcs1PrivateKey(byte[] byteSeq) throws XCException {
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
        // The outer SEQUENCE must span exactly the rest of the input, so trailing or missing bytes
        // are rejected.
        if (dt.len + pos != byteSeq.length) {
            throw new XCException("Invalid input length");
        }

        /*-
        RSAPrivateKey::= SEQUENCE
          {
          version Version,
          modulus INTEGER, -- n
          publicExponent INTEGER, -- e
          privateExponent INTEGER, -- d
          prime1 INTEGER, -- p
          prime2 INTEGER, -- q
          exponent1 INTEGER, -- d mod (p-1)
          exponent2 INTEGER, -- d mod (q-1)
          coefficient INTEGER, -- (inverse of q) mod p
          }
          */

        /* Version */
        dt = der.dINTEGER(byteSeq, pos);
        // The version INTEGER is read only to step past it.
        pos += dt.ret;

        // The components are read in the fixed ASN.1 order, each advancing pos by the byte count
        // getParam reports.
        n = getParam(byteSeq, pos);
        nWordSize = mTmpSize;
        pos += mTmpPos;

        e = getParam(byteSeq, pos);
        eWordSize = mTmpSize;
        pos += mTmpPos;

        d = getParam(byteSeq, pos);
        dWordSize = mTmpSize;
        pos += mTmpPos;

        p = getParam(byteSeq, pos);
        pWordSize = mTmpSize;
        pos += mTmpPos;

        q = getParam(byteSeq, pos);
        qWordSize = mTmpSize;
        pos += mTmpPos;

        dP = getParam(byteSeq, pos);
        dPWordSize = mTmpSize;
        pos += mTmpPos;

        dQ = getParam(byteSeq, pos);
        dQWordSize = mTmpSize;
        pos += mTmpPos;

        qInv = getParam(byteSeq, pos);
        qInvWordSize = mTmpSize;
        pos += mTmpPos;
    }

    /**
     * Reads one INTEGER at inOff, strips leading zero bytes, such as DER's sign pad, and converts
     * the rest with OS2IP.
     */
    public int[] getParam(byte buf[], int inOff) throws XCException {
        XCDer der = new XCDer();
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dINTEGER(buf, pos);
        pos += dt.ret;

        int i;
        for (i = 0; dt.dest[i] == 0x0; i++);
        // For example, a 257-byte modulus field with one 0x00 pad gives i = 1 and (257 - 1 + 3)/4
        // = 64 words, which is exactly the limit.
        mTmpSize = (dt.len - i + 3) / 4;
        if (mTmpSize > RSA_INT_SIZE) {
            throw new XCException("RSA key too large : " + mTmpSize);
        }
        // The bytes consumed are whatever dINTEGER reported in dt.ret.
        mTmpPos = pos - inOff;
        return XCPkcs1.OS2IP(dt.dest, i);
    }

}
