/*
 * Implements RSA PKCS #1 encryption with v1.5 and OAEP padding, and v1.5 signatures, over keys
 * held as int word arrays with the least significant word first. Each scheme method takes k, the
 * modulus size in bytes, pads the message into a block of k-1 bytes, converts it with OS2IP, runs
 * the RSA primitive through XCBigInt, and turns the result back into k bytes with I2OSP.
 * Decryption and verification run the same chain in reverse. The digestAlgorithm field must be set
 * before signing or verifying because it chooses the digest inside the signature encoding. OAEP
 * and MGF1 use XCSha1 with the hLen set by the constructor.
 */
package com.sf.xc;

import java.io.Serializable;

/**
 * 2.Signing and Signature Verification 2.1RSA Signature Primitive: RSASP1
 * RSAVP1 3.Encryption and Decryption 3.1 RSA Encryption Primitive: RSAEP
 * RSADP 4.1 EMSA-PKCS1-v1_5: EMSA-PKCS1-v1_5-ENCODE EMSA-PKCS1-v1_5-VERIFY
 */
/**
 * @see : EmePkcs1V15Encode EmePkcs1V15Decode
 */
public class XCPkcs1 implements Serializable {

    public final static int RSA_INT_SIZE = 65;

    /**
     * Hash output length in bytes for OAEP and MGF1; 20 matches the hash buffer MGF1 fills from
     * XCSha1.
     */
    int hLen;
    public int digestAlgorithm = 0; // XCConst.SHA2: v1.5 signatures use SHA-256, else SHA-1

    /**
     * Copied to the front of DB by EmeOaepEncode and checked against DB's first hLen bytes by
     * EmeOaepDecode, so its 20 bytes must equal hLen.
     */
    byte[] lHash = {
    		(byte)0xda, 0x39,(byte) 0xa3, (byte)0xee, 0x5e, 0x6b, 0x4b, 0x0d,
    		0x32, 0x55,(byte) 0xbf,(byte)0xef,(byte)0x95, 0x60, 0x18,(byte)0x90,
    	    (byte)0xaf,(byte)0xd8, 0x07, 0x09
    };

    public XCPkcs1() {
        hLen = 20;
    }

    /**
     * RSA ENCRYPTION SCHEME
     */
    /**
     * RsaesPkcs1V15Encrypt
     * 
     * @param pubKey
     *            : recipint's RSA public key (k mod n)
     * @param M
     *            : message to be encypted, an octet string of length mLen,
     *            where mLen <= k - 11
     * @return : ciphertext, an octet string of length k
     * @throws XCException
     */
    public byte[] RsaesPkcs1V15Encrypt(XCPkcs1PublicKey pubKey, byte[] M)
            throws XCException {
        int k, m[], c[];
        byte[] C, EM;
        // EM is built with k-1 bytes, leaving the standard's leading 0x00 octet implicit; I2OSP to
        // k bytes then restores it as a zero first byte.
        k = XCBigInt.getByteLength(pubKey.n, pubKey.nWordSize);
        EM = EmePkcs1V15Encode(M, k - 1);
        m = OS2IP(EM);
        c = RSAEP(pubKey, m);
        C = I2OSP(c, k);
        return C;
    }

    /**
     * RsaesPkcs1V15Decrypt
     * 
     * @param K
     *            : reciipient's RSA private key (k mod n)
     * @param C
     *            : ciphertext to be decrypted, an octet string of length k
     * @return : message, an octet string of length at most k - 11
     * @throws XCException
     */
    public byte[] RsaesPkcs1V15Decrypt(XCPkcs1PrivateKey K, byte[] C)
            throws XCException {
        int k, m[], c[];
        byte[] M, EM;
        k = XCBigInt.getByteLength(K.n, K.nWordSize);
        // A ciphertext must be exactly k bytes long; any other length fails before any RSA work is
        // done.
        if (k != C.length) {
            throw new XCException("decryption error");
        }
        c = OS2IP(C);
        m = RSADP(K, c);
        // Keeps only the low k-1 bytes, matching the k-1 byte block the encoder writes without its
        // leading zero.
        EM = I2OSP(m, k - 1);
        M = EmePkcs1V15Decode(EM);
        return M;
    }

