/*
 * Sends data with a fresh random key, IV and session id, and decrypts the reply with that key and
 * IV. encrypt packs these values with the payload and hands them, with the stored certificate, to
 * XCPkcs7Util.envelopeB64. decrypt reads the key and IV that encrypt stored, so it must follow an
 * encrypt on the same instance, and each encrypt replaces them.
 */
package com.sf.xc;

import java.io.FileNotFoundException;
import java.io.IOException;

public class XCE2E
{	
	public byte[] mCertificate = null;
	private byte[] mServerKey = null;
	private byte[] mServerIv = null;
	public byte[] mSid;
	
	public XCE2E( String serverCertFile ) throws FileNotFoundException, IOException
	{
		mCertificate = XCUtil.readFile( serverCertFile );
	}

	public XCE2E( byte[] cert ) throws FileNotFoundException, IOException
	{
		mCertificate = cert;
	}	
	
	public String encrypt( byte[] data )
		throws IOException, XCException
	{
		return encrypt( data, null );
	}
	
	public String encrypt( byte[] data, byte[] sid )
		throws IOException, XCException
	{
		if( data == null ) throw new XCException("Data is null");
		// A supplied sid must be exactly 20 bytes. It is copied so later changes by the caller do
		// not alter mSid.
		if( sid != null && sid.length != 20 ) throw new XCException("Invalid session id length");

		XCRand rand = new XCRand();
		mServerKey = rand.getRandByte( 16 );
		mServerIv  = rand.getRandByte( 16 );
		if( sid == null )
		{
			mSid = rand.getRandByte(20);
		}
		else
		{
			mSid = new byte[ sid.length ]; 
			System.arraycopy( sid, 0, mSid, 0, sid.length );
		}
		
		// Layout: bytes 0-19 sid, 20-35 IV, 36-51 key, 52 onward data.
		byte[] src = new byte[52+data.length];
		System.arraycopy( mSid, 0, src, 0, 20 );
		System.arraycopy( mServerIv, 0, src, 20, 16 );
		System.arraycopy( mServerKey, 0, src, 36, 16 );
		System.arraycopy( data, 0, src, 52, data.length );
		
		XCPkcs7Util pkcs7Util = new XCPkcs7Util();
		return pkcs7Util.envelopeB64( src, mCertificate );
	}
	
	public byte[] decrypt( byte[] cipherB64 )
		throws XCException
	{
		byte[] cipher = XCBase64.decode( cipherB64 );
		XCSeed seed = new XCSeed();

		byte[] decBlock = seed.CBCDecrypt( cipher, mServerIv, mServerKey );

		if( decBlock == null || decBlock.length == 0 )
			throw new XCException("Invalid padding length");

		// The last byte gives the pad count, which must be at most 16 and at most the block
		// length. For example, 0x04 at the end of 32 bytes returns the first 28.
		int padLen = decBlock[decBlock.length-1] & 0xff;
		if( padLen > 16 || padLen > decBlock.length )
			throw new XCException("Invalid padding length");

		byte[] b = new byte[decBlock.length-padLen];
		System.arraycopy( decBlock, 0, b, 0, decBlock.length-padLen );
		return b;
	}
	
	
}
