package com.sf.xc;

/**
 * Encodes and decodes PrivateKeyInfo, with an optional trailing random value.
 */
public class XCPrivateKeyInfo
{
	private int			mVersion;
	private byte[]		mPrivateKeyAlgorithmId;
	private byte[]		mDerPrivateKey;
	private byte[]		mRandom; // 20byte
	
	public XCDer	der = new XCDer();	
	
	public   XCPrivateKeyInfo()
	{
	}	
	
	public   XCPrivateKeyInfo(byte[] info) throws XCException
	{
		this.DecodePrivateKeyInfo(info);
	}
	
	
	public   XCPrivateKeyInfo(byte[] derKey, byte[] vrandom) throws XCException
	{
		this.EncodePrivateKeyInfo(derKey, vrandom);
	}	
	
	/***********************************************************************************************************************************
		PrivateKeyInfo ::= SEQUENCE {
			version Version,
			privateKeyAlgorithm PrivateKeyAlgorithmIdentifier,
			privateKey PrivateKey,
			attributes [0] IMPLICIT Attributes OPTIONAL
		} 
	************************************************************************************************************************************/
	public byte[] EncodePrivateKeyInfo(byte[] derKey, byte[] vrandom)
	{
		byte[] buf;
		// When present, the attribute is XCOid.vidAttribute followed by the raw vrandom bytes.
		byte[] attr = null; // vid attr 
		int	attrLen = 0;
		
		byte[] version = der.INTEGER(0);
		
		// Always RSAEncryption, whatever the key.
		byte[] privateKeyAlgorithm = XCOid.RSAEncryption;
		byte[] pKey = der.OCTETSTRING(derKey);

		if(vrandom != null){
			attr = XCOid.vidAttribute;
			attrLen = attr.length + vrandom.length;
		}
	
		// attrLen is 0 when vrandom is null, so only version, algorithm and key are encoded.
		byte[] tmp = new byte[version.length + privateKeyAlgorithm.length + pKey.length+attrLen];
									
		int pos  = 0;
		
		System.arraycopy(version, 0, tmp, pos, version.length);
		pos += version.length;
		System.arraycopy(privateKeyAlgorithm, 0, tmp, pos, privateKeyAlgorithm.length);
		pos += privateKeyAlgorithm.length;
		System.arraycopy(pKey, 0, tmp, pos, pKey.length);
		pos += pKey.length;
		
		if(attrLen !=0 ){
			System.arraycopy(attr, 0, tmp, pos, attr.length);
			pos += attr.length;
			System.arraycopy(vrandom, 0, tmp, pos, vrandom.length);
			pos += vrandom.length;
		}

		buf = der.SEQUENCE(tmp);
		return buf;
	}	
	
	// OID : vID Attribute
	// ID-PKIX OBJECT IDENTIFIER ::= { iso(1) identified-organization(3)
	// dod(6) internet(1) security(5) mechanisms(5) pkix(7) }
	//
	// ID-PKIX-VID OBJECT IDENTIFIER ::= { id-pkix 48 }
	// id-pdkix-vid-iniVector OBJECT IDENTIFIER ::= { id-pkix-vid 1 }
	// id-pdkix-vid-kmcSID	  OBJECT IDENTIFIER ::= { id-pkix-vid 3 }
	// 1.3.6.1.5.5.7.48.1 --> iniVector
	// 1.3.6.1.5.5.7.48.3 --> kmcSID
	public void  DecodePrivateKeyInfo(byte[] info) throws XCException
	{
		int pos = 0;
		XCDerType dt = null;
		
		dt = der.dSEQUENCE(info, pos);
		pos += dt.ret;
		
		dt = der.dINTEGER(info, pos);
		mVersion = dt.num;
		pos += dt.ret;
				
		dt = der.dSEQUENCE(info, pos);
		// Header plus contents, so the whole AlgorithmIdentifier is kept with its tag.
		int len = dt.ret + dt.len; 
		mPrivateKeyAlgorithmId = new byte[len];
		
		System.arraycopy( info, pos, mPrivateKeyAlgorithmId, 0, len );
		pos += len;
		
		dt = der.dOCTETSTRING(info, pos);
		mDerPrivateKey = dt.dest;
		pos += dt.ret;
		
		// The attribute starts with the [0] tag of XCOid.vidAttribute. Decoding always takes the last
		// 20 bytes, while encoding accepts any vrandom length, so only 20-byte values round-trip.
		if(pos < info.length && info[pos] == XCOid.vidAttribute[0]) // 속성이 있으면 마지막 20바이트를 랜덤값으로 읽는다.
		{
			// Otherwise mRandom stays null, and ChangePassword re-encodes without the attribute.
			mRandom = new byte[20];
			System.arraycopy(info,info.length-20, this.mRandom,0,20);
		}		
	}
	
	public int getVersion()
	{
		return mVersion;
	}
	
	public byte[] getPrivateKeyAlgorithmId()
	{
		return mPrivateKeyAlgorithmId;
	}

	public byte[] getDerPrivateKey()
	{
		return mDerPrivateKey;
	}
	
	public byte[] getRandom()
	{
		return mRandom;
	}
}
