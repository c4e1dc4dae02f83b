/*
 * Converts bytes to hex text and hex text back to bytes. encode walks the input in rows of 16 but
 * joins them with no separator, picking letter case with upper and spacing with isSp. decode
 * returns null for an odd length.
 */
package com.sf.xc;

public class XCHex {
	public static String encode(byte[] in, int upper, int isSp) {
    	int line = in.length / 16;
    	
    	StringBuffer out = new StringBuffer(256);
    	for( int i = 0 ; i <= line ;i++ ){
    		StringBuffer d = new StringBuffer( 83 );
    		int a = Math.min(16,in.length-i*16);
    		for( int j = 0 ; j < a ; j++ ){
    			char c1 = Character.forDigit((in[i*16 + j]>>4) & 0x0f, 16);
    			char c2 = Character.forDigit( in[i*16 + j] & 0x0f , 16);
    			
    			if ( upper == 0 )
    			{
	    			d.append(Character.toLowerCase(c1));
	    			d.append(Character.toLowerCase(c2));
    			}
    			else
    			{
    	    		d.append(Character.toUpperCase(c1));
	    			d.append(Character.toUpperCase(c2));
	    		}
    			
    			if ( isSp == 1 )
    			{
    			// With isSp 1 a space follows each byte except the last. For example, {0x0A, 0xFF}
    			// gives "0A FF".
    			if ( i*16 + j != in.length - 1 )	// no space after the last byte
    				d.append(' ');
    			}
    		}
    		
    		out.append( d.toString() );
    	}
    	
		return out.toString();
	} 

	public static String encodeUpper(byte[] in) {
		return encode( in, 1, 0 );
	}
	
	public static String encodeLower(byte[] in) {
		return encode( in, 0, 0 );
	}
	public static String encodeUpperSpace(byte[] in) {
		return encode( in, 1, 1 );
	}
	
	public static String encodeLowerSpace(byte[] in) {
		return encode( in, 0, 1 );
	}    		
    
    public static byte[] decode(byte[] buf)
    {
    	if ( buf.length % 2 == 1 )
    		return null;

    	byte[] ret = new byte[ buf.length / 2 ];
    	
    	int temp = 0;
    	for ( int ii = 0; ii < buf.length; ii+=2 )
    	{
    		// Chooses by ASCII range: below 'A' (65) a digit, below 'a' (97) an uppercase letter,
    		// otherwise a lowercase letter. For example, "2C" gives (2<<4)+12, which is 0x2C.
    		temp = (buf[ii] < 97 ) ? 
    				( ( buf[ii] < 65 ) ? (buf[ii]-48) << 4 : (buf[ii]-65+10) << 4 ) :
    					(buf[ii]-97+10) << 4;

    		temp+= (buf[ii+1] < 97 ) ? 
    				( ( buf[ii+1] < 65 ) ? (buf[ii+1]-48) : (buf[ii+1]-65+10) ) :
    					(buf[ii+1]-97+10);
    		
    		ret[ii/2] = (byte)temp;
    	}
    	
    	return ret;
    }
    
    public static byte[] decode(String buf)
    {
    	// getBytes() uses the platform default charset.
    	return decode(buf.getBytes());	
    }    	
}
