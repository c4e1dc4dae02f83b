package com.sf.xc;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Server API for libxc
 */
public class XCServer {
	static final String	SEP 		= System.getProperty("file.separator");
	static final String	CERTFILE 	= "signCert.der";	// default certificate file for server
	static final String	KEYFILE		= "signPri.key";	// default private key file for server

	byte[] mSecret = null;			// pre-master secret
	byte[] mHsKeyInit = null;		// input of client key init
	byte[] mClientMacSecret = null;	// client mac key
	byte[] mServerMacSecret = null;	// server mac key
	byte[] mClientKey = null;		// encrypt key from a client to a server
	byte[] mServerKey = null;		// encrypt key from a server to a client
	byte[] mClientIv = null;		// iv from a client to a server
	byte[] mServerIv = null;		// iv from a Server to a client

	int mClientSeq = 0;				// last client sequential num
	int mServerSeq = 0;				// current server sequential num
	byte[] mPid;					// process id
	byte[] mProfile;				// profile id
	byte[] mSid;					// session id
	public static boolean initFlag=false;
	public static int mSidLen = 20;

	private static byte[] mCertificate = null;
	private static byte[] mCertHash = null;
	private static XCPkcs1PrivateKey mPrivateKey = null;
	
    public XCDer der;

	/**
	 * @param   certFile == signCert.der file path
	 * @param   p8KeyFile == signPri.key file path
	 * @param   pwd == password for signPri.key
	 * @exception FileNotFoundException when opening a key file
	 * @exception IOException when reading a key file.
	 * @exception com.sf.xc.XCException Password is wrong.
	 */
	public XCServer(String certFile, String p8KeyFile, String pwd) throws FileNotFoundException, IOException, XCException {
		der = new XCDer();
		init(certFile, p8KeyFile, pwd);
	}

	/**
	 * @param  certDir == A directory path which has signCert.der and signPri.key
	 * @param   pwd == password for signPri.key
	 * @exception FileNotFoundException when opening a key file
	 * @exception IOException when reading a key file.
	 * @exception com.sf.xc.XCException Password is wrong.
	 */
	public XCServer(String certDir, String pwd) throws FileNotFoundException, IOException, XCException {
		der = new XCDer();
		init(certDir+SEP+CERTFILE,certDir+SEP+KEYFILE,pwd);
	}

	/**
	 * This method loads the certificate and the private key once.
	 * @param   certFile == signCert.der file path
	 * @param   p8KeyFile == signPri.key file path
	 * @param   pwd == password for signPri.key
	 * @exception FileNotFoundException when opening a key file
	 * @exception IOException when reading a key file.
	 * @exception com.sf.xc.XCException Password is wrong.
	 */
	public void init(String certFile, String p8KeyFile, String pwd) throws FileNotFoundException, IOException, XCException {
		if(initFlag) return;

		mCertificate = XCUtil.readFile(certFile);

		byte[] p8Key = XCUtil.readFile(p8KeyFile);
		XCPkcs8Util p8 = new XCPkcs8Util();
		byte[] pureKey = p8.GetDecryptedPrivateKey(p8Key, pwd);
		if (pureKey == null) throw new XCException("Password is wrong");
		setPrivateKey(pureKey);
		mCertHash = getHash(mCertificate);
		initFlag = true;
	}
	
	public void setPrivateKey(byte[] pKey) throws XCException {
		mPrivateKey = new XCPkcs1PrivateKey(pKey);
	}

	/**
	 * This method is used in a server side.
	 * @return return the pre-master secret encrypted by the RSA public key of the certificate
	 * @exception com.sf.xc.XCException when the encryption fails.
	 */
	public byte[] EncryptedSecret() throws XCException {
		XCX509Util x509 = new XCX509Util(mCertificate);
		XCPkcs1PublicKey pubKey;
		pubKey = x509.getPkcs1PublicKey();
		XCPkcs1 p1 = new XCPkcs1();
		XCRand r = new XCRand();
		mSecret = r.getRandByte(mSecret == null ? 48 : mSecret.length);	// fills the secret with random bytes, 48 as the client's
		return p1.RsaesPkcs1V15Encrypt(pubKey, mSecret);
	}

	/**
	 * This method uses a SHA1.
	 * @return return hash data
	 */
	public byte[] getHash(byte[] in) {
		XCSha1 digest = new XCSha1();
		byte[] tmp = new byte[20];
		digest.update(in,0,in.length);
		digest.doFinal(tmp,0);
		return tmp;
	}