    /**
     * RSA SIGNATURE SCHEME
     */
    public byte[] RsassaPkcs1V15Sign(XCPkcs1PrivateKey K, byte[] M)
            throws XCException {
        // Signs by encoding the digest of M into a k-1 byte block, applying the private-key
        // primitive and widening the result to k bytes.
        int k, m[], s[];
        byte[] S, EM;
        k = XCBigInt.getByteLength(K.n, K.nWordSize);
        EM = EmsaPkcs1V15Encode(M, k - 1);
        m = OS2IP(EM);
        s = RSASP1(K, m);
        S = I2OSP(s, k);
        return S;
    }

    /**
     * Recovers the block from S with the public key and compares it byte for byte with a new
     * encoding of M. This works because v1.5 signature padding has no random part, so the same M
     * and digestAlgorithm always give the same block. The result is whatever XCDer.byteCompare
     * returns.
     */
    public int RsassaPkcs1V15Verify(XCPkcs1PublicKey pubKey, byte[] M, byte[] S)
            throws XCException {
        int k, s[], m[];
        byte[] EM, EM1;
        k = XCBigInt.getByteLength(pubKey.n, pubKey.nWordSize);
        if (S.length != k) {
            throw new XCException("ivalid siganture");
        }
        s = OS2IP(S);
        m = RSAVP1(pubKey, s);
        EM = I2OSP(m, k - 1);
        EM1 = EmsaPkcs1V15Encode(M, k - 1);
        XCDer der = new XCDer();
        return der.byteCompare(EM, EM1);
    }

    /**
     * EME-PKCS1-v1_5
     */

    public byte[] EmePkcs1V15Encode(byte[] M, int emLen) throws XCException {
        // Builds 0x02 | PS | 0x00 | M in emLen bytes. The length check keeps PS at 8 bytes or
        // more: with emLen 127 the largest mLen is 117, which leaves PSLen = 127 - 117 - 2 = 8.
        int mLen = M.length;
        byte[] PS, EM;

        /* check not too long */
        if (mLen > emLen - 10) {
            throw new XCException("message too long : mLen = " + mLen
                    + ", emLen = " + emLen);
        }

        /* generate PS at least 8 bytes */
        int PSLen = emLen - mLen - 2;
        // PS comes from XCRand; any zero byte is then redrawn because the decoder treats the first
        // 0x00 after the leading byte as the end of PS.
        XCRand rand = new XCRand((short) 1);
        PS = rand.getRandByte(PSLen);

        /* PS mustn't contain 00 byte */
        for (int j = 0; j < PSLen; j++) {
            if (PS[j] == 0x00) {
                do {
                    byte[] temp = rand.getRandByte(1);
                    PS[j] = temp[0];
                } while (PS[j] == 0x00);
            }
        }

        /* make EM */
        int pos = 0;
        EM = new byte[emLen];
        EM[pos++] = (byte) 0x02;
        System.arraycopy(PS, 0, EM, pos, PSLen);
        pos += PSLen;
        EM[pos++] = 0x00;
        System.arraycopy(M, 0, EM, pos, mLen);
        return EM;
    }

    /**
     * Reverses EmePkcs1V15Encode. It rejects blocks shorter than 10 bytes, a first byte other than
     * 0x02, a block with no separator, and a PS shorter than 8 bytes, all with the same message.
     */
    public byte[] EmePkcs1V15Decode(byte[] EM) throws XCException {
        if (EM.length < 10) {
            throw new XCException("decoding error");
        }

        /* find the 00 octet that ends PS */
        int sep = -1;
        // The scan starts at index 1 to skip the leading 0x02, and the first zero it finds ends
        // PS.
        for (int i = 1; i < EM.length; i++) {
            if (EM[i] == 0x00) {
                sep = i;
                break;
            }
        }

        /* 1st byte must be 02, separator must exist, PS at least 8 octets */
        if (EM[0] != 0x02 || sep < 0 || sep - 1 < 8) {
            throw new XCException("decoding error");
        }

        // PS starts at index 1, so sep - 1 is its length; M is everything after the separator and
        // may be empty.
        int pos = sep + 1;

        /* make M */
        byte[] M = new byte[EM.length - pos];
        System.arraycopy(EM, pos, M, 0, EM.length - pos);
        return M;
    }

