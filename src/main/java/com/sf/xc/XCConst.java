/*
 * Shared constants: digest algorithm selectors, size values for RSA integers and for block-cipher
 * units, and one-byte DER tag values. The DER tag values are the same as the ones XCDer declares
 * for itself.
 */
package com.sf.xc;

public class XCConst {

	/* digest algorithm */
	public static final int SHA1 = 1;
	public static final int SHA2 = 2;
	public static final int HAS160 = 3;
	
	/* algorithm reserved size */
	/* Integer Length */
	public static final int RSA_INT_SIZE = 65;
	
	/* Unit Length */
	public static final int SEED128_CBC = 4;
	public static final int NEAT128_CBC = 3;
	public static final int ARIA128_CBC = 32;
	

	/*const for DER */
	public static final byte DERTYPE_BOOLEAN           		= 0x01;
	public static final byte DERTYPE_INTEGER           		= 0x02;
	public static final byte DERTYPE_BITSTRING         		= 0x03;
	public static final byte DERTYPE_OCTETSTRING        	= 0x04;
	public static final byte DERTYPE_NULL               	= 0x05;
	public static final byte DERTYPE_OBJECTIDENTIFIER   	= 0x06;
	public static final byte DERTYPE_PRINTABLESTRING    	= 0x13;
	public static final byte DERTYPE_IA5STRING          	= 0x16;
	public static final byte DERTYPE_UTCTIME            	= 0x17;
	public static final byte DERTYPE_GENERALIZEDTIME    	= 0x18;
	public static final byte DERTYPE_UTF8STRING         	= 0x0c;
	
	public static final byte DERTYPE_SEQUENCE				= 0x30;
	public static final byte DERTYPE_SET                  	= 0x31;
	/**
	 * (byte)(2 << 6) is 0x80 and (byte)(5 << 5) is 0xA0. Their OR is 0xA0, the base tag of a
	 * constructed context-specific element.
	 */
	public static final byte DERTYPE_CONTEXTSPECIFIC     	= (byte)(2 << 6) | (byte)(5 << 5);
}
