/*
 * Round-trips Base64 and hex, and checks XCDer encodings by parsing them back with Bouncy Castle.
 * It also captures XCDebug's dump from System.out and checks XCRand's output lengths and variety.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Arrays;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.junit.Test;

/** J3: Base64, hex, the hex dump and random bytes. */
public class EncodingTest {
	@Test
	public void base64AndHex() {
		byte[] b = { 0x4d, 0x61, 0x6e, (byte) 0xfa, 0x0b };
		// Five bytes are not a multiple of three, so one '=' pads the output.
		assertEquals("TWFu+gs=", new String(XCBase64.encode(b)));
		assertArrayEquals(b, XCBase64.decode("TWFu+gs="));
		assertArrayEquals(b, XCBase64.decode("TWFu+gs=".getBytes()));

		assertEquals("4D616EFA0B", XCHex.encodeUpper(b));
		assertEquals("4d 61 6e fa 0b", XCHex.encodeLowerSpace(b));
		assertArrayEquals(b, XCHex.decode("4D616eFA0b"));
		// An odd number of hex digits gives null rather than an exception.
		assertNull(XCHex.decode("abc"));
	}

	@Test
	public void derLengthsAndIntegers() throws Exception {
		XCDer der = new XCDer();
		// 200 bytes push the DER length past 127, which forces the long length form.
		byte[] bits = new byte[200];
		bits[199] = 7;
		assertArrayEquals(bits, DERBitString.getInstance(der.BITSTRING(bits, 0)).getBytes());
		// 2^1023 + 10 has its top bit set, so toByteArray adds a zero sign byte, and BIGINTEGER
		// must keep the value intact.
		BigInteger n = BigInteger.ONE.shiftLeft(1023).add(BigInteger.TEN);
		assertEquals(n, ASN1Integer.getInstance(der.BIGINTEGER(n.toByteArray(), 0)).getValue());

		assertEquals(BigInteger.valueOf(200), ASN1Integer.getInstance(der.INTEGER(200)).getValue());
		// The four bytes 00 00 01 2c must come out as the integer 300.
		assertEquals(BigInteger.valueOf(300), ASN1Integer.getInstance(der.INTEGER(new byte[] { 0, 0, 1, 0x2c })).getValue());
		assertEquals(200, der.dINTEGER(der.INTEGER(200), 0).num);
		assertEquals(1, der.dCONTEXTSPECIFIC(new byte[] { (byte) 0x81, 1, 0 }, 0).spec);
	}

	@Test
	public void printHexDumpsLines() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			XCDebug.printHex("cap", "0123456789abcdefXY".getBytes());
		} finally {
			System.setOut(old);
		}
		// Five lines are expected: a header with the length 18, two more lines, then a 16-byte row
		// and a 2-byte row, each ending in its text.
		String[] lines = out.toString().split("\\r?\\n");
		assertEquals(5, lines.length);
		assertTrue(lines[0].startsWith("[cap] 18"));
		assertTrue(lines[3].startsWith("30:31:32:33:34:35:36:37:38:39:61:62:63:64:65:66:"));
		assertTrue(lines[3].endsWith("0123456789abcdef"));
		assertTrue(lines[4].startsWith("58:59:") && lines[4].endsWith("XY"));
	}

	@Test
	public void randomBytes() {
		XCRand r = new XCRand();
		assertEquals(0, r.getRandByte(0).length);
		byte[] a = r.getRandByte(45), b = r.getRandByte(45);
		assertEquals(45, a.length);
		assertFalse(Arrays.equals(a, b));
		// each 20-byte block comes from a fresh digest
		assertFalse(Arrays.equals(Arrays.copyOf(a, 20), Arrays.copyOfRange(a, 20, 40)));
	}
}