    /**
     * EMSA-PKCS1-v1_5-ENCODE EMSA-PKCS1-v1_5-VERIFY
     */
    public byte[] EmsaPkcs1V15Encode(byte[] M, int emLen) throws XCException {
        // H is the digest of M: 32 bytes from XCSha2 when digestAlgorithm is XCConst.SHA2,
        // otherwise 20 bytes from XCSha1.
        byte[] H = null;
        XCSha1 digest1 = null;
        XCSha2 digest2 = null;
        if (digestAlgorithm == XCConst.SHA2) {
            H = new byte[32];
            digest2 = new XCSha2();
            digest2.update(M, 0, M.length);
            digest2.doFinal(H, 0);
        } else {
            H = new byte[20];
            digest1 = new XCSha1();
            digest1.update(M, 0, M.length);
            digest1.doFinal(H, 0);
        }

        // 2. ~ 3.
        byte[] T = null;
        int pos = 0;

        // 2.
        // T = SEQUENCE( digest algorithm, OCTET STRING(H) )
        pos += 2; // room for the SEQUENCE tag and length
        // T is the 2-byte SEQUENCE header, the algorithm bytes from XCOid, an OCTET STRING tag and
        // length, and then H, which is why its size adds 4.
        if (digestAlgorithm == XCConst.SHA2) {
            T = new byte[XCOid.digestAlgorithmSha2.length + H.length + 4];
            System.arraycopy(XCOid.digestAlgorithmSha2, 0, T, pos,
                    XCOid.digestAlgorithmSha2.length);
            pos += XCOid.digestAlgorithmSha2.length;
            T[pos++] = XCConst.DERTYPE_OCTETSTRING;
            T[pos++] = (byte) 32;
            System.arraycopy(H, 0, T, pos, H.length);

        } else {
            T = new byte[XCOid.digestAlgorithmSha1.length + H.length + 4];
            System.arraycopy(XCOid.digestAlgorithmSha1, 0, T, pos,
                    XCOid.digestAlgorithmSha1.length);
            pos += XCOid.digestAlgorithmSha1.length;
            T[pos++] = XCConst.DERTYPE_OCTETSTRING;
            T[pos++] = (byte) 20;
            System.arraycopy(H, 0, T, pos, H.length);

        }
        T[0] = XCConst.DERTYPE_SEQUENCE;
        // The SEQUENCE length is written as a single DER short-form byte, which holds only while
        // T's content stays under 128 bytes.
        T[1] = (byte) (T.length - 2);

        // 3.
        if (emLen < T.length + 10) {
            throw new XCException("intended encoded message length too short : "
                    + emLen);
        }

        // 4. generate PS
        byte[] PS = new byte[emLen - T.length - 2];
        // PS takes emLen - T.length - 2 bytes of 0xff, at least 8 because of the check above; for
        // example, emLen 127 with a 40-byte T gives 85.
        for (int i = 0; i < PS.length; i++) {
            PS[i] = (byte) 0xff;
        }

        // 5. make EM
        byte[] EM = new byte[emLen];
        // The layout is 0x01 | PS | 0x00 | T, which fills exactly emLen bytes.
        EM[0] = (byte) 0x01;
        System.arraycopy(PS, 0, EM, 1, PS.length);
        EM[1 + PS.length] = (byte) 0x00;
        System.arraycopy(T, 0, EM, 1 + PS.length + 1, T.length);

        return EM;
    }

    /**
     * RSA ENCRYPTION 3.1 RSA Encryption Primitive: RSAEP RSADP
     */
    public int[] RSAEP(XCPkcs1PublicKey pubKey, int[] m) throws XCException {
        int c[];
        XCBigInt bigInt = new XCBigInt();

        /* encryption */
        if (m.length > pubKey.nWordSize) {
            throw new XCException(
                    "message representative out of range : m.length = "
                            + m.length + ", pubKey.nWordSize = "
                            + pubKey.nWordSize);
        }

        // Computes c = m^e mod n on word arrays, passing the full length of each array.
        c = bigInt.modExpWindowMont(m, m.length, pubKey.e, pubKey.e.length,
                pubKey.n, pubKey.n.length);
        return c;
    }

