/*
 * Builds and parses password-encrypted PKCS #8 private keys, using XCDer for DER encoding and
 * XCPkcs5 for the ciphers. Encoding wraps an XCPrivateKeyInfo encoding, draws a fresh salt,
 * encrypts under that salt with mIteration, and prefixes the pbeWithSHA1AndSEED1 identifier.
 * Decoding first reads the algorithm identifier into the instance fields, then decrypts the OCTET
 * STRING by branching on those fields. Each decode therefore overwrites the parameters the
 * previous call left.
 */
package com.sf.xc;

/* PKCS #8 Syntax Standard

   (RFC 5208) 

	PrivateKeyInfo ::= SEQUENCE { 
		version Version,
		privateKeyAlgorithm PrivateKeyAlgorithmIdentifier,
		privateKey PrivateKey,
		attributes [0] IMPLICIT Attributes OPTIONAL 
	}

	EncryptedPrivateKeyInfo ::= SEQUENCE { 
		encryptionAlgorithm EncryptionAlgorithmIdentifier,
		encryptedData EncryptedData 
	}
	
	EncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
	EncryptedData ::= OCTET STRING
*/
public class XCPkcs8
{
	public XCDer	der = new XCDer();
	
	/**
	 * Chooses the branch in dEncryptedData. dEncryptionAlgorithmIdentifier sets it from the OID,
	 * and the encoding methods never read it.
	 */
	public int mAlgorithmId;
	/**
	 * PBESParameter writes mSalt and reads mIteration on encode, and dPBESParam overwrites both on
	 * decode. mKdfId, mEncryptionSchemeId and mIv are filled only on the PBES2 path.
	 */
	public int mIteration;	
	public byte[] 	mSalt;
	public int 	mKdfId;
	public int 	mEncryptionSchemeId;
	public byte[]	mIv;
	
	/**
	 * By default, encoding uses 1024 iterations. PKCS5OID_PBEWithSHA1AndSEED1 is the id
	 * dEncryptionAlgorithmIdentifier gives for pbeWithSHA1AndSEED1, which is the OID
	 * EncryptionAlgorithmIdentifier writes.
	 */
	public XCPkcs8() {
		this.mAlgorithmId = XCPkcs5.PKCS5OID_PBEWithSHA1AndSEED1;
		this.mIteration = 1024;
	}

	/*****************************************************************************
		비밀번호로 암호화된 개인키 정보를 생성한다.
	******************************************************************************/
	public byte[] EncryptedPrivateKeyInfo(byte[] derKey, byte[] pwd, byte[] vrandom) throws XCException
	{
		// Must run before EncryptedData, because the salt this call draws into mSalt is the one
		// the encryption uses.
		byte[] encryptionAlgorithm = this.EncryptionAlgorithmIdentifier();
		
		XCPrivateKeyInfo pInfo = new XCPrivateKeyInfo();
		// A null vrandom leaves out the trailing attribute.
		byte[] privateKeyInfo = pInfo.EncodePrivateKeyInfo(derKey,vrandom);
		
		byte[] encryptedData = this.EncryptedData(privateKeyInfo, pwd);
		
		// EncryptedPrivateKeyInfo
		byte[] total = new byte[encryptionAlgorithm.length + encryptedData.length];
		System.arraycopy(encryptionAlgorithm, 0, total, 0, encryptionAlgorithm.length);
		System.arraycopy(encryptedData, 0, total, encryptionAlgorithm.length, encryptedData.length);
		
		return der.SEQUENCE(total);
	}
	
	public XCPrivateKeyInfo dEncryptedPrivateKeyInfo(byte[] encryptedPrivateKeyInfo, byte[] pwd) throws XCException
	{
		int pos = 0;
		XCDerType dt = null;
		
		dt = der.dSEQUENCE(encryptedPrivateKeyInfo, pos);
		pos += dt.ret;
		
		// Fills mAlgorithmId, the salt, the iteration count and any PBES2 fields, which
		// dEncryptedData then reads, so these two calls must stay in this order.
		pos += this.dEncryptionAlgorithmIdentifier(encryptedPrivateKeyInfo, pos);
		
		byte[] privateKeyInfo = this.dEncryptedData(encryptedPrivateKeyInfo, pos, pwd);

		if(privateKeyInfo == null){
			return null;
		}
		
		XCPrivateKeyInfo info = new XCPrivateKeyInfo(privateKeyInfo);

		return info;
	}
	
