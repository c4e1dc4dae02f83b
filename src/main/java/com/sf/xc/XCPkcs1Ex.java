/*
 * Wraps PKCS #1 v1.5 signing and verification so that an integer alg chooses the digest: 4 selects
 * XCConst.SHA2, and any other value selects SHA-1. Each call sets digestAlgorithm on this
 * instance, and the choice stays there after the call.
 */
package com.sf.xc;

public class XCPkcs1Ex extends XCPkcs1 {

    public byte[] signMessage(int alg, byte[] key, byte[] cert,
            byte[] plain) throws XCException {
        if (alg == 4) {
            digestAlgorithm = XCConst.SHA2;
        } else {
            digestAlgorithm = 0;
        }

        // Parses key as a DER RSAPrivateKey, signs plain, and returns the signature
        // Base64-encoded.
        XCPkcs1PrivateKey K = new XCPkcs1PrivateKey(key);

        byte[] signature = RsassaPkcs1V15Sign(K, plain);
        return XCBase64.encode(signature);
    }

    public int verifyResult(int alg, XCPkcs1PublicKey pubKey, byte[] message,
            byte[] signatureValue) throws XCException {
        if (alg == 4) {
            digestAlgorithm = XCConst.SHA2;
        } else {
            digestAlgorithm = 0;
        }

        // Verification runs on a new XCPkcs1 that is given the same digest choice.
        XCPkcs1 pkcs1 = new XCPkcs1();
        pkcs1.digestAlgorithm = digestAlgorithm;
        int result = pkcs1.RsassaPkcs1V15Verify(pubKey, message, signatureValue);

        return result;
    }
}
