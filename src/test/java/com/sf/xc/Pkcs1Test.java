/*
 * Runs XCPkcs1 encryption and signing with both test key sizes and checks them against the JCA.
 * JCA-encrypted data must decrypt with XCPkcs1, and XCPkcs1 signatures must verify with a JCA
 * Signature. XCPkcs1Ex is checked with a SHA-256 signature.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;
import javax.crypto.Cipher;
import org.junit.Test;

/** J4: RSA PKCS#1 v1.5 and OAEP with the 1024- and 2048-bit test keys. */
public class Pkcs1Test {
	/**
	 * Parses a DER certificate with the JDK's X.509 factory to get a JCA public key.
	 */
	static X509Certificate jca(byte[] cert) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
	}

	@Test
	public void encryptDecryptBothSizes() throws Exception {
		byte[] m = "a 16 byte secret".getBytes();
		for (String dir : new String[] { "server1024", "user2048" }) {
			XCPkcs1PublicKey pub = new XCX509Util(TestData.cert(dir)).getPkcs1PublicKey();
			XCPkcs1PrivateKey pri = new XCPkcs1PrivateKey(TestData.pureKey(dir));
			XCPkcs1 p1 = new XCPkcs1();

			byte[] c = p1.RsaesPkcs1V15Encrypt(pub, m);
			assertArrayEquals(m, p1.RsaesPkcs1V15Decrypt(pri, c));
			// a standard PKCS#1 v1.5 decryptor reads it too
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, jca(TestData.cert(dir)).getPublicKey());
			assertArrayEquals(m, p1.RsaesPkcs1V15Decrypt(pri, rsa.doFinal(m)));

			assertArrayEquals(m, p1.RsaesOaepDecrypt(pri, p1.RsaesOaepEncrypt(pub, m)));
		}
	}

	@Test
	public void signVerifyBothSizes() throws Exception {
		byte[] m = "message to sign".getBytes();
		for (String dir : new String[] { "server1024", "user2048" }) {
			XCPkcs1PublicKey pub = new XCX509Util(TestData.cert(dir)).getPkcs1PublicKey();
			XCPkcs1 p1 = new XCPkcs1();
			byte[] s = p1.RsassaPkcs1V15Sign(new XCPkcs1PrivateKey(TestData.pureKey(dir)), m);
			// Verify returns 0 on success and a nonzero code otherwise, shown here with a
			// one-letter change to the message.
			assertEquals(0, p1.RsassaPkcs1V15Verify(pub, m, s));
			assertNotEquals(0, p1.RsassaPkcs1V15Verify(pub, "message to sigN".getBytes(), s));
			Signature v = Signature.getInstance("SHA1withRSA");
			v.initVerify(jca(TestData.cert(dir)).getPublicKey());
			v.update(m);
			// SHA1withRSA accepts the signature, so the default signature uses SHA-1.
			assertTrue(v.verify(s));
		}
	}

	@Test
	public void signMessageSha256() throws Exception {
		byte[] m = "message to sign".getBytes();
		byte[] cert = TestData.cert("user2048");
		XCPkcs1Ex ex = new XCPkcs1Ex();
		// Algorithm code 4 produces a SHA-256 signature, returned as Base64.
		byte[] s = XCBase64.decode(ex.signMessage(4, TestData.pureKey("user2048"), cert, m));

		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(jca(cert).getPublicKey());
		v.update(m);
		assertTrue(v.verify(s));

		XCPkcs1PublicKey pub = new XCX509Util(cert).getPkcs1PublicKey();
		assertEquals(0, ex.verifyResult(4, pub, m, s));
		// The same signature fails under code 1, so the code must match the one used for signing.
		assertNotEquals(0, ex.verifyResult(1, pub, m, s));
		// One flipped bit in the signature must also fail.
		s[10] ^= 1;
		assertNotEquals(0, ex.verifyResult(4, pub, m, s));
	}
}
