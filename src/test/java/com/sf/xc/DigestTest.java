/*
 * Checks the digests against fixed expected values, both in one call and in pieces, and checks
 * that doFinal and digest leave each instance reusable.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import org.junit.Test;

/** J2: HAS-160, SHA-1, SHA-256 and HMAC-SHA1 known answers. */
public class DigestTest {
	/**
	 * Hashes the string's default-charset bytes and returns lower-case hex.
	 */
	static String has160(String m) {
		return XCHex.encodeLower(new XCHas160().digest(m.getBytes()));
	}

	@Test
	public void has160KnownAnswers() {
		assertEquals("307964ef34151d37c8047adec7ab50f4ff89762d", has160(""));
		assertEquals("4872bcbc4cd0f0a9dc7c2f7045e5b43b6c830db8", has160("a"));
		assertEquals("975e810488cf2a3d49838478124afce4b1c78804", has160("abc"));
		assertEquals("2338dbc8638d31225f73086246ba529f96710bc6", has160("message digest"));
		assertEquals("596185c9ab6703d0d0dbb98702bc0f5729cd1d3c", has160("abcdefghijklmnopqrstuvwxyz"));
	}

	@Test
	public void has160OverBlocksInPieces() {
		byte[] m = "12345678901234567890123456789012345678901234567890123456789012345678901234567890".getBytes();
		XCHas160 h = new XCHas160();
		// 7 + 60 + 13 = 80 bytes. The second call crosses the 64-byte boundary, so one block is
		// compressed mid-update and 16 bytes stay buffered for doFinal.
		h.update(m, 0, 7);
		h.update(m, 7, 60);
		h.update(m, 67, 13);
		byte[] out = new byte[20];
		// With 16 bytes buffered the pad is 48 bytes, so padding fits in one block.
		h.doFinal(out, 0);
		assertEquals("07f05c8c0773c55ca3a5a695ce6aca4c438911b5", XCHex.encodeLower(out));
		// doFinal leaves the instance ready for a new message
		h.update("abc".getBytes(), 0, 3);
		h.doFinal(out, 0);
		assertEquals("975e810488cf2a3d49838478124afce4b1c78804", XCHex.encodeLower(out));
	}

	@Test
	public void shaAndHmacKnownAnswers() {
		byte[] abc = "abc".getBytes();
		XCSha1 sha1 = new XCSha1();
		sha1.update(abc, 0, 3);
		byte[] h1 = new byte[20];
		sha1.doFinal(h1, 0);
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", XCHex.encodeLower(h1));
		// digest hashes just its argument, again and again on one instance
		sha1.update(abc, 0, 3);
		// The pending abc fed by update is discarded, because digest resets first.
		assertArrayEquals(h1, sha1.digest(abc));
		assertArrayEquals(h1, sha1.digest(abc));

		XCSha2 sha2 = new XCSha2();
		sha2.update(abc, 0, 3);
		byte[] h2 = new byte[32];
		sha2.doFinal(h2, 0);
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", XCHex.encodeLower(h2));

		// RFC 2202 test cases 1 and 2
		XCHmacSha mac = new XCHmacSha(TestData.hex("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b"));
		// HMAC input may arrive in several update calls, as the second case shows.
		mac.update("Hi There".getBytes());
		assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", XCHex.encodeLower(mac.doFinal()));
		mac = new XCHmacSha("Jefe".getBytes());
		mac.update("what do ya want ".getBytes());
		mac.update("for nothing?".getBytes());
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", XCHex.encodeLower(mac.doFinal()));
	}
}