	/**
	 * Runs the same parse and decryption as dEncryptedPrivateKeyInfo, but returns the decrypted
	 * PrivateKeyInfo bytes without building an XCPrivateKeyInfo.
	 */
	public byte[] dEncryptedPrivateKeyInfoKC(byte[] encryptedPrivateKeyInfo, byte[] pwd) throws XCException
	{
		int pos = 0;
		XCDerType dt = null;
		
		dt = der.dSEQUENCE(encryptedPrivateKeyInfo, pos);
		pos += dt.ret;
		
		pos += this.dEncryptionAlgorithmIdentifier(encryptedPrivateKeyInfo, pos);
		
		byte[] privateKeyInfo = this.dEncryptedData(encryptedPrivateKeyInfo, pos, pwd);

		if(privateKeyInfo == null){
			return null;
		}
		
		return privateKeyInfo;
	}	
	
	public byte[] EncryptionAlgorithmIdentifier() throws XCException	
	{
		
		byte[] oid = XCOid.pbeWithSHA1AndSEED1;
		
		byte[] pBESParameter = this.PBESParameter();	

		byte[] total = new byte[oid.length + pBESParameter.length];
		
		System.arraycopy(oid, 0, total, 0, oid.length);
		System.arraycopy(pBESParameter, 0, total, oid.length, pBESParameter.length);
		
		return der.SEQUENCE(total);
	}	
	
	public byte[] PBESParameter() throws XCException
	{	
		XCRand rand = new XCRand();
		
		// Draws a new 8-byte salt on each call and keeps it in mSalt, so the value encoded here
		// matches the one EncryptedData encrypts with. Calling this twice changes the salt.
		mSalt = rand.getRandByte(8);
		byte[] salt = der.OCTETSTRING(mSalt);
		byte[] iterationCount = der.INTEGER(this.mIteration);
		
		
		byte[] total = new byte[salt.length + iterationCount.length];
		
		System.arraycopy(salt, 0, total, 0, salt.length);
		System.arraycopy(iterationCount, 0, total, salt.length, iterationCount.length);
		
		return der.SEQUENCE(total);
	
	}
	
	
	/**
	 * Returns how many bytes the AlgorithmIdentifier spans from inOff, so callers can add it to
	 * their position. The OID picks mAlgorithmId and the parameter parser, and an unknown OID
	 * throws XCException.
	 */
	public int dEncryptionAlgorithmIdentifier(byte[] buf, int inOff) throws XCException
	{
		int pos = inOff;
		
		XCDerType dt = null;
		
		dt = der.dSEQUENCE(buf, pos);
		pos += dt.ret;
		
		// EncryptionAlgorithm OID
		dt = der.dOBJECTIDENTIFIER(buf, pos);
		byte[] oid = dt.dest;
		pos += dt.ret;
		
		// Each constant is compared from its third byte on, over the decoded OID's length.
		// GPKI SEED must also match in length, as pbeWithSHA1AndSEED is its prefix.
		// ARIA128_CBC maps to the same id as pbeWithGPKISHA1AndARIA.
		if(der.byteCompare(oid,  0, XCOid.idPBES2, 2, oid.length)==0){ //PBES2
			mAlgorithmId = XCPkcs5.PKCS5OID_PBES2;	
			pos += dPBES2Param(buf, pos);
		}	
		else if(oid.length == XCOid.pbeWithSEEDCBC_GPKI.length-2 && der.byteCompare(oid,  0, XCOid.pbeWithSEEDCBC_GPKI, 2, oid.length)==0){ //PBEwithSEED-128-CBC-GPKI
			// This GPKI OID gets the CBCKDE-and-NEAT id, which dEncryptedData sends to
			// gpkiDecryptSEEDCBC.
			mAlgorithmId = XCPkcs5.PKCS5OID_PBEWithSHA1CBCKDEAndNEAT;	
			pos += dPBESParam(buf, pos);
		}	
		else if(der.byteCompare(oid,  0, XCOid.pbeWithSHA1AndSEED, 2, oid.length)==0){ //PBEwithSHAAndSEED
			mAlgorithmId = XCPkcs5.PKCS5OID_PBEWithSHA1AndSEED;	
			pos += dPBESParam(buf, pos);
		}	
		else if(der.byteCompare(oid,  0, XCOid.pbeWithSHA1AndSEED1, 2, oid.length)==0){ //PBEwithSHAAndSEED1
			mAlgorithmId = XCPkcs5.PKCS5OID_PBEWithSHA1AndSEED1;	
			pos += dPBESParam(buf, pos);
		}
		else if(der.byteCompare(oid,  0, XCOid.pbeWithGPKISHA1AndARIA, 2, oid.length)==0 || der.byteCompare(oid,  0, XCOid.ARIA128_CBC, 2, oid.length)==0){ //pbeWithGPKISHA1AndARIA 
			mAlgorithmId = XCPkcs5.PKCS5OID_PBEWithSHA1AndARIA;	
			pos += dPBESParam(buf, pos);
		}		
		else if(der.byteCompare(oid,  0, XCOid.pbeWithGPKISHA1AndNEAT, 2, oid.length)==0){ //pbeWithGPKISHA1AndNEAT
			mAlgorithmId = XCPkcs5.PKCS5OID_PBEWithSHA1AndNEAT;	
			pos += dPBESParam(buf, pos);
		}
			
		else{
			throw new XCException ("Not supported EncryptionAlgorithm");
		}
		
		// Example: inOff 10, a 2-byte SEQUENCE header, an 11-byte OID element and 16 parameter
		// bytes end at 39, so the method returns 29.
		return pos-inOff;
	}
		
