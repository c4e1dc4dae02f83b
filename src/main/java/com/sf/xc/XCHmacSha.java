/*
 * Computes an HMAC over XCSha1 with a 64-byte block. The constructor starts the inner hash with
 * the key XORed with 0x36, update feeds message bytes into it, and doFinal finishes it. doFinal
 * then hashes the key XORed with 0x5c followed by the inner result and returns 20 bytes. The calls
 * go in that order: constructor, any number of updates, then doFinal.
 */
package com.sf.xc;

/*
	HMAC-SHA1 (RFC 2104)
*/

public class XCHmacSha 
{
	public static final int HMACSHA_MAXCBLOCK = 64;
    public byte mKey[] = new byte[HMACSHA_MAXCBLOCK];
    public int mKeyLen;
    
    // define Concrete Message Digests
    XCSha1     sha= new XCSha1();
		    
    public XCHmacSha(byte[] macKey)
    {
        // A key longer than 64 bytes is replaced by its hash. A shorter key is zero-padded,
        // because mKey starts as 64 zero bytes.
        if (macKey.length > HMACSHA_MAXCBLOCK) macKey = new XCSha1().digest(macKey); // a long key is hashed first
        mKeyLen = (macKey.length <= HMACSHA_MAXCBLOCK) ? macKey.length : HMACSHA_MAXCBLOCK;
        
        System.arraycopy(macKey, 0, mKey, 0, mKeyLen);
        
        byte buf[] = new byte[HMACSHA_MAXCBLOCK];
        for(int i=0 ; i < HMACSHA_MAXCBLOCK ; i++)
            buf[i] = (byte) (mKey[i] ^ 0x36);
        
      
        sha.update( buf, 0, buf.length);
    }
    
    public void update(byte[] input)
    {
       	sha.update( input, 0, input.length);
    }
        
    public byte[] doFinal() 
    {
    	// 20 bytes is the SHA-1 output size.
    	byte[] m_iHash = new byte[20];
        sha.doFinal(m_iHash,0);

        byte[] m_oHash = new byte[HMACSHA_MAXCBLOCK];
        for(int i=0; i<HMACSHA_MAXCBLOCK; i++)
            m_oHash[i] = (byte) (mKey[i] ^ 0x5c);

        XCSha1  result = new XCSha1();
        result.update( m_oHash, 0, m_oHash.length);
        result.update( m_iHash, 0, m_iHash.length);
        
  	    byte[] temp = new byte[20];   
  	    result.doFinal(temp, 0);        		 
  	    	
        
        return temp;
    }
}