	/**
	 * This method uses a Hmac.
	 * @return return hash data
	 */
	public byte[] getMac(byte[] secret, byte[] data) {
		XCHmacSha m = new XCHmacSha(secret);
		m.update(data);
		return m.doFinal();
	}

	/**
	 * This method executes hash repeatly. This method is used for TLS key generation as PRF function.
	 * @return return hash data
	 */
	public byte[] P_hash(int req_outlen, byte[] secret, byte[] seed) {

		byte[] output = null;
		int outlen = 0;
		byte[] block;

		byte[] A = getMac(secret,seed);
		int dummylen = 20 - req_outlen % 20;
		if(dummylen == 20) dummylen=0;
		req_outlen += dummylen;
		output = new byte[req_outlen];

		byte[] A_seed = new byte[20+seed.length];
		while(true) {
			System.arraycopy(A,0,A_seed,0,20);
			System.arraycopy(seed,0,A_seed,20,seed.length);
			block = getMac(secret,A_seed);
			System.arraycopy(block,0,output,outlen,20);
			outlen += 20;
			if(req_outlen <= outlen) break;
			A = getMac(secret,A);
		}
		return output;
	}

	/**
	 * This method parses  and encodes a key init contents. 1) New Profile or 2) Key Finish
	 * @return return A contents for key finish or new profile
	 */
	public byte[] keyFinal(byte[] in) throws IOException, XCException {
		int result = decodeKeyInit(in);

		if(result == -100) return newProfile();
		return encodeKeyFinal(in);
	}

	/**
	 * This method is same as keyFinal, but the inbound data is Base64 encoded data.
	 * the return is also base64 encoded data.
	 * @return return A contents for key finish or new profile
	 */
	public String keyFinalB64(String cipher) throws IOException, XCException {
		byte[] tmp = XCBase64.decode(cipher);
		return new String(XCBase64.encode(keyFinal(tmp)));
	}

	public int decodeKeyInit(byte[] in) throws IOException, XCException {

		int    pos = 0;
		int    pNum;
		int    pLen;
		int    len;
		int    rsaLen;

		if(in == null) throw new XCException("Input is null");

		if(in[pos++] != 1) throw new XCException("Invalid type : "+in[pos-1]);
		if(in[pos++] != 2) throw new XCException("Invalid version : "+in[pos-1]);

		// Skip 1 byte, then read the 2 byte length
		pos++;
		len = in[pos++]&0xFF;
		len <<= 8;
		len |= in[pos++]&0xFF;
		if(len <=0 || len > 1024 || len > in.length-pos) throw new XCException("Invalid length : "+len);

		if(in[pos++] != 2) throw new XCException("Invalid client version : "+in[pos-1]);

		// Skip 1 byte, then read the 1 byte PID length
		pos++;
		pLen = in[pos++]&0xFF;
		mPid = new byte[pLen];

		if(pLen > 32) throw new XCException("Invalid Process id length : "+pLen);
		System.arraycopy(in,pos,mPid,0,pLen);
		pos += pLen;

		pNum = in[pos++]&0xFF;
		if(pNum != 1) throw new XCException("Invalid Profile Number : "+pNum);

		if(in[pos]==0x1 && in[pos+1] ==0x21 && in[pos+2] ==0x0) {
			mProfile = new byte[3];
			mProfile[0] = in[pos++];
		    mProfile[1] = in[pos++];
		    mProfile[2] = in[pos++];
		} else throw new XCException("Invalid Profile");

		if(der.byteCompare(mCertHash,0,in,pos,20) != 0) return -100;
		pos += 20;

		// 1 byte RSA cipher length
		rsaLen = in[pos++]&0xFF;
		byte[] cipher = new byte[rsaLen];
		System.arraycopy(in,pos,cipher,0,rsaLen);

		XCPkcs1 p1 = new XCPkcs1();

		mSecret = p1.RsaesPkcs1V15Decrypt(mPrivateKey, cipher);
		pos += rsaLen;

		return 1;
	}

