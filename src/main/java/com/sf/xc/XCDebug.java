/*
 * Debug helpers that write to standard output. They print byte arrays as a table of 16 hex columns
 * with a printable-text column, and print int and long values as fixed-width uppercase hex built
 * by XCHex.encodeUpper. The captioned overloads print a header line with the size and then
 * delegate to the uncaptioned form.
 */
package com.sf.xc;

public class XCDebug {
	public static void printHex(String caption, byte[] in) {
		System.out.println("[" + caption + "] " + in.length + "바이트");
		printHex(in);
	}
	
	/**
	 * Copies the slice first so the table shows only inLen bytes starting at inOff. A slice
	 * running past the end of in makes arraycopy throw.
	 */
	public static void printHex(String caption, byte[] in, int inOff, int inLen) {
		System.out.println("[" + caption + "] " + inLen + "바이트");
 		byte[] buf = new byte[inLen];
 		System.arraycopy(in, inOff, buf, 0, inLen);
 		printHex(buf);
	}
	
    public static void printHex(byte[] in) {
    	// The loop runs from 0 to line inclusive, so a length that is a multiple of 16 ends with
    	// one row holding no bytes. For example, 32 bytes print rows 0, 1 and 2.
    	int line = in.length / 16;
    	
    	System.out.println("01:02:03:04:05:06:07:08:09:10:11:12:13:14:15:16:   1234567890123456");
    	System.out.println("================================================   ================");
    	for( int i = 0 ; i <= line ;i++ ){
    		StringBuffer d = new StringBuffer( 83 );
    		int a = Math.min(16,in.length-i*16);
    		for( int j = 0 ; j < a ; j++ ){
    			char c1 = Character.forDigit((in[i*16 + j]>>4) & 0x0f, 16);
    			char c2 = Character.forDigit( in[i*16 + j] & 0x0f , 16);
    			d.append(Character.toUpperCase(c1));
    			d.append(Character.toUpperCase(c2));
    			d.append(':');
    		}
    		// Appends 17-a blocks of three spaces, so the text column starts in the same place
    		// however many bytes a row holds.
    		for( int j = 16 ; j >= a ; j--){
    			d.append("   ");
    		}
    		for( int j = 0 ; j <a ; j++) {
    			char tt = (char)in[i*16 + j];
    			// Control characters become '.' so they cannot break the printed line.
    			if (Character.isISOControl(tt))
    				d.append('.');
    			else
    				d.append((char)in[i*16 + j]);
    		}
    		
    		System.out.println( d );
    	}
	}
    
    public static void printLong(String caption, long in) {
    	
    	System.out.println("[" + caption + "] " + getHexFromLong(in));
	}
 
    public static void printInt(String caption, int in) {
    	
    	System.out.println("[" + caption + "] " + getHexFromInt(in));
	}
 
    public static void printInt(String caption, int in[]) {
    	printInt(caption, in, in.length);
	}
   
    public static void printInt(String caption, int in[], int inLen) {
    	System.out.println("[" + caption +"] " + inLen + " intbyte");
		printInt(in, inLen);
	}

    public static void printInt(int in[], int inLen) {
    	

    	// Prints each value as hex and as decimal, with a blank line after every tenth entry.
    	for(int i=0;i<inLen;i++) {
	    	System.out.println("[" + i +"] " + getHexFromInt(in[i]) + " : " + in[i]);
	    	if( (i+1) % 10 == 0 )
	    		System.out.println("");

    	}
    	System.out.println("");
	}

    /**
     * Splits the int into four bytes, most significant first, so every result has 8 hex digits.
     * For example, 300 gives "0000012C".
     */
    public static String getHexFromInt(int i) {
    	
		byte[] in = new byte[4];
		in[0] = (byte) ((i & 0xff000000) >>> 24);
		in[1] = (byte) ((i & 0x00ff0000) >>> 16);
		in[2] = (byte) ((i & 0x0000ff00) >>> 8);
		in[3] = (byte) (i & 0x000000ff);
		
		return XCHex.encodeUpper(in);
	}

	/**
	 * Same splitting over eight bytes, giving 16 hex digits.
	 */
	public static String getHexFromLong(long l) {
    	
		byte[] in = new byte[8];
		in[0] = (byte) ((l & 0xff00000000000000L) >>> 56);
		in[1] = (byte) ((l & 0x00ff000000000000L) >>> 48);
		in[2] = (byte) ((l & 0x0000ff0000000000L) >>> 40);
		in[3] = (byte) ((l & 0x000000ff00000000L) >>> 32);
		in[4] = (byte) ((l & 0x00000000ff000000L) >>> 24);
		in[5] = (byte) ((l & 0x0000000000ff0000L) >>> 16);
		in[6] = (byte) ((l & 0x000000000000ff00L) >>> 8);
		in[7] = (byte) (l & 0x00000000000000ffL);
		
		return XCHex.encodeUpper(in);
	}	
	
} // end of public class XCDebug
