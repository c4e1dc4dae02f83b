/*
 * Signs and opens PKCS#7 messages with the test folders. The results are checked both through
 * XCPkcs7Util and by walking the DER with Bouncy Castle. The KCDSA test recomputes verification
 * with BigInteger, and the identity test rebuilds the byte layout of signIdv and simpleIdv.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.junit.Test;

/** J9, J10, J11: PKCS#7 SignedData and EnvelopedData, identity verification messages. */
public class Pkcs7Test {
	static final byte[] MSG = "전자서명 원문".getBytes();
	static final String RES = TestData.RES, PWD = TestData.PWD;

	static boolean contains(byte[] in, byte[] part) {
		return indexOf(in, part) >= 0;
	}

	@Test
	public void signAndVerifyRsa() throws Exception {
		XCPkcs7Util u = new XCPkcs7Util();
		// Each folder is paired with the digest OID its SignedData must contain: SHA-1 for the
		// 1024-bit key and SHA-256 for the 2048-bit key.
		String[][] sizes = { { "server1024", "sha1" }, { "user2048", "sha2" } };
		for (String[] s : sizes) {
			String dir = RES + s[0];
			byte[] sd = u.sign(MSG, dir, PWD);
			assertTrue(contains(sd, s[1].equals("sha2") ? XCOid.digestAlgorithmSha2 : XCOid.digestAlgorithmSha1));
			// Signing from bytes, from a folder and from file paths must all verify back to MSG.
			assertArrayEquals(MSG, u.signVerify(XCBase64.decode(u.signB64(MSG, TestData.cert(s[0]), TestData.p8(s[0]), PWD))));
			assertArrayEquals(MSG, new XCPkcs7Util().signVerify(sd));
			assertArrayEquals(MSG, u.signVerify(XCHex.decode(u.signHex(MSG, dir + "/signCert.der", dir + "/signPri.key", PWD))));

			// 40 bytes before the end falls inside the signature, and flipping it must be refused.
			// Restoring it keeps the content tamper test separate.
			int at = sd.length - 40; // in the signature
			sd[at] ^= 1;
			assertRefused(sd);
			sd[at] ^= 1;
			int body = indexOf(sd, MSG);
			// Flipping a content byte while the signature stays intact must also be refused.
			sd[body] ^= 1; // in the content
			assertRefused(sd);
		}
		try {
			u.sign(MSG, RES + "user2048", "wrong");
			fail();
		} catch (XCException e) {
			assertEquals("Password is wrong", e.getMessage());
		}
	}

	static int indexOf(byte[] in, byte[] part) {
		for (int i = 0; i + part.length <= in.length; i++) {
			if (new XCDer().byteCompare(in, i, part, 0, part.length) == 0) return i;
		}
		return -1;
	}

	static void assertRefused(byte[] sd) {
		try {
			new XCPkcs7Util().signVerify(sd);
			fail();
		} catch (XCException e) {
		}
	}