    /**
     * RSA DECRYPTION 3.2 RSA Decryption Primitive: RSADP RSASP1
     */
    public int[] RSADP(XCPkcs1PrivateKey K, int[] c) throws XCException {
        int m[];
        XCBigInt bigInt = new XCBigInt();

        /* decryption */
        if (c.length > K.nWordSize) {
            throw new XCException(
                    "ciphertext representative out of range : c.length = "
                            + c.length);
        }

        /* use Chinese Remainder Theorem */
        if (K.dPWordSize != 0 && K.dQWordSize != 0 && K.qInvWordSize != 0) {
            // CRT path: m_1 = c^dP mod p and m_2 = c^dQ mod q, then h = (m_1 - m_2)·qInv mod p and
            // m = m_2 + h·q. It runs only when all three CRT values have a nonzero word size.
            int m_1[], m_2[], res[], res_Mult[];
            int len;
            /* modReduction works on a copy of c */
            int c_1[] = new int[c.length];
            System.arraycopy(c, 0, c_1, 0, c.length);
            res = bigInt.modReduction(c_1, c_1.length, K.p, K.pWordSize);
            m_1 = bigInt.modExpWindowMont(res, res.length, K.dP, K.dPWordSize,
                    K.p, K.pWordSize);
            // The copy is refilled from c so the reduction mod q starts from the ciphertext again,
            // whatever the first reduction left in c_1.
            System.arraycopy(c, 0, c_1, 0, c.length);
            res = bigInt.modReduction(c_1, c_1.length, K.q, K.qWordSize);
            m_2 = bigInt.modExpWindowMont(res, res.length, K.dQ, K.dQWordSize,
                    K.q, K.qWordSize);

            // When m_1 < m_2, p is added to m_1 until the sum reaches m_2. The subtraction that
            // follows then gives a value that is not negative and is congruent to m_1 - m_2 mod p.
            if (bigInt.compare(m_1, m_1.length, m_2, m_2.length) < 0) {
                len = bigInt.add(m_1, m_1.length, K.p, K.pWordSize);
                while (bigInt.compare(bigInt.mBigIntAddResult, len, m_2,
                        m_2.length) < 0) {
                    len = bigInt
                            .add(bigInt.mBigIntAddResult, len, K.p, K.pWordSize);
                }
                len = bigInt.sub(bigInt.mBigIntAddResult, len, m_2,
                        m_2.length);
            } else {
                len = bigInt.sub(m_1, m_1.length, m_2, m_2.length);
            }

            // The difference is read from bigInt.mBigIntSubResult, state shared on the XCBigInt
            // instance, so no other sub may run between the subtraction and this multiply.
            res_Mult = bigInt.mult(bigInt.mBigIntSubResult, len, K.qInv,
                    K.qInvWordSize);
            int h[] = bigInt.modReduction(res_Mult, res_Mult.length, K.p,
                    K.pWordSize);
            res_Mult = bigInt.mult(h, h.length, K.q, K.qWordSize);
            // len gives the number of used words in mBigIntAddResult, so only that many words are
            // copied into m.
            len = bigInt.add(m_2, m_2.length, res_Mult, res_Mult.length);
            m = new int[len];
            System.arraycopy(bigInt.mBigIntAddResult, 0, m, 0, len);

        } else {
            // Without the CRT values, decryption falls back to c^d mod n.
            m = bigInt.modExp(c, K.d, K.n);
        }
        return m;
    }

    public int[] RSASP1(XCPkcs1PrivateKey K, int m[]) throws XCException {
        int s[];

        /* signature */
        if (m.length > K.nWordSize) {
            throw new XCException(
                    "message representative out of range : m.length = "
                            + m.length);
        }
        // Signing is the same primitive as decryption: s = m^d mod n, through RSADP.
        s = RSADP(K, m);
        return s;
    }

    public int[] RSAVP1(XCPkcs1PublicKey pubKey, int[] s) throws XCException {
        int m[];

        /* verify */
        if (s.length > pubKey.nWordSize) {
            throw new XCException("siganture representative out of range");
        }

        // Verification is the same primitive as encryption: s^e mod n, through RSAEP.
        m = RSAEP(pubKey, s);
        return m;
    }

