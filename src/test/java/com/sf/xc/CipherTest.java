/*
 * Checks each XCCipher against known answers, CBC chaining and round trips, and checks XCClient's
 * padded SEED at lengths around one block.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

/** J1: SEED, ARIA and NEAT in CBC, and XCClient's padded SEED. */
public class CipherTest {
	static final byte[] IV = TestData.hex("0f0e0d0c0b0a09080706050403020100");
	static final byte[] KEY = TestData.hex("000102030405060708090a0b0c0d0e0f");

	@Test
	public void knownAnswers() throws Exception {
		byte[] p = TestData.hex("000102030405060708090a0b0c0d0e0f");
		// With a zero key and IV, the single CBC block equals the raw block cipher output.
		assertEquals("5ebac6e0054e166819aff1cc6d346cdb", XCHex.encodeLower(new XCSeed().encryptCBC(p, new byte[16], new byte[16])));
		byte[] q = TestData.hex("00112233445566778899aabbccddeeff");
		assertEquals("d718fbd6ab644c739da95f3be6451778", XCHex.encodeLower(new XCAria(128).encryptCBC(q, new byte[16], KEY)));
	}

	@Test
	public void cbcRoundTripsAndChains() throws Exception {
		byte[] plain = new byte[48];
		Arrays.fill(plain, (byte) 0x41);
		for (XCCipher c : new XCCipher[] { new XCSeed(), new XCAria(128), new XCNeat() }) {
			byte[] enc = c.encryptCBC(plain, IV, KEY);
			assertEquals(48, enc.length);
			// equal plain blocks give different cipher blocks, and block 2 is block 1 chained
			assertFalse(Arrays.equals(Arrays.copyOf(enc, 16), Arrays.copyOfRange(enc, 16, 32)));
			byte[] x = new byte[16];
			// x is plain block 2 XOR cipher block 1 XOR IV, so encrypting x alone under the IV
			// must yield cipher block 2. This proves each block is chained to the one before.
			for (int i = 0; i < 16; i++) x[i] = (byte) (plain[16 + i] ^ enc[i] ^ IV[i]);
			assertArrayEquals(Arrays.copyOfRange(enc, 16, 32), Arrays.copyOf(c.encryptCBC(x, IV, KEY), 16));
			assertArrayEquals(plain, c.decryptCBC(enc, IV, KEY));
		}
		XCSeed seed = new XCSeed();
		assertArrayEquals(plain, seed.CBCDecrypt(seed.CBCEncrypt(plain, IV, KEY), IV, KEY));
	}

	@Test
	public void clientPadsSeed() throws Exception {
		XCClient client = new XCClient();
		for (int len : new int[] { 1, 15, 16, 17 }) {
			byte[] plain = Arrays.copyOf("padded plain text".getBytes(), len);
			byte[] enc = client.encrypt(plain, IV, KEY);
			// Padding always adds at least one byte: 1 and 15 bytes give 16, while 16 and 17 give
			// 32.
			assertEquals((len / 16 + 1) * 16, enc.length);
			assertArrayEquals(plain, client.decrypt(enc, IV, KEY));
		}
	}

	@Test(expected = XCException.class)
	public void partialBlockRefused() throws Exception {
		// 15 bytes is not a whole block, so XCSeed throws.
		new XCSeed().encryptCBC(new byte[15], IV, KEY);
	}
}
