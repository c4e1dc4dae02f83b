/*
 * Thin wrappers over the JDK basic Base64 codec; decoding throws IllegalArgumentException on
 * characters outside the alphabet.
 */
package com.sf.xc;

import java.util.Base64;

/**
 * Base64 (RFC 4648) without line breaks.
 */
public class XCBase64 {
	public static byte[] encode(byte[] in) {
		return Base64.getEncoder().encode(in);
	}

	public static byte[] decode(String in) {
		return Base64.getDecoder().decode(in);
	}

	public static byte[] decode(byte[] in) {
		return Base64.getDecoder().decode(in);
	}
}