	public byte[] encodeKeyFinal(byte[] in) throws IOException, XCException {
		int pos=0;

		byte[] tmp = new byte[200];

		tmp[pos++] = 2;

		tmp[pos++] = 0x00;
		tmp[pos++] = (byte)mPid.length;

		System.arraycopy(mPid,0,tmp,pos,mPid.length);
		pos += mPid.length;

		XCRand r = new XCRand();
		mSid = r.getRandByte(mSidLen);

		tmp[pos++] = (byte)mSidLen;
		System.arraycopy(mSid,0,tmp,pos,mSidLen);
		pos += mSidLen;

		System.arraycopy(mProfile,0,tmp,pos,3);
		pos += 3;

		byte[] sRandom = r.getRandByte(20);

		System.arraycopy(sRandom,0,tmp,pos,20);
		pos += 20;

		int spos=0;
		byte[] src = new byte[1+mPid.length+1+mSid.length+20];

		src[spos++] = (byte)mPid.length;
		System.arraycopy(mPid,0,src,spos,mPid.length);

		spos += mPid.length;

		src[spos++] = (byte)mSid.length;
		System.arraycopy(mSid,0,src,spos,mSid.length);
		spos += mSid.length;

		System.arraycopy(sRandom,0,src,spos,20);
		spos += 20;

		byte[] masterKey =  getMac(mSecret,src);

		// Create Key block
		byte[] keyBlock =  P_hash(104,masterKey,src);
		spos = 0;

		mClientMacSecret = new byte[20];
		mServerMacSecret = new byte[20];
		mClientKey = new byte[16];
		mServerKey = new byte[16];
		mClientIv = new byte[16];
		mServerIv = new byte[16];

		System.arraycopy(keyBlock,spos,mClientMacSecret,0,20);
		spos += 20;
		System.arraycopy(keyBlock,spos,mServerMacSecret,0,20);
		spos += 20;
		System.arraycopy(keyBlock,spos,mClientKey,0,16);
		spos += 16;
		System.arraycopy(keyBlock,spos,mServerKey,0,16);
		spos += 16;
		System.arraycopy(keyBlock,spos,mClientIv,0,16);
		spos += 16;
		System.arraycopy(keyBlock,spos,mServerIv,0,16);
		spos += 16;

		mClientSeq = 0;
		mServerSeq = 0;

		src = new byte[in.length-5+pos];
		System.arraycopy(in,5,src,0,in.length-5);
		System.arraycopy(tmp,0,src,in.length-5,pos);

		byte[] hsMd = getHash(src);

		byte []mac = getMac(mServerMacSecret,hsMd);
		System.arraycopy(mac,0,tmp,pos,20);
		pos += 20;

		byte[] out = new byte[pos+5];

		out[0] = 2;
		out[1] = 2;
		out[2] = 0x00;
		out[3] = (byte)((pos>>8) & 0xFF);
		out[4] = (byte)(pos & 0xFF);

		System.arraycopy(tmp,0,out,5,pos);
		return out;
	}
	private byte[] newProfile() {
		int pos = 5;
		byte[] out = new byte[5+1+mPid.length+1+2+mCertificate.length];

		out[pos++] = (byte)mPid.length;
		System.arraycopy(mPid,0,out,pos,mPid.length);
		pos += mPid.length;

		out[pos++] = 0x1;

		out[pos++] = (byte)((mCertificate.length>>8) & 0xFF);
		out[pos++] = (byte)(mCertificate.length & 0xFF);
		System.arraycopy(mCertificate,0,out,pos,mCertificate.length);
		pos += mCertificate.length;

		out[0] = 10;
		out[1] = 2;
		out[2] = 0x0;
		out[3] = (byte)(((pos-5)>>>8) & 0xFF);
		out[4] = (byte)((pos-5) & 0xFF);

		return out;
	}