	/**
	 * Reads salt then iteration count, overwriting mSalt and mIteration. PBKDF2's optional key
	 * length and PRF after them are passed over.
	 */
	public int dPBESParam(byte[] buf, int inOff) throws XCException
	{
		int pos = inOff;
		XCDerType dt = null;
		
		dt = der.dSEQUENCE(buf, pos);
		pos += dt.ret;
		// end is the position after the header plus the content length. Returning end - inOff
		// skips any trailing fields: inOff 40, a 2-byte header and 14 content bytes give 16, even
		// if the salt and count used only 12.
		int end = pos + dt.len;

		// Salt 
		dt = der.dOCTETSTRING(buf, pos);
		mSalt = dt.dest;
		pos += dt.ret;		

		// Iteration
		dt = der.dINTEGER(buf, pos);
		mIteration   = dt.num;
		pos += dt.ret;
		
		return end-inOff;
	}
	
	public int dPBES2Param(byte[] buf, int inOff) throws XCException
	{
		int pos = inOff;
		XCDerType dt = null;
		
		dt = der.dSEQUENCE(buf, pos);
		pos += dt.ret;
				
		pos += this.dKeyDerivationFunc(buf, pos);
		pos += this.dEncryptionScheme(buf, pos);
			
		return pos-inOff;
	}
	
	public int dKeyDerivationFunc(byte[] buf, int inOff) throws XCException
	{
		int pos = inOff;
		XCDerType dt = null;
		
		dt = der.dSEQUENCE(buf, pos);
		pos += dt.ret;
		
		// KeyDerivationFunc Oid
		dt = der.dOBJECTIDENTIFIER(buf, pos);
		byte[] oid = dt.dest;
		pos += dt.ret;
		
		// Only PBKDF2 is accepted as the KDF. Any other OID throws before mKdfId, mSalt or
		// mIteration change.
		if(der.byteCompare(oid,  0, XCOid.idPBKDF2, 2, oid.length)!=0){ //PBKDF2
			throw new XCException ("Oid is not PBKDF2");
		}
		
		mKdfId = XCPkcs5.PKCS5OID_PBKDF2;
		pos += this.dPBESParam(buf, pos);
		
		return pos-inOff;
	}
	
	public int dEncryptionScheme(byte[] buf, int inOff) throws XCException
	{
		int pos = inOff;
		XCDerType dt = null;
		
		dt = der.dSEQUENCE(buf, pos);
		pos += dt.ret;
		
		dt = der.dOBJECTIDENTIFIER(buf, pos);
		byte[] oid = dt.dest;
		pos += dt.ret;
		
		// Unlike dEncryptionAlgorithmIdentifier, this method does not accept the GPKI SEED CBC
		// OID, which reaches the exception.
		if(der.byteCompare(oid,  0, XCOid.pbeWithSHA1AndSEED, 2, oid.length)==0){ 
			mEncryptionSchemeId = XCPkcs5.PKCS5OID_PBEWithSHA1AndSEED;	
		}		
		else if(der.byteCompare(oid,  0, XCOid.pbeWithSHA1AndSEED1, 2, oid.length)==0){ 
			mEncryptionSchemeId = XCPkcs5.PKCS5OID_PBEWithSHA1AndSEED1;	
		}
		else if(der.byteCompare(oid,  0, XCOid.pbeWithGPKISHA1AndARIA, 2, oid.length)==0 || der.byteCompare(oid,  0, XCOid.ARIA128_CBC, 2, oid.length)==0){ 
			mEncryptionSchemeId = XCPkcs5.PKCS5OID_PBEWithSHA1AndARIA;	
		}
		else if(der.byteCompare(oid,  0, XCOid.pbeWithGPKISHA1AndNEAT, 2, oid.length)==0){ 
			mEncryptionSchemeId = XCPkcs5.PKCS5OID_PBEWithSHA1AndNEAT;	
		}		
		else{
			throw new XCException ("Not supported EncryptionAlgorithm");
		}
		
		// The IV is the OCTET STRING right after the scheme OID. dEncryptedData hands it to the
		// XCPkcs5 constructor.
		dt = der.dOCTETSTRING(buf, pos);
		mIv = dt.dest;
		pos += dt.ret;
	
		return pos-inOff;
	}
	
