/*
 * Drives an XCClient and an XCServer through the key exchange and encrypted records, then checks
 * that replayed or altered records are refused with specific messages. The end-to-end test opens
 * XCE2E envelopes with the server folder's key and answers with a record that the XCE2E instance
 * must decrypt.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import org.junit.Test;

/** J12: the secure channel, J13: end-to-end encryption, with the 1024-bit server folder. */
public class ChannelTest {
	static final String DIR = TestData.RES + "server1024";

	static XCServer server() throws Exception {
		XCServer.initFlag = false; // certificate and key are static: load this folder's
		return new XCServer(DIR, TestData.PWD);
	}

	/**
	 * Passes only when decrypt throws XCException with exactly the given message.
	 */
	static void assertRefused(XCServer server, byte[] record, String why) throws Exception {
		try {
			server.decrypt(record);
			fail();
		} catch (XCException e) {
			assertEquals(why, e.getMessage());
		}
	}

	@Test
	public void clientWithoutCertificate() throws Exception {
		XCServer server = server();
		XCClient client = new XCClient();
		// On a fresh server a full round ends with -100, and repeating it ends with 1.
		assertEquals(-100, client.keyFinal(server.keyFinal(client.keyInit())));
		assertEquals(1, client.keyFinal(server.keyFinal(client.keyInit())));

		byte[] m = "from the client".getBytes();
		byte[] r1 = client.encrypt(m), r2 = client.encrypt(m);
		assertArrayEquals(m, server.decrypt(r1));
		// Feeding the same record a second time must fail.
		assertRefused(server, r1, "Replay dectection");
		// Flipping one bit 30 bytes from the end must break the MAC. Flipping it back gives a
		// record the server still accepts, so the refused attempt did not use it up.
		r2[r2.length - 30] ^= 1;
		assertRefused(server, r2, "Bad mac");
		r2[r2.length - 30] ^= 1;
		assertArrayEquals(m, server.decrypt(r2));

		byte[] a = "from the server, longer than one block".getBytes();
		assertArrayEquals(a, client.decrypt(server.encrypt(a)));
		// The B64 variants round-trip in both directions too.
		assertArrayEquals(m, server.decryptB64(client.encryptB64(m)));
		assertArrayEquals(a, client.decryptB64(server.encryptB64(a)));
	}

	@Test
	public void clientWithCertificateB64() throws Exception {
		XCServer server = server();
		XCClient client = new XCClient(TestData.cert("server1024"));
		assertEquals(1, client.keyFinal(server.keyFinalB64(new String(XCBase64.encode(client.keyInit())))));
		byte[] m = "hello".getBytes();
		assertArrayEquals(m, client.decrypt(server.encrypt(server.decrypt(client.encrypt(m)))));
	}

	@Test
	public void secretAndKeySize() throws Exception {
		// EncryptedSecret must decrypt under the server key to a 48-byte secret.
		byte[] c = server().EncryptedSecret(); // on a fresh server
		assertEquals(48, new XCPkcs1().RsaesPkcs1V15Decrypt(new XCPkcs1PrivateKey(TestData.pureKey("server1024")), c).length);
		try {
			new XCClient(TestData.cert("user2048")).keyInit(); // a 256-byte secret has no one-byte length
			fail();
		} catch (XCException e) {
		}
	}

	@Test
	public void endToEnd() throws Exception {
		byte[] data = "request to the server".getBytes(), answer = "answer to the client".getBytes();
		XCE2E e2e = new XCE2E(DIR + "/signCert.der");
		String env = e2e.encrypt(data);

		byte[] opened = new XCPkcs7Util(DIR, TestData.PWD).envelopeVerify(XCBase64.decode(env));
		// The opened plaintext is laid out as the session id (20 bytes), the IV (16), the key
		// (16), then the data from offset 52.
		assertArrayEquals(e2e.mSid, java.util.Arrays.copyOf(opened, 20));
		assertArrayEquals(data, java.util.Arrays.copyOfRange(opened, 52, opened.length));
		byte[] iv = java.util.Arrays.copyOfRange(opened, 20, 36), key = java.util.Arrays.copyOfRange(opened, 36, 52);
		// The reply is a client record under that IV and key, Base64-encoded, which is the form
		// XCE2E.decrypt is given here.
		byte[] reply = XCBase64.encode(new XCClient().encrypt(answer, iv, key));
		assertArrayEquals(answer, e2e.decrypt(reply));

		byte[] sid = new byte[20];
		sid[0] = 7;
		XCE2E withSid = new XCE2E(TestData.cert("server1024"));
		opened = new XCPkcs7Util(DIR, TestData.PWD).envelopeVerify(XCBase64.decode(withSid.encrypt(data, sid)));
		assertArrayEquals(sid, java.util.Arrays.copyOf(opened, 20));
		try {
			// A 19-byte session id is refused with this message.
			withSid.encrypt(data, new byte[19]);
			fail();
		} catch (XCException e) {
			assertEquals("Invalid session id length", e.getMessage());
		}
	}
}