	@Test
	public void signKcdsa() throws Exception {
		XCX509 cert = new XCX509(TestData.cert("kcdsa"));
		// The domain parameters and the public value y come from the certificate, and x comes from
		// decrypting the private key with the password.
		BigInteger p = new BigInteger(1, cert.pubP), q = new BigInteger(1, cert.pubQ), g = new BigInteger(1, cert.pubG);
		BigInteger y = ASN1Integer.getInstance(cert.subjectPublicKey).getValue();
		BigInteger x = new com.sf.asymmetric.XCKCDSAPrivateKey(new XCPkcs8Util().GetDecryptedPrivateKeyKC(TestData.p8("kcdsa"), PWD)).getX();
		int topNonces = 0;
		for (int n = 0; n < 24; n++) { // W, Z and s are of any size, and the nonce reaches q's top bit
			byte[] sd = new XCPkcs7Util().sign(MSG, RES + "kcdsa", PWD);
			// ContentInfo's [0] content holds SignedData, whose fifth element is the signerInfos
			// set.
			ASN1Sequence signedData = ASN1Sequence.getInstance(((ASN1TaggedObject) ASN1Sequence.getInstance(sd).getObjectAt(1)).getBaseObject());
			ASN1Sequence signer = ASN1Sequence.getInstance(ASN1Set.getInstance(signedData.getObjectAt(4)).getObjectAt(0));
			assertEquals(ASN1Primitive.fromByteArray(XCOid.digestAlgorithmHAS160), signer.getObjectAt(2));
			assertEquals(ASN1Primitive.fromByteArray(XCOid.HAS160WithKCDSA), signer.getObjectAt(4));
			// Element 3 is the [0]-tagged attributes. With the tag byte replaced by 0x31, they
			// must contain the HAS-160 digest of MSG.
			byte[] attrs = signer.getObjectAt(3).toASN1Primitive().getEncoded();
			attrs[0] = 0x31; // signed as SET
			assertTrue(contains(attrs, new XCHas160().digest(MSG)));
			// The signature octets wrap a SEQUENCE of r as a BIT STRING and s as an INTEGER.
			ASN1Sequence rs = ASN1Sequence.getInstance(ASN1OctetString.getInstance(signer.getObjectAt(5)).getOctets());
			byte[] r = DERBitString.getInstance(rs.getObjectAt(0)).getBytes();
			BigInteger s = ASN1Integer.getInstance(rs.getObjectAt(1)).getValue();

			// y^s * g^e mod p = W, r = HAS160(W), e = (r xor HAS160(Z || attributes)) mod q, Z = y mod 2^512,
			// W and Z as octet strings of p's length and of 64 bytes
			byte[] z = octets(y.mod(BigInteger.ONE.shiftLeft(512)), 64);
			BigInteger e = new BigInteger(1, r).xor(new BigInteger(1, new XCHas160().digest(Pkcs8Test.cat(z, attrs)))).mod(q);
			BigInteger w = y.modPow(s, p).multiply(g.modPow(e, p)).mod(p);
			// W is encoded as 128 bytes before hashing and must hash back to r.
			assertArrayEquals(r, new XCHas160().digest(octets(w, 128)));
			// s = x(k - e) mod q
			if (s.multiply(x.modInverse(q)).add(e).mod(q).bitLength() == q.bitLength()) topNonces++;
		}
		// k is recovered as s/x + e mod q, and at least one of the 24 nonces must have q's full
		// bit length.
		assertTrue(topNonces > 0);
	}

	/**
	 * Left-pads with zeros, or keeps only the last len bytes, to give exactly len bytes: a
	 * 129-byte array with a sign byte keeps its last 128.
	 */
	static byte[] octets(BigInteger v, int len) {
		byte[] b = v.toByteArray(), o = new byte[len];
		int n = Math.min(b.length, len);
		System.arraycopy(b, b.length - n, o, len - n, n);
		return o;
	}

	@Test
	public void encodeWithPureKeyNamesTheSignersDigest() throws Exception {
		// With TestData.pureKey bytes, the digest listed in SignedData must be SHA-256, the one
		// the 2048-bit signer uses.
		byte[] sd = new XCPkcs7().EncodeSingedData(MSG, TestData.cert("user2048"), TestData.pureKey("user2048"));
		ASN1Sequence signedData = ASN1Sequence.getInstance(((ASN1TaggedObject) ASN1Sequence.getInstance(sd).getObjectAt(1)).getBaseObject());
		assertEquals(ASN1Primitive.fromByteArray(XCOid.digestAlgorithmSha2), ASN1Set.getInstance(signedData.getObjectAt(1)).getObjectAt(0));
		assertArrayEquals(MSG, new XCPkcs7Util().signVerify(sd));
	}