	public byte[] EncryptedData(byte[] privateKeyInfo, byte[] pwd) throws XCException
	{
		XCPkcs5	p5 = new XCPkcs5();

		// No algorithm id is set on XCPkcs5 here, and mSalt must already hold the salt from
		// PBESParameter.
		byte[] encryptedData = p5.Pbes1Encrypt(privateKeyInfo, pwd, mSalt, mIteration);
		
		byte[] octetString = der.OCTETSTRING(encryptedData);
		
		return octetString;
	}
	
	public byte[] dEncryptedData(byte[] buf, int inOff, byte[] pwd) throws XCException
	{
		int pos = inOff;
		
		XCDerType dt = null;

		byte[] privateKeyInfo = null;
		
		// The branch taken depends only on mAlgorithmId as the earlier identifier parse left it.
		dt = der.dOCTETSTRING(buf, pos);
		byte[] encValue = dt.dest;
		pos += dt.ret;
		if(mAlgorithmId == XCPkcs5.PKCS5OID_PBEWithSHA1AndSEED){ //SEED CBC-MODE
			XCPkcs5	p5 = new XCPkcs5();
			p5.setAlgorithmId(mAlgorithmId);
			
			privateKeyInfo = p5.Pbes1Decrypt(encValue, pwd, mSalt, mIteration);
		}	
		else if(mAlgorithmId == XCPkcs5.PKCS5OID_PBEWithSHA1AndSEED1){ //SEED CBC-MODE 1
			XCPkcs5	p5 = new XCPkcs5();
			p5.setAlgorithmId(mAlgorithmId);
			privateKeyInfo = p5.Pbes1Decrypt(encValue, pwd, mSalt, mIteration);
		}
		else if(mAlgorithmId == XCPkcs5.PKCS5OID_PBES2){ //PBES2
			// PBES2 takes the IV in the constructor and the id from mEncryptionSchemeId, with the
			// salt and count from the PBKDF2 parameters.
			XCPkcs5	p5 = new XCPkcs5(this.mIv);
			p5.setAlgorithmId(mEncryptionSchemeId);
			
			privateKeyInfo= p5.Pbes2Decrypt(encValue, pwd, this.mSalt, this.mIteration);
		}
		else if(mAlgorithmId == XCPkcs5.PKCS5OID_PBEWithSHA1AndARIA){ //ARIA 
			XCPkcs5	p5 = new XCPkcs5();
			p5.setAlgorithmId(mAlgorithmId);
			privateKeyInfo = p5.Pbes1DecryptARIA(encValue, pwd, mSalt, mIteration);
 		}
		else if(mAlgorithmId == XCPkcs5.PKCS5OID_PBEWithSHA1AndNEAT){ //NEAT
			XCPkcs5	p5 = new XCPkcs5();
			p5.setAlgorithmId(mAlgorithmId);
			privateKeyInfo = p5.Pbes1DecryptNEAT(encValue, pwd, mSalt, mIteration);
		}
		else if(mAlgorithmId == XCPkcs5.PKCS5OID_PBEWithSHA1CBCKDEAndNEAT){ //pbeWithSEEDCBC_GPKI 
			XCPkcs5	p5 = new XCPkcs5();
			p5.setAlgorithmId(mAlgorithmId);
			privateKeyInfo = p5.gpkiDecryptSEEDCBC(encValue, pwd, mSalt, mIteration); 
 		}
		else{
			throw new XCException ("Not supported EncryptionAlgorithm");
		}
		
		return privateKeyInfo;
	}
		
	/**
	 * Affects only a later direct dEncryptedData call, since every decode through
	 * dEncryptionAlgorithmIdentifier overwrites it.
	 */
	public void setAlgorithmId(int algorithmId)
	{
		this.mAlgorithmId = algorithmId;
	}
	
	public int getAlgorithmId()
	{
		return this.mAlgorithmId;
	}		
}