    /**
     * ASN1 primitive datatypes 4.1 Primitive Conversion OS2IP, I2OSP
     * */
    public static int[] OS2IP(byte os[]) {
        // Packs the bytes from the last byte backward, so out[0] holds the least significant word.
        // For example, {01,02,03,04,05} gives iLen 2 and out {0x02030405, 0x00000001}; ^= acts as
        // OR because out starts at zero.
        int iLen = (os.length + 3) / 4;
        int[] out = new int[iLen];

        /* Big-Endian order */
        for (int i = 0; i < os.length; i++) {
            out[i >>> 2] ^= (os[os.length - i - 1] & 0xff) << ((i & 0x03) << 3);
        }
        return out;
    } // OS2IP(byte os[])

    /**
     * Only os[inOff..] is converted, walking from the end, so the first inOff bytes are skipped.
     * For example, {00,00,01,02} with inOff 2 gives {0x0102}.
     */
    public static int[] OS2IP(byte os[], int inOff) {
        int iLen = (os.length - inOff + 3) / 4;
        int[] out = new int[iLen];

        /* Big-Endian order */
        for (int i = 0; i < os.length - inOff; i++) {
            out[i >>> 2] ^= (os[os.length - i - 1] & 0xff) << ((i & 0x03) << 3);
        }
        return out;
    } // OS2IP(byte os[], int inOff)

    /*
     * writes the low resultLength octets of the integer, most significant first
     */
    public static byte[] I2OSP(int[] in, int resultLength)
    {

        // Writes the low resultLength bytes, most significant first, so in must have at least
        // ceil(resultLength/4) words; bytes above resultLength are dropped. For example,
        // {0x02030405, 0x1} with length 5 gives {01,02,03,04,05}.
        byte[] out = new byte[resultLength];
        /* Big-Endian order */
        for (int ii = 0; ii < resultLength; ii++) {
            out[resultLength - ii - 1] = (byte) ((in[ii >>> 2] >>> ((ii & 0x03) << 3)) & 0xff);
        }
        return out;
    } // I2OSP(int in[], int resultLength)

    /**
     * RSA ENCRYPTION SCHEME - OAEP
     */
    public byte[] RsaesOaepEncrypt(XCPkcs1PublicKey pubKey, byte[] M)
            throws XCException {
        int k, mLen, m[], c[];
        byte[] C, EM;
        k = XCBigInt.getByteLength(pubKey.n, pubKey.nWordSize);
        mLen = M.length;
        // The limit is k - 2·hLen - 2; for k = 128 this allows at most 86 bytes.
        if (mLen > k - 2 * hLen - 2) {
            throw new XCException("message too long : " + mLen);
        }
        EM = EmeOaepEncode(M, k - 1);
        m = OS2IP(EM);
        c = RSAEP(pubKey, m);
        C = I2OSP(c, k);

        return C;
    }

    public byte[] RsaesOaepDecrypt(XCPkcs1PrivateKey K, byte[] C)
            throws XCException {
        int k, m[], c[];
        byte[] M, EM;
        k = XCBigInt.getByteLength(K.n, K.nWordSize);
        if (k != C.length) {
            throw new XCException("decryption error");
        }
        c = OS2IP(C);
        m = RSADP(K, c);
        EM = I2OSP(m, k - 1);
        M = EmeOaepDecode(EM);
        return M;
    }

    /**
     * Builds DB = lHash | PS | 0x01 | M in emLen - hLen bytes. PS stays all zero because it is a
     * new array. With emLen 127 and mLen 86, PS is 127 - 86 - 40 - 1 = 0 bytes and DB is 20 + 0 +
     * 1 + 86 = 107 bytes.
     */
    public byte[] EmeOaepEncode(byte[] M, int emLen) throws XCException {
        int mLen = M.length;
        byte[] PS = new byte[emLen - mLen - 2 * hLen - 1];

        /* make DB */
        byte[] DB = new byte[emLen - hLen];
        int pos = 0;
        System.arraycopy(lHash, 0, DB, pos, lHash.length);
        pos += lHash.length;
        System.arraycopy(PS, 0, DB, pos, PS.length);
        pos += PS.length;
        DB[pos++] = (byte) 0x01;
        System.arraycopy(M, 0, DB, pos, M.length);

        /* generate seed */
        XCRand rand = new XCRand((short) 2);
        // The seed has hLen random bytes, which makes each encryption of the same M different.
        byte[] seed = rand.getRandByte(hLen);

        // The masks chain: dbMask comes from the seed, and seedMask comes from maskedDB. The
        // output is maskedSeed | maskedDB, exactly emLen bytes.
        byte[] dbMask = MGF(seed, emLen - hLen);
        byte[] maskedDB = xor(DB, dbMask);
        byte[] seedMask = MGF(maskedDB, hLen);
        byte[] maskedSeed = xor(seed, seedMask);

        /* make EM */
        byte[] EM = new byte[emLen];
        pos = 0;
        System.arraycopy(maskedSeed, 0, EM, pos, maskedSeed.length);
        pos += maskedSeed.length;
        System.arraycopy(maskedDB, 0, EM, pos, maskedDB.length);
        return EM;
    }