	/**
	 * This method encrypts a plain data, and makes a TLS packet.
	 * @return return An encrypted data with a TLS header packet
	 */
	public byte[] encrypt(byte[] plain) throws IOException, XCException {
		int padLen;

		if(plain==null || plain.length == 0) throw new XCException("Invalid input");
		padLen = 16 -((plain.length+2+4) % 16);
		byte[] block = new byte[plain.length+6+padLen];

		mServerSeq++;
		block[0] = (byte)((mServerSeq>>24) & 0xFF);
		block[1] = (byte)((mServerSeq>>16) & 0xFF);
		block[2] = (byte)((mServerSeq>>8) & 0xFF);
		block[3] = (byte)(mServerSeq & 0xFF);
		block[4] = (byte)((plain.length>>8) & 0xFF);
		block[5] = (byte)(plain.length & 0xFF);

		System.arraycopy(plain,0,block,6,plain.length);
		for(int i=0;i<padLen;i++) block[plain.length+6+i] = (byte)padLen;

		XCSeed seed = new XCSeed();
		byte[] encrypted = seed.CBCEncrypt(block, mServerIv, mServerKey);

		int pos=5;
		byte[] output = new byte[5+1+mSid.length+2+encrypted.length+20];

		output[pos++] = (byte)mSid.length;
		System.arraycopy(mSid,0,output,pos,mSid.length);
		pos += mSid.length;

		output[pos++] = (byte)((encrypted.length>>8)&0xFF);
		output[pos++] = (byte)((encrypted.length)&0xFF);

		System.arraycopy(encrypted,0,output,pos,encrypted.length);
		pos += encrypted.length;

		byte[] macSrc = new byte[1+2+mSid.length+encrypted.length];
		System.arraycopy(output,5,macSrc,0,macSrc.length);

		byte[] mac = getMac(mServerMacSecret, macSrc);

		System.arraycopy(mac,0,output,pos,20); pos += 20;

		output[0] = 3;
		output[1] = 2;
		output[2] = 0x0;
		output[3] = (byte)(((pos-5)>>8)&0xFF);
		output[4] = (byte)((pos-5)&0xFF);
		return output;
	}

	/**
	 * This method is same as encrypt(), but returns the encrypted packet as Base64 encoded data.
	 * @return return An encrypted data with TLS header
	 */
	public String encryptB64(byte[] plain) throws IOException, XCException {
		byte[] encrypted = encrypt(plain);
		return new String(XCBase64.encode(encrypted));
	}

	/**
	 * This method decrypts a plain data from a TLS packet..
	 * @return return An plaintext data
	 */
	public byte[] decrypt(byte[]cipher) throws IOException, XCException {
		int pos=0;
		int len;

		if(cipher==null || cipher.length == 0) throw new XCException("Invalid input");
		if(cipher[pos++] != 3) throw new XCException("Invalid content type");
		if(cipher[pos++] != 2) throw new XCException("Invalid version");

		// Skip 1 byte, then read the 2 byte packet length
		pos++;
		len = cipher[pos++]&0xFF;
		len <<= 8;
		len |= cipher[pos++]&0xFF;
		if((len+pos) != cipher.length) throw new XCException("Invalid message length");

		len = cipher[pos++];
		if(mSid.length != len) throw new XCException("Invalid session id length");
		for(int i=0;i<len;i++) {
			if(cipher[pos+i] !=mSid[i]) throw new XCException("Invalid session id not matched");
		}
		pos += len;

		byte[] macSrc = new byte[cipher.length-5-20];
		System.arraycopy(cipher,5,macSrc,0,macSrc.length);
		byte[] mac = getMac(mClientMacSecret, macSrc);
		for(int i=0;i<20;i++) {
			if(mac[i] != cipher[5+macSrc.length+i]) throw new XCException("Bad mac");
		}

		len = cipher[pos++]&0xFF;
		len <<= 8;

		len |= cipher[pos++]&0xFF;
		byte[] encBlock = new byte[len];
		System.arraycopy(cipher,pos,encBlock,0,len);

		XCSeed seed = new XCSeed();
		byte[] decrypted = seed.CBCDecrypt(encBlock, mClientIv, mClientKey);

		if(decrypted[decrypted.length-1] > 16) throw new XCException(
			"Invalid padding. padLen = " + decrypted[decrypted.length-1]);

		int seq=0;
		for(int i=0;i<4;i++) {
			seq <<= 8;
			seq |= (decrypted[i]&0xFF);
		}

		if(seq<=mClientSeq) throw new XCException("Replay dectection");
		mClientSeq = seq;
		len = decrypted[4]&0xFF;
		len <<= 8;
		len |= decrypted[5]&0xFF;

		byte[] output = new byte[len];
		System.arraycopy(decrypted,6,output,0,len);
		return output;
	}

	/**
	 * This method is same as the method decrypt, but the input is a Base64 encoded data.
	 * @return return An plaintext data
	 */
	public byte[] decryptB64(String cipher) throws IOException, XCException {
		byte[] tmp = XCBase64.decode(cipher);

		return decrypt(tmp);
	}

	/**
	 * This method set session id length.
	 * the default value is 20 bytes.
	 * @param   len set session id length
	 */
	public void setSidLen(int len) {
		mSidLen = len;
	}

	/**
	 * This method returns current session id length.
	 * @return returns current session id length
	 */
	public int getSidLen() {
		return mSidLen;
	}
}
