/*
 * Builds and parses PKCS#7 SignedData and EnvelopedData messages as DER byte arrays. Each
 * structure is made by concatenating already encoded children and wrapping them through the XCDer
 * helper. Signing reads the signer certificate to choose RSA or KCDSA and a digest, hashes the
 * content into authenticated attributes, and signs those attributes. Verification walks the
 * message in order, storing the content, certificate and attributes in fields before it checks the
 * signature. Enveloping draws a random 16-byte key and IV, encrypts the key to the certificate's
 * RSA key, and encrypts the padded content with SEED, ARIA or NEAT in CBC mode; opening reverses
 * this with the key given to setPrivateKey.
 */
package com.sf.xc;

import com.sf.asymmetric.XCKCDSAPrivateKey;
import com.sf.asymmetric.XCKcdsa;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.SimpleDateFormat;

/**
 * Results and intermediate values such as digestAlgorithm, mKey, mIv and mCert live in fields, so
 * later steps read what earlier steps stored on the same instance; two encodes or decodes running
 * on one instance at once would mix that state.
 */
public class XCPkcs7 implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * DER encoder and decoder used by every build and parse step; the encode helpers return
     * complete elements, and the decode helpers report header size, content length and content.
     */
    public XCDer der = new XCDer();
    /**
     * Nonzero makes SignedData embed the signer certificate as a [0] element; AddCert sets 1 and
     * OmitCert sets 0, and the constructor starts it at 1.
     */
    int mCertFlag;
    /**
     * The 16-byte content key: EncryptedKey fills it with random bytes when enveloping, and
     * dEncryptedKey fills it by RSA decryption when opening.
     */
    private byte[] mKey;
    /**
     * The CBC IV: ContentEncryptionAlgorithmIdentifier draws it when enveloping, and
     * dContentEncryptionAlgorithmIdentifier reads it from the message when opening.
     */
    private byte[] mIv;
    /**
     * Certificate bytes taken from the [0] certificates element by dCertificates; dEncryptedDigest
     * takes the verifying public key from it.
     */
    private byte[] mCert;
    /**
     * Plaintext recovered by dEncodeEnvelopedData, with the padding removed.
     */
    public byte[] mDecrypted;
    /**
     * Signature bytes read from the signer info's OCTET STRING, passed to the RSA verifier.
     */
    public byte[] mSDecrypted;
    /**
     * Signed content taken from the ContentInfo OCTET STRING during verification, and also the
     * value dEncodeSingedData returns.
     */
    public byte[] mPlain;
    /**
     * Private key info from the PKCS#8 decryption; it is set only by the password form of
     * EncodeSingedData on its RSA and fallback paths.
     */
    XCPrivateKeyInfo mInfo;

    private XCPkcs1PrivateKey mPrivateKey = null;
    private XCKCDSAPrivateKey kcPrivateKey = null;
    /**
     * Authenticated attributes of a parsed signer info, stored with their first byte changed to
     * the SET tag, so they match the bytes the signer hashed; null when the message has none.
     */
    private byte[] mAuthAttr;

    /**
     * Signature algorithm name copied from the certificate; it selects the branches in SignerInfo
     * and EncryptedDigest.
     */
    public String signAlgorithm = null;
    /**
     * Hash selector (an XCConst value) shared by MessageDigest, DigestAlgorithmIdentifiers and the
     * PKCS#1 signer and verifier; signing derives it from the certificate, and verification sets
     * it in dDigestAlgorithm.
     */
    public int digestAlgorithm = 0;

    /**
     * Content cipher selector: the EncodeEnvelopedData overloads set it, or
     * dContentEncryptionAlgorithmIdentifier sets it from the algorithm OID, and it chooses both
     * the OID written and the cipher class used.
     */
    private int symalg;

    public XCPkcs7()
    {
        super();
        mKey = null;
        mIv = null;
        mCertFlag = 1;
    }

    public void setPrivateKey(byte[] pKey) throws XCException
    {
        // Parses a PKCS#1 RSA private key; dEncryptedKey needs it to recover the content key, and
        // it throws if this was never called.
        mPrivateKey = new XCPkcs1PrivateKey(pKey);
    }

    public void setPrivateKeyKC(byte[] pKey) throws XCException
    {
        kcPrivateKey = new XCKCDSAPrivateKey(pKey);
    }

    /**
     * Decrypts the PKCS#8 private key with the password, chooses the digest from the certificate,
     * then delegates to the three-argument overload with the bare key. A null decryption result is
     * reported as a wrong password.
     */
    public byte[] EncodeSingedData(byte[] src, byte[] cert, byte[] pKey, String password) throws XCException
    {
        byte[] pwd = password.getBytes();

        if ( src == null ) throw new XCException("src is null");
        if ( cert == null ) throw new XCException("cert is null");
        if ( pKey == null ) throw new XCException("key is null");

        XCPkcs8Util pkcs8 = null;
        byte[] decryptedKey = null;
        XCX509 xcx509 = new XCX509();
        // The certificate is parsed here only to decide which key decoder and digest apply;
        // SignerInfo parses it again and makes the same choice.
        xcx509.CerificateStructure(cert);
        signAlgorithm = xcx509.signAlg;

        if(signAlgorithm.equalsIgnoreCase(XCX509.SignatureAlgorithmRSA))
        {
            System.out.println("xcx509.subjectPublicKey.length1111 : " + xcx509.subjectPublicKey.length);
            // Only for RSA, the digest depends on the encoded public key size: more than 140 bytes
            // selects SHA2, and 140 or fewer selects SHA1.
            if(xcx509.subjectPublicKey.length > 140)
            {
                digestAlgorithm = XCConst.SHA2;
            }
            else
                digestAlgorithm = XCConst.SHA1;

            pkcs8 = new XCPkcs8Util();
            decryptedKey = pkcs8.GetDecryptedPrivateKey(pKey, pwd);
            if ( decryptedKey == null ) throw new XCException("Password is wrong");
            mInfo = pkcs8.GetPrivateKeyInfo ();
		}
        else if(signAlgorithm.equalsIgnoreCase(XCX509.SignatureAlgorithmKCDSA))
        {
            // KCDSA keys go through the KC-specific PKCS#8 decoder and always use HAS160; mInfo is
            // not set on this path, so GetPrivateKeyInfo will throw afterwards unless an earlier
            // call set it.
            digestAlgorithm = XCConst.HAS160;
            pkcs8 = new XCPkcs8Util();
            decryptedKey = pkcs8.GetDecryptedPrivateKeyKC(pKey, pwd);
            if ( decryptedKey == null ) throw new XCException("Password is wrong");
        }
        else
        {
            // Any signature algorithm other than RSA or KCDSA is handled like RSA with SHA1,
            // including the PKCS#1 key decoding.
            digestAlgorithm = XCConst.SHA1;

            pkcs8 = new XCPkcs8Util();
            decryptedKey = pkcs8.GetDecryptedPrivateKey(pKey, pwd);
            if ( decryptedKey == null ) throw new XCException("Password is wrong");
            mInfo = pkcs8.GetPrivateKeyInfo ();
        }
        return EncodeSingedData(src, cert, decryptedKey);
    }

    /**
     * Wraps SignedData as a ContentInfo: the signed-data type OID followed by the SignedData in an
     * explicit [0], all in one SEQUENCE. pureKey must already be a decrypted private key in the
     * encoding EncryptedDigest expects for the certificate's algorithm.
     */
    public byte[] EncodeSingedData(byte[] src, byte[] cert, byte[] pureKey) throws XCException
    {
        byte[] contentType;
        byte[] content;
        byte[] signedData;
        byte[] total;

        contentType = XCOid.pkcs7SignedData;
        signedData = SignedData(src, cert, pureKey);
        content = der.CONTEXTSPECIFIC(signedData, (byte)0);

        total = new byte[contentType.length + content.length];
        System.arraycopy(contentType, 0, total, 0, contentType.length);
        System.arraycopy(content, 0, total, contentType.length, content.length);

        return der.SEQUENCE(total);
    }

    /**
     * Assembles SignedData in the PKCS#7 field order: version 1, digest algorithm set, ContentInfo
     * carrying the content, an optional [0] certificate, and the signer infos. The content is
     * embedded, so the result is an attached signature.
     */
    public byte[] SignedData(byte[] src, byte[] cert, byte[] dKey) throws XCException
    {
        int pos = 0;
        int cLen = 0;
        byte[] certificates = null;

        byte[] version;
        byte[] digestAlgorithms;
        byte[] contentInfo;
        byte[] signerInfos;
        byte[] total;

        int totLen;

        version = Version();
        signerInfos = SignerInfos(src, cert, dKey); // sets digestAlgorithm from the certificate
        // Reads digestAlgorithm, so it must run after SignerInfos; called earlier, the SET would
        // name whatever hash the field held from a previous call rather than the one actually
        // used.
        digestAlgorithms = DigestAlgorithmIdentifiers();
        contentInfo = ContentInfo(src);

        // When the flag is 0, cLen stays 0 and the certificate element is left out of both the
        // length sum and the copy.
        if ( mCertFlag != 0 )
        {
            certificates = der.CONTEXTSPECIFIC(cert, (byte)0);
            cLen = certificates.length;
        }

        // The output buffer is sized from the exact part lengths, and pos walks through it in the
        // same order the parts are summed.
        totLen = version.length + digestAlgorithms.length + contentInfo.length + cLen + signerInfos.length;
        total = new byte[totLen];

        System.arraycopy(version, 0, total, pos, version.length);
        pos += version.length;

        System.arraycopy(digestAlgorithms, 0, total, pos, digestAlgorithms.length);
        pos += digestAlgorithms.length;

        System.arraycopy(contentInfo, 0, total, pos, contentInfo.length);
        pos += contentInfo.length;

        if ( cLen != 0 )
        {
            System.arraycopy(certificates, 0, total, pos, certificates.length);
            pos += cLen;
        }

        System.arraycopy(signerInfos, 0, total, pos, signerInfos.length);
        pos += signerInfos.length;

        return der.SEQUENCE(total);
    }

    /**
     * Encodes the digest algorithm set by hand: the SET tag, a single length byte equal to the OID
     * element's length, then the OID element copied as it is. For example, a 9-byte element gives
     * 11 bytes of output. The single length byte stays correct only while that length is below
     * 128.
     */
    public byte[] DigestAlgorithmIdentifiers()
    {
        byte[] oid = null;

        if(digestAlgorithm == XCConst.SHA2)
            oid = XCOid.digestAlgorithmSha2;
        else if(digestAlgorithm == XCConst.HAS160)
            oid = XCOid.digestAlgorithmHAS160;
        else
            oid = XCOid.digestAlgorithmSha1;

        byte[] dId;
        dId = new byte[oid.length+2];

        dId[0] = XCConst.DERTYPE_SET;
        dId[1] = (byte)oid.length;
        System.arraycopy(oid, 0, dId, 2, oid.length);

        return dId;
    }

    /**
     * Encodes a data-type ContentInfo holding the content as an OCTET STRING inside an explicit
     * [0]; dContentInfo reverses exactly this layout.
     */
    public byte[] ContentInfo(byte[] src)
    {
        byte[] oid = XCOid.pkcs7Data;
        byte[] os = der.OCTETSTRING(src);
        byte[] cs = der.CONTEXTSPECIFIC(os, (byte)0);
        byte[] total = new byte[oid.length+cs.length];
        System.arraycopy(oid, 0, total, 0, oid.length);
        System.arraycopy(cs, 0, total, oid.length, cs.length);

        return der.SEQUENCE(total);
    }

    /**
     * Only one signer is ever produced, so the SET contains a single SignerInfo.
     */
    public byte[] SignerInfos(byte[] src, byte[] cert, byte[] dKey) throws XCException
    {
        byte[] out = der.SET(SignerInfo(src, cert, dKey));
        return out;
    }

    /**
     * Builds the one SignerInfo: version 1, the issuer and serial of the certificate, the hash
     * algorithm, the [0] authenticated attributes, the signature algorithm and the signature. It
     * first re-derives signAlgorithm and digestAlgorithm from the certificate, so this works even
     * when called without the password overload.
     */
    public byte[] SignerInfo(byte[] src, byte[] cert, byte[] dKey) throws XCException
    {
        int pos = 0;
        int totLen;
        byte[] authAttr;
        byte[] authAttr2;
        byte[] encryptedDigest;

        byte[] version;
        byte[] issuerAndSerialNumber;
        byte[] hashAlgorithm = null;
        byte[] digestEncryptionAlgorithm = null;
        byte[] total;

        version = Version();
        issuerAndSerialNumber = IssuerAndSerialNumber(cert);

        XCX509 xcx509 = new XCX509();
        xcx509.CerificateStructure(cert);

        signAlgorithm = xcx509.signAlg;

        // The same selection as in the password overload of EncodeSingedData; both must stay in
        // step, or the digest named in the attributes would differ from the one used for the key
        // decoding choice.
        if(signAlgorithm.equalsIgnoreCase(XCX509.SignatureAlgorithmRSA))
        {
            if(xcx509.subjectPublicKey.length > 140)
            {
                digestAlgorithm = XCConst.SHA2;
            }
            else
                digestAlgorithm = XCConst.SHA1;
        }
        else if(signAlgorithm.equalsIgnoreCase(XCX509.SignatureAlgorithmKCDSA))
        {
            digestAlgorithm = XCConst.HAS160;
        }
        else
        {
            digestAlgorithm = XCConst.SHA1;
        }

        // Maps the selector to the algorithm identifier written into the signer info; any other
        // value falls back to SHA1.
        if(digestAlgorithm == XCConst.SHA2)
            hashAlgorithm = XCOid.digestAlgorithmSha2;
        else if(digestAlgorithm == XCConst.SHA1)
            hashAlgorithm = XCOid.digestAlgorithmSha1;
        else if(digestAlgorithm == XCConst.HAS160)
            hashAlgorithm = XCOid.digestAlgorithmHAS160;
        else
            hashAlgorithm = XCOid.digestAlgorithmSha1;

        // The attributes are embedded with the [0] tag, but the signature is computed over a copy
        // whose first byte is the SET tag, as PKCS#7 requires for authenticated attributes.
        // dAuthenticatedAttr applies the same re-tagging when verifying.
        authAttr = EncodeAuthenticatedAttr(src);
        authAttr2 = new byte[authAttr.length];

        System.arraycopy(authAttr, 0, authAttr2, 0, authAttr2.length);
        authAttr2[0] = XCConst.DERTYPE_SET;

        // RSA and the fallback case both write the RSA encryption identifier; KCDSA writes its
        // combined HAS160 identifier.
        if(signAlgorithm.equalsIgnoreCase(XCX509.SignatureAlgorithmRSA))
        {
            digestEncryptionAlgorithm = XCOid.RSAEncryption;
        }
        else if(signAlgorithm.equalsIgnoreCase(XCX509.SignatureAlgorithmKCDSA))
        {
            digestEncryptionAlgorithm = XCOid.HAS160WithKCDSA;
        }
        else
        {
            digestEncryptionAlgorithm = XCOid.RSAEncryption;
        }

        // The signature covers the attributes, not the raw content; the content is bound to it
        // only through the messageDigest attribute inside them.
        encryptedDigest = EncryptedDigest(authAttr2, dKey);

        // The buffer length is the sum of the six parts, filled in the order the SignerInfo fields
        // must appear.
        totLen = version.length + issuerAndSerialNumber.length + hashAlgorithm.length + authAttr.length + digestEncryptionAlgorithm.length + encryptedDigest.length;
        total = new byte[totLen];

        System.arraycopy(version, 0, total, pos, version.length);
        pos += version.length;

        System.arraycopy(issuerAndSerialNumber, 0, total, pos, issuerAndSerialNumber.length);
        pos += issuerAndSerialNumber.length;

        System.arraycopy(hashAlgorithm, 0, total, pos, hashAlgorithm.length);
        pos += hashAlgorithm.length;

        System.arraycopy(authAttr, 0, total, pos, authAttr.length);
        pos += authAttr.length;

        System.arraycopy(digestEncryptionAlgorithm, 0, total, pos, digestEncryptionAlgorithm.length);
        pos += digestEncryptionAlgorithm.length;

        System.arraycopy(encryptedDigest, 0, total, pos, encryptedDigest.length);
        pos += encryptedDigest.length;

        return der.SEQUENCE(total);
    }

    /**
     * Builds three attributes (content type, signing time and message digest), each a SEQUENCE of
     * an attribute OID and a value SET, and returns them joined inside an implicit [0].
     * digestAlgorithm must already be set, because it picks the hash.
     */
    public byte[] EncodeAuthenticatedAttr(byte[] src) throws XCException
    {
        if ( src == null ) throw new XCException("EncodeAuthenticatedAttr : src is null");

        byte[] contentType = null;
        byte[] contentTypeDer = null;
        byte[] signingTime = null;
        byte[] signingTimeSet = null;
        byte[] signingTimeDer = null;
        byte[] digestMsg = null;
        byte[] digestMsgSet = null;
        byte[] digestMsgDer = null;
        byte[] total = null;

        //Content type
        int pos = 0;
        // The content type attribute's value is a SET holding the data-type OID, and the attribute
        // OID is placed in front of it.
        byte[] oid = der.SET(XCOid.pkcs7Data);
        contentType = new byte[XCOid.contentType.length + oid.length];

        System.arraycopy(XCOid.contentType, 0, contentType, pos, XCOid.contentType.length);
        pos += XCOid.contentType.length;
        System.arraycopy(oid, 0, contentType, pos, oid.length);

        contentTypeDer = der.SEQUENCE(contentType);

        //Signing TIME
        pos = 0;

        // yyMMddHHmmss in UTC gives 12 characters, so the UTCTime is 13 bytes once 'Z' is
        // appended; the time is taken from the current clock, so two signatures of the same
        // content differ.
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        df.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        java.util.Calendar cal = java.util.Calendar.getInstance();
        String date_str = df.format(cal.getTime());

        byte[] date_byte = date_str.getBytes();

        // 12 date bytes plus 5 gives 17: the SET tag, the SET length 15 (2 header bytes plus 13),
        // the UTCTime tag, the length 13, 12 digits and 'Z'. The fixed lengths below depend on the
        // format string producing exactly 12 characters.
        signingTimeSet = new byte[date_byte.length+5];

        signingTimeSet[pos++] = XCConst.DERTYPE_SET;
        signingTimeSet[pos++] = 0x0f; // Length

        signingTimeSet[pos++] = XCConst.DERTYPE_UTCTIME;
        signingTimeSet[pos++] = 0x0D; // Length

        System.arraycopy(date_byte, 0, signingTimeSet, pos, date_byte.length);
        pos += date_byte.length;
        signingTimeSet[pos] = 0x5a; // Z

        pos = 0;

        signingTime = new byte[XCOid.signingTime.length+signingTimeSet.length];
        System.arraycopy(XCOid.signingTime, 0, signingTime, pos, XCOid.signingTime.length);
        pos += XCOid.signingTime.length;
        System.arraycopy(signingTimeSet, 0, signingTime, pos, signingTimeSet.length);

        signingTimeDer = der.SEQUENCE(signingTime);

        // messageDigest
        pos = 0;

        byte[] H = MessageDigest(src);

        // The header is written by hand with one-byte lengths. For a 20-byte hash: the SET length
        // is 22, the OCTET STRING length is 20, and 24 bytes in all; for 32 bytes the lengths are
        // 34 and 32. dEncryptedDigest relies on this four-byte header when it looks for the hash.
        digestMsgSet = new byte[H.length+4];

        digestMsgSet[0] = XCConst.DERTYPE_SET;
        digestMsgSet[1] = (byte)(H.length+2); // Length

        digestMsgSet[2] = XCConst.DERTYPE_OCTETSTRING;
        digestMsgSet[3] = (byte)H.length; // Length
        System.arraycopy(H, 0, digestMsgSet, 4, H.length);

        digestMsg = new byte[XCOid.messageDigest.length+digestMsgSet.length];

        System.arraycopy(XCOid.messageDigest, 0, digestMsg, pos, XCOid.messageDigest.length);
        pos += XCOid.messageDigest.length;
        System.arraycopy(digestMsgSet, 0, digestMsg, pos, digestMsgSet.length);

        digestMsgDer = der.SEQUENCE(digestMsg);

        pos = 0;
        total = new byte[contentTypeDer.length + signingTimeDer.length + digestMsgDer.length];
        System.arraycopy(contentTypeDer, 0, total, pos, contentTypeDer.length);
        pos += contentTypeDer.length;
        System.arraycopy(signingTimeDer, 0, total, pos, signingTimeDer.length);
        pos += signingTimeDer.length;
        System.arraycopy(digestMsgDer, 0, total, pos, digestMsgDer.length);
        pos += digestMsgDer.length;

        return der.CONTEXTSPECIFIC(total, (byte)0);
    }

    /**
     * Hashes src with the hash chosen by digestAlgorithm: SHA2 gives 32 bytes, HAS160 gives 20,
     * and any other value uses SHA1 with 20 bytes. src must not be null.
     */
    public byte[] MessageDigest(byte[] src)
    {
        XCSha1 digest1 = null;
        XCSha2 digest2 = null;
        XCHas160 has160 = null;

        byte[] H = null;

        if(digestAlgorithm == XCConst.SHA2)
        {
            H = new byte[32];
            digest2 = new XCSha2();
            digest2.update(src, 0, src.length);
            digest2.doFinal(H, 0);
        }
        else if(digestAlgorithm == XCConst.HAS160)
        {
            H = new byte[20];
            has160 = new XCHas160();
            has160.update(src, 0, src.length);
            has160.doFinal(H, 0);
        }
        else
        {
            H = new byte[20];
            digest1 = new XCSha1();
            digest1.update(src, 0, src.length);
            digest1.doFinal(H, 0);
        }
        return H;
    }

    /**
     * Signs the SET-tagged attributes with the decrypted key and returns the signature as an OCTET
     * STRING. RSA and the fallback case use PKCS#1 v1.5 with the current digest; KCDSA encodes r
     * and s in a SEQUENCE, which is then wrapped in the OCTET STRING.
     */
    public byte[] EncryptedDigest(byte[] src, byte[] dKey) throws XCException
    {
        if(signAlgorithm.equalsIgnoreCase(XCX509.SignatureAlgorithmRSA))
		{
            XCPkcs1PrivateKey priKey = new XCPkcs1PrivateKey(dKey);
            XCPkcs1 pkcs1 = new XCPkcs1();
            // The PKCS#1 signer hashes with this selector, so it has to match the algorithm
            // written in the signer info.
            pkcs1.digestAlgorithm = digestAlgorithm;
            byte[] s = pkcs1.RsassaPkcs1V15Sign(priKey, src);
            return der.OCTETSTRING(s);
		}
        else if(signAlgorithm.equalsIgnoreCase(XCX509.SignatureAlgorithmKCDSA))
        {
            XCKCDSAPrivateKey kcprikey = new XCKCDSAPrivateKey(dKey);
            XCKcdsa kcdsa = new XCKcdsa();
            BigInteger[] rs = kcdsa.generateSign(src, kcprikey);

            byte[] r = XCKcdsa.I2OSP(rs[0], 21); // the 20-byte hash after a zero sign byte
            byte[] s = rs[1].toByteArray();

            byte[] br = der.BITSTRING(r, 1);
            byte[] is = der.BIGINTEGER(s, 0); // the sign byte stays, else s reads negative

            // The signature value is the BIT STRING of r followed directly by the INTEGER s.
            int kcdsasigLen = br.length + is.length;
            byte[] resultSig = new byte[kcdsasigLen];

            System.arraycopy(br, 0, resultSig, 0, br.length);
            System.arraycopy(is, 0, resultSig, br.length, is.length);

            byte[] seq = der.SEQUENCE(resultSig);
            return der.OCTETSTRING(seq);
        }
        else
        {
            XCPkcs1PrivateKey priKey = new XCPkcs1PrivateKey(dKey);
            XCPkcs1 pkcs1 = new XCPkcs1();
            pkcs1.digestAlgorithm = digestAlgorithm;
            byte[] s = pkcs1.RsassaPkcs1V15Sign(priKey, src);
            return der.OCTETSTRING(s);
        }
    }

    /**
     * Verifies an attached SignedData and returns its content. It checks the outer SEQUENCE and
     * the signed-data type, then hands the [0] contents to dSignedData, which throws on any
     * mismatch or on a failed signature check.
     */
    public byte[] dEncodeSingedData(byte[] signedData) throws XCException
    {
        XCDerType dt = null;
        int pos = 0;

        dt = der.dSEQUENCE(signedData, pos);
        pos += dt.ret;

        pos += dContentTypeS(signedData, pos);
        dt = der.dCONTEXTSPECIFIC(signedData, pos);
        // Only a [0] element whose decoded spec is 0 is accepted here.
        if ( dt.spec != 0 ) throw new XCException("Tag is not constructed type");

        pos += dt.ret;

        pos += dSignedData(signedData, pos);

        return mPlain;
    }

    /**
     * Checks that the signed-data type OID sits at inOff and returns its length; like every d
     * method, it returns the number of bytes consumed, which the caller adds to its own offset.
     */
    public int dContentTypeS(byte[] contentType, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        int ret = der.byteCompare(contentType, pos,
                XCOid.pkcs7SignedData, 0, XCOid.pkcs7SignedData.length);
        if ( ret != 0) throw new XCException("Content type is not match");
        pos += XCOid.pkcs7SignedData.length;

        return pos - inOff;
    }

    /**
     * Parses SignedData fields in their fixed order. The order matters beyond syntax: dContentInfo
     * sets mPlain, dCertificates sets mCert and dDigestAlgorithm sets digestAlgorithm, and
     * dEncryptedDigest needs all three.
     */
    public int dSignedData(byte[] signdata, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dSEQUENCE(signdata, pos);
        pos += dt.ret;

        // The version must be 1, the same value Version() writes when signing.
        pos += dVersion(signdata, pos, 1);

        pos += dDigestAlgorithms(signdata, pos);
        pos += dContentInfo(signdata, pos);
        pos += dCertificates(signdata, pos);
        pos += dSignerInfos(signdata, pos);

        return pos - inOff;
    }

    /**
     * Skips the whole digest algorithm SET, header and contents, without reading it; the hash
     * actually used is taken from the signer info.
     */
    public int dDigestAlgorithms(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dSET(in, pos);
        pos += dt.ret;
        pos += dt.len;

        return pos - inOff;
    }

    /**
     * Reads the embedded content: it checks the data-type OID, enters the [0], and copies the
     * OCTET STRING contents into mPlain. The offset moves by what dOCTETSTRING reports in ret,
     * just as the other OCTET STRING readers here do.
     */
    public int dContentInfo(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;
        int len = 0;

        dt = der.dSEQUENCE(in, pos);
        pos += dt.ret;

        int ret = der.byteCompare(in, pos, XCOid.pkcs7Data, 0, XCOid.pkcs7Data.length);
        if ( ret != 0 ) throw new XCException("contentType mismatch");
        pos += XCOid.pkcs7Data.length;

        dt = der.dCONTEXTSPECIFIC(in, pos);
        pos += dt.ret;

        dt = der.dOCTETSTRING(in, pos);
        pos += dt.ret;

        mPlain = new byte[dt.len];
        System.arraycopy(dt.dest, 0, mPlain, 0, dt.len);

        return pos - inOff;
    }

    /**
     * Expects a [0] element at this point and copies its contents into mCert, so the verifying key
     * can only come from a certificate carried inside the message.
     */
    public int dCertificates(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dCONTEXTSPECIFIC(in, pos);
        pos += dt.ret;

        mCert = new byte[dt.len];

        System.arraycopy(in, pos, mCert, 0, dt.len);
        pos += dt.len;

        return pos - inOff;
    }

    /**
     * Reads the signer info SET and then a single SignerInfo inside it. Each field reader advances
     * the offset, and the last one performs the signature check.
     */
    public int dSignerInfos(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dSET(in, pos);
        pos += dt.ret;

        dt = der.dSEQUENCE(in, pos);
        pos += dt.ret;

        pos += dVersion(in, pos, 1);
        pos += dIssuerAndSerialNumber(in, pos);
        pos += dDigestAlgorithm(in, pos);
        pos += dAuthenticatedAttr(in, pos);
        pos += dDigestEncryptionAlgorithm(in, pos);
        pos += dEncryptedDigest(in, pos);

        return pos - inOff;
    }

    /**
     * Accepts SHA1 or SHA2 algorithm identifiers only; any other identifier, HAS160 included,
     * raises an exception. The field is first set to SHA1 and changed only when the SHA2
     * comparison matches. The whole identifier SEQUENCE is then skipped.
     */
    public int dDigestAlgorithm(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        int ret = der.byteCompare(in, pos, XCOid.digestAlgorithmSha1,
                0, XCOid.digestAlgorithmSha1.length);
        digestAlgorithm = XCConst.SHA1;
        if ( ret != 0 )
        {
            ret = der.byteCompare(in, pos, XCOid.digestAlgorithmSha2, 0, XCOid.digestAlgorithmSha2.length);
            if(ret != 0)
                throw new XCException("contentType mismatch");
            digestAlgorithm = XCConst.SHA2;
        }
        dt = der.dSEQUENCE(in, pos);
        pos += dt.ret + dt.len;

        return pos - inOff;
    }

    /* authenticatedAttributes [0], kept re-tagged as SET, as they were signed */
    public int dAuthenticatedAttr(byte[] in, int inOff) throws XCException
    {
        mAuthAttr = null;
        if ( in[inOff] != XCConst.DERTYPE_CONTEXTSPECIFIC ) return 0;

        XCDerType dt = der.dCONTEXTSPECIFIC(in, inOff);
        // The copy includes the tag and length header (ret) as well as the contents (len), because
        // the signature covers the whole encoded SET.
        mAuthAttr = new byte[dt.ret + dt.len];
        System.arraycopy(in, inOff, mAuthAttr, 0, mAuthAttr.length);
        mAuthAttr[0] = XCConst.DERTYPE_SET;

        return mAuthAttr.length;
    }

    /**
     * Accepts any of three RSA-family identifiers at this position and otherwise throws. The
     * offset advances by the length of the RSA encryption identifier in every case.
     */
    public int dDigestEncryptionAlgorithm(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        int ret = der.byteCompare(in, pos, XCOid.RSAEncryption, 0, XCOid.RSAEncryption.length);
        if ( ret != 0 )
        {
            ret = der.byteCompare(in, pos, XCOid.SHA1WithRSAEncryption, 0, XCOid.SHA1WithRSAEncryption.length);
            if ( ret != 0 )
            {
                ret = der.byteCompare(in, pos, XCOid.SHA2WithRSAEncryption, 0, XCOid.SHA2WithRSAEncryption.length);
                if(ret != 0)
                    throw new XCException("contentType mismatch");
            }
        }
        pos += XCOid.RSAEncryption.length;

        return pos - inOff;
    }

    /**
     * Reads the signature, takes the RSA public key from mCert, and verifies PKCS#1 v1.5 with
     * digestAlgorithm. It returns the content length rather than the bytes consumed, and
     * dSignerInfos adds that value to its offset.
     */
    public int dEncryptedDigest(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;

        int pos = inOff;

        dt = der.dOCTETSTRING(in, pos);
        pos += dt.ret;

        mSDecrypted = new byte[dt.len];
        System.arraycopy(dt.dest, 0, mSDecrypted, 0, dt.len);

        XCX509Util x509 = new XCX509Util(mCert);
        XCPkcs1PublicKey pubKey = x509.getPkcs1PublicKey();
        byte[] signed = mPlain;
        if ( mAuthAttr != null )
        {
            // the content is held by the messageDigest attribute
            byte[] H = MessageDigest(mPlain);
            // Scans backward from the last position where the OID could fit, so i ends at the last
            // occurrence of the messageDigest OID, or at -1 when there is none.
            int i = mAuthAttr.length - XCOid.messageDigest.length;
            while ( i >= 0 && der.byteCompare(mAuthAttr, i, XCOid.messageDigest, 0, XCOid.messageDigest.length) != 0 ) i--;
            int at = i + XCOid.messageDigest.length + 4; // after SET and OCTET STRING headers
            // The check needs the OID to be present, the hash to fit inside the buffer, the OCTET
            // STRING length byte to equal the hash length, and the stored bytes to equal the
            // recomputed hash. For example, a 20-byte SHA1 hash found at i=50 with an 11-byte OID
            // gives at=65, and bytes 65 to 84 must match.
            if ( i < 0 || at + H.length > mAuthAttr.length || mAuthAttr[at - 1] != H.length
                    || der.byteCompare(mAuthAttr, at, H, 0, H.length) != 0 )
                throw new XCException("messageDigest mismatch");
            signed = mAuthAttr;
        }
        XCPkcs1 pkcs1 = new XCPkcs1();
        pkcs1.digestAlgorithm = digestAlgorithm;
        int ret = pkcs1.RsassaPkcs1V15Verify(pubKey, signed, mSDecrypted);
        if ( ret != 0 ) throw new XCException("Pkcs1V15Verify fail!");
        return mPlain.length;
    }

    /**
     * Envelopes src for the certificate's RSA key using SEED in CBC mode, wrapping the result as
     * the enveloped-data type OID plus an explicit [0] in a SEQUENCE.
     */
    public byte[] EncodeEnvelopedData(byte[] src, byte[] cert) throws XCException
    {
        byte[] contentType;
        byte[] content;
        byte[] envelopedData;
        byte[] total;

        if ( src == null ) throw new XCException("src is null");
        if ( cert == null ) throw new XCException("cert is null");

        this.symalg = XCConst.SEED128_CBC;
        contentType = XCOid.pkcs7EnvelopedData;
        envelopedData = EnvelopedData(src, cert);
        content = der.CONTEXTSPECIFIC(envelopedData, (byte)0);

        total = new byte[contentType.length + content.length];
        System.arraycopy(contentType, 0, total, 0, contentType.length);
        System.arraycopy(content, 0, total, contentType.length, content.length);

        return der.SEQUENCE(total);
    }

    /**
     * Same as the two-argument form, but with the content cipher chosen by the caller; a value
     * outside ARIA, NEAT or SEED is rejected before any key is generated.
     */
    public byte[] EncodeEnvelopedData(byte[] src, byte[] cert, int symalg) throws XCException
    {
        byte[] contentType;
        byte[] content;
        byte[] envelopedData;
        byte[] total;

        if ( src == null ) throw new XCException("src is null");
        if ( cert == null ) throw new XCException("cert is null");
        if ( ( symalg != XCConst.ARIA128_CBC ) && ( symalg != XCConst.NEAT128_CBC ) && ( symalg != XCConst.SEED128_CBC ) )
            throw new XCException(
                    "this num [" + symalg + "] is Not supported alogrithm");

        this.symalg = symalg;
        contentType = XCOid.pkcs7EnvelopedData;
        envelopedData = EnvelopedData(src, cert);
        content = der.CONTEXTSPECIFIC(envelopedData, (byte)0);

        total = new byte[contentType.length + content.length];
        System.arraycopy(contentType, 0, total, 0, contentType.length);
        System.arraycopy(content, 0, total, contentType.length, content.length);

        return der.SEQUENCE(total);
    }

    /**
     * Builds EnvelopedData with version 0. RecipientInfos must run before EncryptedContentInfo,
     * because it creates mKey, which the content encryption then uses.
     */
    public byte[] EnvelopedData(byte[] src, byte[] cert) throws XCException
    {
        byte[] version;
        byte[] recipientInfos;
        byte[] encryptedContentInfo;
        byte[] total;
        int pos = 0;
        int totLen;

        version = Version(0);
        recipientInfos = RecipientInfos(cert);
        encryptedContentInfo = EncryptedContentInfo(src);

        totLen = version.length + recipientInfos.length + encryptedContentInfo.length;
        total = new byte[totLen];

        System.arraycopy(version, 0, total, pos, version.length);
        pos += version.length;

        System.arraycopy(recipientInfos, 0, total, pos, recipientInfos.length);
        pos += recipientInfos.length;

        System.arraycopy(encryptedContentInfo, 0, total, pos, encryptedContentInfo.length);
        pos += encryptedContentInfo.length;

        return der.SEQUENCE(total);
    }

    /**
     * The SET always holds exactly one recipient, the certificate's owner.
     */
    public byte[] RecipientInfos(byte[] cert) throws XCException
    {
        return der.SET(RecipientInfo(cert));
    }

    /**
     * Builds one RecipientInfo: version 0, the issuer and serial, the RSA encryption identifier,
     * and the content key encrypted to the certificate.
     */
    public byte[] RecipientInfo(byte[] cert) throws XCException
    {
        byte[] version;
        byte[] issuerAndSerialNumber;
        byte[] keyEncryptionAlgorithm;
        byte[] encryptedKey;
        byte[] total;
        int pos = 0;
        int totLen;

        version = Version(0);
        issuerAndSerialNumber = IssuerAndSerialNumber(cert);
        keyEncryptionAlgorithm = XCOid.RSAEncryption;
        encryptedKey = EncryptedKey(cert);

        totLen = version.length + issuerAndSerialNumber.length + keyEncryptionAlgorithm.length + encryptedKey.length;
        total = new byte[totLen];

        System.arraycopy(version, 0, total, pos, version.length);
        pos += version.length;
        System.arraycopy(issuerAndSerialNumber, 0, total, pos, issuerAndSerialNumber.length);
        pos += issuerAndSerialNumber.length;
        System.arraycopy(keyEncryptionAlgorithm, 0, total, pos, keyEncryptionAlgorithm.length);
        pos += keyEncryptionAlgorithm.length;
        System.arraycopy(encryptedKey, 0, total, pos, encryptedKey.length);
        pos += encryptedKey.length;

        return der.SEQUENCE(total);
    }

    /**
     * Draws a fresh 16-byte content key, keeps it in mKey for EncryptedContent, and returns it
     * encrypted with RSAES-PKCS1-v1_5 under the certificate's public key, as an OCTET STRING.
     */
    public byte[] EncryptedKey(byte[] cert) throws XCException
    {
        XCRand r = new XCRand();

        mKey = r.getRandByte(16);

        XCX509Util x509 = new XCX509Util(cert);
        XCPkcs1PublicKey pubKey = x509.getPkcs1PublicKey();
        XCPkcs1 pkcs1 = new XCPkcs1();

        byte[] encrypted = pkcs1.RsaesPkcs1V15Encrypt(pubKey, mKey);

        return der.OCTETSTRING(encrypted);
    }

    /**
     * Builds EncryptedContentInfo. ContentEncryptionAlgorithmIdentifier is called before
     * EncryptedContent because it draws the mIv the cipher needs.
     */
    public byte[] EncryptedContentInfo(byte[] content) throws XCException
    {
        byte[] contentType;
        byte[] contentEncryptionAlgorithm;
        byte[] encryptedContent;
        byte[] total;
        int pos = 0;
        int totLen;

        contentType = XCOid.pkcs7Data;
        contentEncryptionAlgorithm = ContentEncryptionAlgorithmIdentifier();
        encryptedContent = EncryptedContent(content);

        totLen = contentType.length + contentEncryptionAlgorithm.length + encryptedContent.length;
        total = new byte[totLen];

        System.arraycopy(contentType, 0, total, pos, contentType.length);
        pos += contentType.length;
        System.arraycopy(contentEncryptionAlgorithm, 0, total, pos, contentEncryptionAlgorithm.length);
        pos += contentEncryptionAlgorithm.length;
        System.arraycopy(encryptedContent, 0, total, pos, encryptedContent.length);
        pos += encryptedContent.length;

        return der.SEQUENCE(total);
    }

    /**
     * Writes the cipher OID, chosen by symalg with SEED as the fallback, followed by a fresh
     * random 16-byte IV as an OCTET STRING, and keeps the IV in mIv.
     */
    public byte[] ContentEncryptionAlgorithmIdentifier()
    {
        byte[] oid = null;

        if (this.symalg == XCConst.SEED128_CBC)
            oid = XCOid.pbeWithSHA1AndSEED;
        else if (this.symalg == XCConst.ARIA128_CBC)
            oid = XCOid.ARIA128_CBC;
        else if (this.symalg == XCConst.NEAT128_CBC)
            oid = XCOid.NEAT128_CBC;
        else
            oid = XCOid.pbeWithSHA1AndSEED;

        XCRand r = new XCRand();

        mIv = r.getRandByte(16);
        byte[] os = der.OCTETSTRING(mIv);
        int pos = 0;
        int totLen;
        byte[] total;

        totLen = oid.length + os.length;
        total = new byte[totLen];

        System.arraycopy(oid, 0, total, pos, oid.length);
        pos += oid.length;
        System.arraycopy(os, 0, total, pos, os.length);
        pos += os.length;

        return der.SEQUENCE(total);
    }

    public byte[] EncryptedContent(byte[] content) throws XCException
    {
        // Padding always adds between 1 and 16 bytes, each holding the pad count. For example, 20
        // bytes get 12 bytes of value 12 to reach 32, and exactly 32 bytes get a full block of
        // sixteen 16s. dEncryptedContent removes the pad using the last byte.
        int padLen = 16 - ( content.length % 16 );
        byte[] src = new byte[content.length + padLen];
        System.arraycopy(content, 0, src, 0, content.length);

        for ( int i = content.length; i < src.length; i++ )
        {
            src[i] = (byte)padLen;
        }

        byte[] encryptedContent = null;
        XCCipher cipher = null;

        if ( this.symalg == XCConst.SEED128_CBC )
        {
            cipher = new XCSeed();
            encryptedContent = cipher.encryptCBC(src, mIv, mKey);
        }
        else if ( this.symalg == XCConst.ARIA128_CBC )
        {
            cipher = new XCAria(128);
            encryptedContent = cipher.encryptCBC(src, mIv, mKey);
        }
        else if ( this.symalg == XCConst.NEAT128_CBC )
        {
            cipher = new XCNeat();
            encryptedContent = cipher.encryptCBC(src, mIv, mKey);
        }
        else throw new XCException("Not supported alogrithm");

        // The ciphertext is placed in an implicit [0], which dEncryptedContent reads back.
        return der.CONTEXTSPECIFIC0(encryptedContent, (byte)0);
    }

    /**
     * Opens EnvelopedData and returns the plaintext. setPrivateKey must have been called first,
     * since dEncryptedKey needs the RSA key to recover mKey.
     */
    public byte[] dEncodeEnvelopedData(byte[] envelopedData) throws XCException
    {
        XCDerType dt = null;
        int pos = 0;

        dt = der.dSEQUENCE(envelopedData, pos);
        pos += dt.ret;

        pos += dContentType(envelopedData, pos);
        dt = der.dCONTEXTSPECIFIC(envelopedData, pos);
        if ( dt.spec != 0 ) throw new XCException("Tag is not constructed type");

        pos += dt.ret;
        pos += dEnvelopedData(envelopedData, pos);

        return mDecrypted;
    }

    public int dContentType(byte[] contentType, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        int ret = der.byteCompare(contentType, pos,
                XCOid.pkcs7EnvelopedData, 0, XCOid.pkcs7EnvelopedData.length);
        if ( ret != 0) throw new XCException("Content type is not match");
        pos += XCOid.pkcs7EnvelopedData.length;

        return pos - inOff;
    }

    /**
     * Parses the version (which must be 0), then the recipient, which recovers mKey, then the
     * encrypted content, which uses mKey. The order is required.
     */
    public int dEnvelopedData(byte[] envelopedData, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dSEQUENCE(envelopedData, pos);
        pos += dt.ret;

        pos += dVersion(envelopedData, pos, 0);
        pos += dRecipientInfos(envelopedData, pos);
        pos += dEncryptedContentInfo(envelopedData, pos);

        return pos - inOff;
    }

    /**
     * Reads an INTEGER and throws unless its value equals ver.
     */
    public int dVersion(byte[] in, int inOff, int ver) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dINTEGER(in, pos);
        if ( dt.num != ver ) throw new XCException("Invalid version");
        pos += dt.ret;
        return pos - inOff;
    }

    /**
     * Reads and skips an INTEGER of any value.
     */
    public int dVersion(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dINTEGER(in, pos);
        pos += dt.ret;
        return pos - inOff;
    }

    /**
     * Reads the SET header and then only one RecipientInfo, matching the single recipient that
     * RecipientInfos writes.
     */
    public int dRecipientInfos(byte[] recipientInfos, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dSET(recipientInfos, pos);
        pos += dt.ret;
        pos += dRecipientInfo(recipientInfos, pos);
        return pos - inOff;
    }

    public int dRecipientInfo(byte[] recipientInfo, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dSEQUENCE(recipientInfo, pos);
        pos += dt.ret;
        pos += dVersion(recipientInfo, pos, 0);

        pos += dIssuerAndSerialNumber(recipientInfo, pos);

        // Only the RSA encryption identifier is accepted as the key encryption algorithm.
        int ret = der.byteCompare(recipientInfo, pos,
                XCOid.RSAEncryption, 0, XCOid.RSAEncryption.length);
        if ( ret != 0 ) throw new XCException("Invalid KeyEncryptionAlgorithm");
        pos += XCOid.RSAEncryption.length;

        pos += dEncryptedKey(recipientInfo, pos);

        return pos - inOff;
    }

    /**
     * Skips the whole issuer and serial SEQUENCE, header and contents, without comparing it to any
     * certificate.
     */
    public int dIssuerAndSerialNumber(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dSEQUENCE(in, pos);
        pos += dt.ret;

        byte[] tmp = new byte[dt.len];
        System.arraycopy(in, pos, tmp, 0, dt.len);
        pos += dt.len;

        return pos - inOff;
    }

    /**
     * Decrypts the OCTET STRING contents with the key from setPrivateKey and stores the result as
     * mKey, which dEncryptedContent then uses.
     */
    public int dEncryptedKey(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dOCTETSTRING(in, pos);
        pos += dt.ret;

        if ( mPrivateKey == null ) throw new XCException("mPrivateKey is null");
        XCPkcs1 pkcs1 = new XCPkcs1();
        mKey = pkcs1.RsaesPkcs1V15Decrypt(mPrivateKey, dt.dest);

        return pos - inOff;
    }

    public int dEncryptedContentInfo(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dSEQUENCE(in, pos);
        pos += dt.ret;

        int ret = der.byteCompare(in, pos, XCOid.pkcs7Data, 0, XCOid.pkcs7Data.length);
        if ( ret != 0 ) throw new XCException("contentType mismatch");
        pos += XCOid.pkcs7Data.length;

        pos += dContentEncryptionAlgorithmIdentifier(in, pos);
        pos += dEncryptedContent(in, pos);

        return pos - inOff;
    }

    /**
     * Sets symalg from whichever of the three cipher OIDs appears, throws for any other OID, and
     * then reads the following OCTET STRING into mIv.
     */
    public int dContentEncryptionAlgorithmIdentifier(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dSEQUENCE(in, pos);
        pos += dt.ret;

        if ( der.byteCompare(in, pos, XCOid.pbeWithSHA1AndSEED, 0,
                XCOid.pbeWithSHA1AndSEED.length) == 0 )
        {
            this.symalg = XCConst.SEED128_CBC;
            pos += XCOid.pbeWithSHA1AndSEED.length;
        }
        else if ( der.byteCompare(in, pos, XCOid.ARIA128_CBC, 0,
                XCOid.ARIA128_CBC.length) == 0 )
        {
            this.symalg = XCConst.ARIA128_CBC;
            pos += XCOid.ARIA128_CBC.length;
        }
        else if ( der.byteCompare(in, pos, XCOid.NEAT128_CBC, 0,
                XCOid.NEAT128_CBC.length) == 0 )
        {
            this.symalg = XCConst.NEAT128_CBC;
            pos += XCOid.NEAT128_CBC.length;
        }
        else
        {
            throw new XCException("Not supported alogrithm");
        }

        dt = der.dOCTETSTRING(in, pos);
        pos += dt.ret;

        mIv = new byte[dt.len];
        System.arraycopy(dt.dest, 0, mIv, 0, dt.len);

        return pos - inOff;
    }

    /**
     * Decrypts the [0] contents with the cipher chosen by symalg, using mKey and mIv from the
     * earlier steps, then removes the padding counted by the last byte.
     */
    public int dEncryptedContent(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dCONTEXTSPECIFIC(in, pos);
        pos += dt.ret;

        byte[] cipher = new byte[dt.len];
        System.arraycopy(in, pos, cipher, 0, dt.len);

        XCCipher decipher = null;
        byte[] decrypted = null;

        if ( this.symalg == XCConst.SEED128_CBC )
        {
            decipher = new XCSeed();
            decrypted = decipher.decryptCBC(cipher, mIv, mKey);
        }
        else if ( this.symalg == XCConst.ARIA128_CBC )
        {
            decipher = new XCAria(128);
            decrypted = decipher.decryptCBC(cipher, mIv, mKey);
        }
        else if ( this.symalg == XCConst.NEAT128_CBC )
        {
            decipher = new XCNeat();
            decrypted = decipher.decryptCBC(cipher, mIv, mKey);
        }
        else throw new XCException("Not supported alogrithm");

        // The last byte gives the pad length; a value above 16 is rejected. For example, 32
        // decrypted bytes ending in 12 leave 20 bytes of plaintext.
        int padLen = (decrypted[decrypted.length - 1] & 0xff);
        if ( padLen > 16 ) throw new XCException("Invalid padding length : len = " + padLen);

        mDecrypted = new byte[decrypted.length - padLen];
        System.arraycopy(decrypted, 0, mDecrypted, 0, decrypted.length - padLen);

        return pos - inOff;
    }

    public byte[] Version()
    {
        return Version(1);
    }

    /**
     * Encodes a small version as INTEGER tag, length 1 and the value in one byte; for example,
     * Version(0) and Version() give a 3-byte INTEGER holding 0 or 1.
     */
    public byte[] Version(int ver)
    {
        byte[] version = new byte[3];
        version[0] = XCConst.DERTYPE_INTEGER;
        version[1] = 0x01;
        version[2] = (byte) ver;
        return version;
    }

    /**
     * Returns the INTEGER value at inOff without reporting how many bytes were read.
     */
    public int getVersion(byte[] in, int inOff) throws XCException
    {
        XCDerType dt = null;
        int pos = inOff;

        dt = der.dINTEGER(in, pos);
        return dt.num;
    }

    /**
     * Concatenates the certificate's issuer DER and serial number DER and wraps them in a
     * SEQUENCE; both SignerInfo and RecipientInfo use it.
     */
    public byte[] IssuerAndSerialNumber(byte[] cert) throws XCException
    {
        XCX509Util x509 = new XCX509Util(cert);
        byte[] issuer = x509.getIssuerDer();
        byte[] serial = x509.getSerialNumberDer();
        byte[] total = new byte[issuer.length + serial.length];
        System.arraycopy(issuer, 0, total, 0, issuer.length);
        System.arraycopy(serial, 0, total, issuer.length, serial.length);
        return der.SEQUENCE(total);
    }

    public void AddCert()
    {
        mCertFlag = 1;
    }

    public void OmitCert()
    {
        mCertFlag = 0;
    }

    /**
     * Throws unless an earlier password-based signing on an RSA or fallback certificate has stored
     * the key info.
     */
    public XCPrivateKeyInfo GetPrivateKeyInfo() throws XCException
    {
        if ( mInfo == null ) throw new XCException("XCPrivateKeyInfo is null");

        return mInfo;
    }
}