    public byte[] EmeOaepDecode(byte[] EM) throws XCException {
        int k = EM.length;
        // A block needs at least 2·hLen + 1 bytes, which is 41 when hLen is 20.
        if (k < 2 * hLen + 1) {
            throw new XCException("decryption error");
        }

        /* separate EM */
        byte[] maskedSeed = new byte[hLen];
        System.arraycopy(EM, 0, maskedSeed, 0, hLen);
        byte[] maskedDB = new byte[EM.length - hLen];
        System.arraycopy(EM, hLen, maskedDB, 0, EM.length
                - hLen);

        // The seed must be unmasked first, because dbMask is derived from the recovered seed.
        byte[] seedMask = MGF(maskedDB, hLen);
        byte[] seed = xor(maskedSeed, seedMask);
        byte[] dbMask = MGF(seed, maskedDB.length);
        byte[] DB = xor(maskedDB, dbMask);

        /* seperate DB */
        int bad = 0;
        // Differences from lHash are OR-ed into bad with no early exit. They are checked together
        // with the 0x01 search, so every failure throws the same exception.
        for (int j = 0; j < hLen; j++) {
            bad |= (DB[j] ^ lHash[j]);
        }
        int i = hLen;
        // Skips the zero PS; the first nonzero byte after lHash must be 0x01, and M follows it.
        while (i < DB.length && DB[i] == (byte) 0x00) {
            i++;
        }
        if (bad != 0 || i >= DB.length || DB[i] != (byte) 0x01) {
            throw new XCException("decryption error");
        }
        i++;

        byte[] M = new byte[DB.length - i];
        System.arraycopy(DB, i, M, 0, DB.length - i);

        return M;
    }

    /**
     * The result has a's length, so b must be at least as long as a.
     */
    public byte[] xor(byte[] a, byte[] b) {
        byte[] c = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            c[i] = (byte) (a[i] ^ b[i]);
        }
        return c;
    }

    public byte[] MGF(byte[] mgfSeed, int maskLen) {
        return MGF1(mgfSeed, maskLen);
    }

    // MGF1 mask generation with SHA-1
    public byte[] MGF1(byte[] mgfSeed, int maskLen) {
        byte[] T = null, C = new byte[4];
        // max is ceil(maskLen/hLen); for example, maskLen 107 gives 6 blocks, and the last
        // contributes 107 - 5·20 = 7 bytes.
        int max = (maskLen + hLen - 1) / hLen, size = 0;
        byte[] hash = new byte[20];

        T = new byte[maskLen];

        XCSha1 digest = null;

        for (int counter = 0; counter < max; counter++) {

            // mgfSeed + counter
            C[0] = (byte) ((counter >>> 24) & 0xff);
            C[1] = (byte) ((counter >>> 16) & 0xff);
            C[2] = (byte) ((counter >>> 8) & 0xff);
            C[3] = (byte) (counter & 0xff);

            // Each block is SHA-1(mgfSeed || C), where C is the counter as four big-endian bytes.
            digest = new XCSha1();
            digest.update(mgfSeed, 0, mgfSeed.length);
            digest.update(C, 0, 4);
            digest.doFinal(hash, 0);

            // Every block but the last is copied whole; the last is cut down to what remains of
            // maskLen.
            if (counter < max - 1) {
                size = hLen;
            } else {
                size = maskLen - counter * hLen;
            }
            System.arraycopy(hash, 0, T, counter * hLen, size);

        }
        return T;
    }

}