	@Test
	public void envelopeAndOpen() throws Exception {
		String dir = RES + "server1024";
		byte[] cert = TestData.cert("server1024");
		// Three ways to load the recipient key: a folder, separate file paths, and a certificate
		// with TestData.pureKey bytes.
		XCPkcs7Util[] openers = { new XCPkcs7Util(dir, PWD), new XCPkcs7Util(dir + "/signCert.der", dir + "/signPri.key", PWD),
				new XCPkcs7Util(cert, TestData.pureKey("server1024")) };
		XCPkcs7Util u = new XCPkcs7Util();
		// Envelopes are made with the default cipher, ARIA, NEAT, SEED through Base64, and the
		// default through hex.
		byte[][] envs = { u.envelope(MSG, cert), u.envelope(MSG, cert, XCConst.ARIA128_CBC), u.envelope(MSG, dir + "/signCert.der", XCConst.NEAT128_CBC),
				XCBase64.decode(u.envelopeB64(MSG, cert, XCConst.SEED128_CBC)), XCHex.decode(u.envelopeHex(MSG, cert)) };
		assertTrue(contains(envs[0], XCOid.pbeWithSHA1AndSEED));
		assertTrue(contains(envs[1], XCOid.ARIA128_CBC));
		assertTrue(contains(envs[2], XCOid.NEAT128_CBC));
		for (XCPkcs7Util opener : openers) {
			for (byte[] env : envs) {
				assertArrayEquals(MSG, opener.envelopeVerify(env));
			}
			assertArrayEquals(MSG, opener.envelopeHexVerify(u.envelopeHex(MSG, cert, XCConst.ARIA128_CBC)));
		}
		try {
			u.envelope(MSG, cert, 0x05);
			fail();
		} catch (XCException e) {
		}
		try {
			// The key is decrypted in the constructor, so a wrong password fails there.
			new XCPkcs7Util(dir, "wrong");
			fail();
		} catch (XCException e) {
			assertEquals("Password is wrong", e.getMessage());
		}
	}

	@Test
	public void identityMessages() throws Exception {
		String dir = RES + "user2048";
		byte[] vid = new XCX509Util(TestData.cert("user2048")).getVidMsg();
		XCPkcs8Util p8 = new XCPkcs8Util();
		p8.GetDecryptedPrivateKey(TestData.p8("user2048"), PWD);
		byte[] random = p8.GetPrivateKeyInfo().getRandom();
		// Expected identity message: length byte 20 and getVidMsg's 20 bytes, then length byte 20
		// and the key's random value, then a zero length byte when no identity number is given.
		byte[] idv = Pkcs8Test.cat(Pkcs8Test.cat(new byte[] { 20 }, vid), Pkcs8Test.cat(new byte[] { 20 }, random));
		idv = Pkcs8Test.cat(idv, new byte[] { 0 });

		byte[] m = new XCPkcs7Util().signIdv(MSG, dir, PWD);
		// signIdv layout: a 1 byte, the SignedData's two-byte big-endian length, the SignedData,
		// the identity message's two-byte length, then the message itself.
		assertEquals(1, m[0]);
		int sLen = (m[1] & 0xff) << 8 | (m[2] & 0xff);
		assertArrayEquals(MSG, new XCPkcs7Util().signVerify(java.util.Arrays.copyOfRange(m, 3, 3 + sLen)));
		assertEquals(idv.length, (m[3 + sLen] & 0xff) << 8 | (m[4 + sLen] & 0xff));
		assertArrayEquals(idv, java.util.Arrays.copyOfRange(m, 5 + sLen, m.length));

		assertArrayEquals(idv, new XCPkcs7Util().simpleIdv(dir, PWD));
		try {
			new XCPkcs7Util().simpleIdv(dir, "wrong");
			fail();
		} catch (XCException e) {
		}
		byte[] withIdn = new XCIdv().getIdvMsg(TestData.cert("user2048"), p8.GetPrivateKeyInfo(), "8001011234567");
		// With a 13-digit number the last length byte becomes 13, and the number's 13 bytes
		// follow.
		assertEquals(13, withIdn[idv.length - 1]);
		assertEquals(idv.length + 13, withIdn.length);
	}
}
