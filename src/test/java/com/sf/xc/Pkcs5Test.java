/*
 * Round-trips PBES1 and PBES2 and checks that a wrong password does not give the message back. It
 * also compares PBKDF2 and PBKDF1 with fixed outputs and with a JDK SHA-1 computation.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;

/** J5: password-based encryption and key derivation. */
public class Pkcs5Test {
	static final byte[] P = "password".getBytes(), S = "saltsalt".getBytes();

	@Test
	public void pbes1RoundTrip() throws Exception {
		byte[] m = "private key info, any length".getBytes();
		byte[] c = new XCPkcs5().Pbes1Encrypt(m, P, S, 1024);
		// The 28-byte message comes out as 32 bytes, padded to the next multiple of 16.
		assertEquals(32, c.length);
		assertArrayEquals(m, new XCPkcs5().Pbes1Decrypt(c, P, S, 1024));
		byte[] wrong = new XCPkcs5().Pbes1Decrypt(c, "passwore".getBytes(), S, 1024);
		// A wrong password must not give the message back.
		assertFalse(Arrays.equals(m, wrong));
	}

	@Test
	public void pbes2RoundTrip() throws Exception {
		byte[] iv = TestData.hex("00112233445566778899aabbccddeeff");
		byte[] m = "0 starts with no SEQUENCE".getBytes();
		// Starting with 0x30 makes the plaintext begin like a DER SEQUENCE.
		m[0] = 0x30;
		byte[] c = new XCPkcs5(iv).Pbes2Encrypt(m, P, S, 2048);
		assertArrayEquals(m, new XCPkcs5(iv).Pbes2Decrypt(c, P, S, 2048));
		// PBES2 returns null for a wrong password.
		assertNull(new XCPkcs5(iv).Pbes2Decrypt(c, "passwore".getBytes(), S, 2048));
	}

	@Test
	public void keyDerivation() throws Exception {
		// RFC 6070
		XCPkcs5 p5 = new XCPkcs5();
		assertEquals("0c60c80f961f0e71f3a9b524af6012062fe037a6", XCHex.encodeLower(p5.PBKDF2(P, "salt".getBytes(), 1, 20)));
		assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", XCHex.encodeLower(p5.PBKDF2(P, "salt".getBytes(), 2, 20)));
		assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
				XCHex.encodeLower(p5.PBKDF2("passwordPASSWORDpassword".getBytes(), "saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes(), 4096, 25)));

		// PBKDF1: SHA-1 applied c times to P || S
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(P);
		// digest() resets between calls, so t is SHA-1 applied three times, starting from P || S.
		byte[] t = sha1.digest(sha1.digest(sha1.digest(S)));
		assertArrayEquals(Arrays.copyOf(t, 16), p5.PBKDF1(P, S, 3, 16));
		// the IV of pbeWithSHA1AndSEED1 is SHA-1 of the last four bytes of T
		assertArrayEquals(Arrays.copyOf(sha1.digest(Arrays.copyOfRange(t, 16, 20)), 16), p5.mIv);
	}
}
