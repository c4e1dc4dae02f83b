package com.sf.xc;

import java.io.IOException;

/*!
 * \file XCClient.java
 * \brief XC Client Class
 * \ingroup xc.jar
 */
public class XCClient {

	//-- Member variables
	byte[]	mCertificate = null;

	byte[]	mCertHash = null;

	byte[]	mSecret = null;

	byte[]	mHsKeyInit = null;

	byte[]	mClientMacSecret = null;

	byte[]	mServerMacSecret = null;

	byte[]	mClientKey = null;

	byte[]	mServerKey = null;

	byte[]	mClientIv = null;

	byte[]	mServerIv = null;

	int		mClientSeq = 0;

	int		mServerSeq = 0;

	byte[]	mSid;


	//-- Constructors

	public XCClient() {

	}

	/*! \fn public XCClient(byte[] cert)
   *  \brief Stores a copy of the certificate used by keyInit().
   *
   * \param cert : X.509 Certificate
   * \sa keyInit()
   */
	public XCClient(byte[] cert) {
		mCertificate = new byte[cert.length];
		System.arraycopy(cert, 0, mCertificate, 0, cert.length);
	}


	//-- XCClient

	public byte[] EncryptedSecret()
		throws XCException
	{
		XCX509Util x509 = new XCX509Util(mCertificate);
		XCPkcs1PublicKey	pubKey = x509.getPkcs1PublicKey();

		XCPkcs1	p1 = new XCPkcs1();
		return p1.RsaesPkcs1V15Encrypt(pubKey, mSecret);
	}

	/*! \fn byte[] getHash(byte[] in)
   *  \brief SHA-1 message digest of in.
   *
   * \param in(byte[]) : input data
   * \return out(byte[]) : SHA-1 message digest
   * \sa XCSha1
   */
	public byte[] getHash(byte[] in)
	{
		XCSha1 digest = new XCSha1();
		byte[] tmp =new byte[20];
		digest.update(in, 0, in.length);
		digest.doFinal(tmp, 0);

		return tmp;
	}

	public byte[] getMac(byte[] secret, byte[] data)
	{
		XCHmacSha m = new XCHmacSha(secret);

		m.update(data);
		return m.doFinal();			// 160 bit MAC
	}

	public byte[] P_hash(int	req_outlen, byte[] secret, byte[] seed)
	{
		byte[]	output = null;
		byte[]	A = getMac(secret, seed);
		int		dummylen = 20 - req_outlen % 20;

		if (dummylen == 20) {
			dummylen = 0;
		}
		req_outlen += dummylen;	// adjust req_outlen as multiple of 20
		output = new byte[req_outlen];
		byte[]	A_seed = new byte[20 + seed.length];

		for (int outlen = 0; ; ) {
			System.arraycopy(A, 0, A_seed, 0, 20);
			System.arraycopy(seed, 0, A_seed, 20, seed.length);
			byte[]	block = getMac(secret, A_seed);

			System.arraycopy(block, 0, output, outlen, 20);
			outlen += 20;
			if (req_outlen <= outlen) {
				break;
			}
			A = getMac(secret, A);
		}

		return output;
	}

	/*! \fn public byte[] keyInit() throws IOException, XCException
   *  \brief Builds the client hello message of the key exchange.
   *
   *  \return output : byte[]
   *  \sa getHash()
   *  \sa EncryptedSecret()
   *  \sa keyFinal()
   *  \sa XCRand
   */
  public byte[] keyInit()
		throws IOException, XCException
	{
		byte[] encryptedSecret = null;
		XCRand r = new XCRand();


		if (mCertificate == null) {
			// anonymous
			if (mCertHash == null) {
				mCertHash = new byte[20];
			}
			for (int i = 0; i < 20; i++) {
				mCertHash[i] = 0;
			}
        }
        else {	// Add cetificate hash
          mCertHash = getHash(mCertificate);

          // Create Session key for Enc/MAC
          mSecret = r.getRandByte(48);

          // Encrypt pre_master_secret
          encryptedSecret = EncryptedSecret();
          if (encryptedSecret.length > 255) {	// sent with a one-byte length
            throw new XCException("Server key too long : " + encryptedSecret.length);
          }
        }

        int len = 0;
        if (encryptedSecret != null) {
          len = encryptedSecret.length;
        }
        int tokenLen = 48 + len;

        byte[] output= new byte[tokenLen + 5];
        int pos = 5;

        // client_hello (header = 5 byte)
        output[pos++] = 2;  // client_hello
        output[pos++] = 0;
        output[pos++] = 20; // protocol id length

        // process_id
        byte[] processid =r.getRandByte(20);
        System.arraycopy(processid, 0, output, pos, 20);
        pos += 20;

        output[pos++] = 1;     // 1 : EncAlg, ...
        output[pos++] = 1;
        output[pos++] = 33;    // AlgId Length = 33
        output[pos++] = 0;     // SEED_CBC_SHA
        System.arraycopy(mCertHash, 0, output, pos, 20);
        pos += 20;

	// optional pre_master_secret if present
        if( encryptedSecret != null ){
          output[pos++] = (byte)encryptedSecret.length;
          System.arraycopy(encryptedSecret, 0, output, pos, encryptedSecret.length);
          pos += encryptedSecret.length;
        }
        else
          output[pos++] = 0;

        // keep the handshake message for the handshake hash
        mHsKeyInit = new byte[tokenLen];
        System.arraycopy(output, 5, mHsKeyInit, 0, tokenLen);

        output[0] = 1;				// record header
        output[1] = 2;				// version
        output[2] = 0;
        output[3] = (byte)((tokenLen >>> 8) & 0xff);
        output[4] = (byte)(tokenLen & 0xff);

      return output;
	}

	/*! \fn  public int keyFinal(byte[] input)
   *  \brief Processes the server response of the key exchange.
	 *
	 * \param input : byte[] server response
	 * \return 1 : key exchange done
	 * \return -100 : certificate received, key exchange must be run again
	 * \sa keyInit()
	 * \sa XCX509Util
   */
	public int keyFinal(byte[] input)
		throws IOException, XCException
	{
		int pos = 0;
		int type = input[pos++];

		if (input[pos++] != 2) {	// Version 2
			throw new XCException("Invalid version");
		}
		pos++;

		// Content Length
		int len;
		len = input[pos++] & 0xff;
		len = len << 8;
		len |= (input[pos++] & 0xff);
		if (len + pos > input.length) {
			throw new XCException("Invalid input length");
		}

	/*
	 *    0x02  -  Server Hello
	 *    0x0A  -  Certificate
	 */
		switch (type) {
		case 2:
			if (input[pos++] != 2) {
				throw new XCException("Invalid version : " + input[pos-1]);
			}
			pos++;

			// session id
			int data_pos = pos;
			int data_len = 0;

			data_len += 1 + (input[pos] & 0xff);
			pos += 1 + (input[pos] & 0xff);
			mSid = new byte[(input[pos] & 0xff)];
			System.arraycopy(input, pos + 1, mSid, 0, (input[pos] & 0xff));
			data_len += 1 + mSid.length;
			pos += 1 + mSid.length;

			if(input[pos] != 1 ||input[pos+1] != 33 ||input[pos+2] != 0)
				throw new XCException("Invalid profile");
			pos += 3;

			byte[] data = new byte[data_len + 20];
			System.arraycopy(input, data_pos, data, 0, data_len);
			System.arraycopy(input, pos, data, data_len, 20);
			pos += 20;

			// client_handshake_message_hash
			byte[] hsHash = new byte[mHsKeyInit.length + pos - 5];
			System.arraycopy(mHsKeyInit, 0, hsHash, 0, mHsKeyInit.length);
			System.arraycopy(input, 5, hsHash, mHsKeyInit.length, input.length - 20 - 5);
			// append input except record_header and MAC
			byte[] hsMd = getHash(hsHash);

			byte[] mac = new byte[20];
			System.arraycopy(input, pos, mac, 0, 20);
			pos += 20;

			// Create Session key for Enc/MAC
			byte[] masterKey = getMac(mSecret, data);
			pos = 0;
			byte[] keyblock = P_hash(104, masterKey, data);

			mClientMacSecret = new byte[20];
			mServerMacSecret = new byte[20];
			mClientKey = new byte[16];
			mServerKey = new byte[16];
			mClientIv = new byte[16];
			mServerIv = new byte[16];
			System.arraycopy(keyblock, pos, mClientMacSecret, 0, 20);
			pos += 20;
			System.arraycopy(keyblock, pos, mServerMacSecret, 0, 20);
			pos += 20;
			System.arraycopy(keyblock, pos, mClientKey, 0, 16);		// Seed Cipher Key
			pos += 16;
			System.arraycopy(keyblock, pos, mServerKey, 0, 16);		// Seed Cipher Key
			pos += 16;
			System.arraycopy(keyblock, pos, mClientIv, 0, 16);
			pos += 16;
			System.arraycopy(keyblock, pos, mServerIv, 0, 16);
			pos += 16;

			mClientSeq = 0;
			mServerSeq = 0;
			byte[] mac2 = getMac(mServerMacSecret, hsMd);			// Verify

			for (int i = 0; i < mac.length; i++) {
				if (mac[i] != mac2[i]) {
					throw new XCException("Invalid handshake MAC");
				}
			}

			return 1;						// key exchange done
		case 10:
			pos++;
			pos += input[pos-1];		// session_id

			// certificate
			type = input[pos++];
			if (type != 1) {
				throw new XCException("Invalid new profile type");
			}

			len = input[pos++] & 0xff;
			len = len << 8;
			len |= (input[pos++] & 0xff);

			mCertificate = new byte[len];
			System.arraycopy(input, pos, mCertificate, 0, len);

			mCertHash = getHash(mCertificate);

			return -100;

		default:
			throw new XCException("Invalid content type (" + type + ")");
		}
	}

	/*! \fn  public int keyFinal(String in)
   *  \brief  Base64 variant of keyFinal(byte[]).
   *
   *  \param in : Base64 encoded server response
   *  \sa XCBase64
   */
	public int keyFinal(String in)
		throws IOException, XCException
	{

		byte[] tmp =XCBase64.decode(in);
		return keyFinal(tmp);
	}

	/*! \fn   public byte[] encrypt(byte[] plain)
   *
   *    encryption routine of record protocol
   */
	public byte[] encrypt(byte[] plain)
		throws IOException, XCException
	{

		if (plain == null || plain.length == 0) {
			throw new XCException("Invalid input");
		}

		int padLen = 16 - (plain.length + 2 + 4) % 16 % 16;	// 16 bytes padding
		byte[] block = new byte[plain.length + 6 + padLen];	// add seq(4) + length(2)
		mClientSeq++;
		block[0] = (byte)((mClientSeq >> 24) & 0xff);
		block[1] = (byte)((mClientSeq >> 16) & 0xff);
		block[2] = (byte)((mClientSeq >> 8) & 0xff);
		block[3] = (byte)(mClientSeq & 0xff);
		block[4] = (byte)((plain.length >> 8) & 0xff);
		block[5] = (byte)(plain.length & 0xff);

		System.arraycopy(plain, 0, block, 6, plain.length);

		for (int i = 0; i < padLen; i++) {
			block[plain.length + 6 + i] = (byte)padLen;
		}

		XCSeed seed = new XCSeed();
		byte[] encrypted = seed.CBCEncrypt(block, mClientIv, mClientKey);

		int pos = 5;
		byte[] output = new byte[8 + mSid.length + encrypted.length + 20];

		output[pos++] = (byte)mSid.length;		// Session ID
		System.arraycopy(mSid, 0, output, pos, mSid.length);
		pos += mSid.length;

		output[pos++] = (byte)((encrypted.length >> 8) & 0xff);
		output[pos++] = (byte)(encrypted.length & 0xff);
		System.arraycopy(encrypted, 0, output, pos, encrypted.length);
		pos += encrypted.length;

		byte[] macSrc = new byte[3 + mSid.length + encrypted.length];
		System.arraycopy(output, 5, macSrc, 0, macSrc.length);
		byte[] mac = getMac(mClientMacSecret, macSrc);

		System.arraycopy(mac, 0, output, pos, 20);
		pos += 20;

		output[0] = 3;									// record protocol
		output[1] = 2;									// version
		output[2] = 0;
		output[3] = (byte)(((pos-5) >> 8) & 0xff);
		output[4] = (byte)((pos-5) & 0xff);

		return output;
	}

	/*! \fn public byte[] encrypt(byte[] plain, byte[] iv, byte[] enckey)
	 *  \brief SEED-CBC encryption with padding and the given iv and key.
	 *  \return output : byte[]
	 */
	public byte[] encrypt(byte[] plain, byte[] iv, byte[] enckey)
			throws IOException, XCException
	{

		if (plain == null || plain.length == 0) {
			throw new XCException("Invalid input");
		}

		// padding
		int padLen = 16 - plain.length % 16;
		byte[] block = new byte[plain.length + padLen];
		System.arraycopy(plain, 0, block, 0, plain.length);

		for (int i = 0; i < padLen; i++) {
			block[plain.length + i] = (byte)padLen;
		}

		XCSeed seed = new XCSeed();
		byte[] encrypted = seed.CBCEncrypt(block, iv, enckey);

		return encrypted;
	}

	public String encryptB64(byte[] plain)
		throws IOException, XCException
	{

		 byte[] encrypted = encrypt(plain);

		 return new String(XCBase64.encode(encrypted));
	}

	/*! \fn   public byte[] decrypt(byte[] cipher)
	 *
	 *    decryption routine of record protocol
	 *
	 * \param cipher : byte[] encrypted record
	 * \return output : byte[]
	 */
	public byte[] decrypt(byte[] cipher)
		throws IOException, XCException
	{

		if (cipher == null || cipher.length == 0) {
			throw new XCException("Invalid input");
		}

		int pos = 0;

		if (cipher[pos++] != 3) {
			throw new XCException("Invalid content type");
		}
		if (cipher[pos++] != 2) {
			throw new XCException("Invalid version");
		}
		pos++;

		// Content Length
		int cLen;
		cLen = cipher[pos++] & 0xff;
		cLen = cLen << 8;
		cLen |= (cipher[pos++] & 0xff);
		if (cLen + pos != cipher.length) {
			throw new XCException("Invalid message length");
		}

		// Session ID
		int len = cipher[pos++];
		if (mSid.length != len) {
			throw new XCException("Invalid session id length");
		}
		for (int i = 0; i < len; i++) {
			if (cipher[pos + i] != mSid[i]) {
				throw new XCException("Invalid session id not matched");
			}
		}
		pos += len;

		byte[] macSrc = new byte[cLen - 20];
		System.arraycopy(cipher, 5, macSrc, 0, macSrc.length);
		byte[] mac = getMac(mServerMacSecret, macSrc);		// Verify

		for (int i = 0; i < 20; i++) {
			if (mac[i] != cipher[5 + macSrc.length + i]) {
				throw new XCException("Bad mac");
			}
		}

		len = cipher[pos++] & 0xff;
		len = len << 8;
		len |= (cipher[pos++] & 0xff);
		byte[] encBlock = new byte[len];
		System.arraycopy(cipher, pos, encBlock, 0, len);

		XCSeed seed = new XCSeed();
		byte[] decrypted = seed.CBCDecrypt(encBlock, mServerIv, mServerKey);

		if (decrypted[decrypted.length-1] > 16) {
			throw new XCException("Invalid padding. padLen = " + decrypted[decrypted.length-1]);
		}

		int seq = 0;

		for (int i = 0; i < 4; i++) {
			seq = seq << 8;
			seq |= decrypted[i] & 0xff;
		}

		if (seq <= mServerSeq) {
			throw new XCException("Replay dectection");
		}
		mServerSeq = seq;

		len = decrypted[4] & 0xff;	// header[0-3] : sequence number
		len = len << 8;
		len |= (decrypted[5] & 0xff);
		byte[] output = new byte[len];		// header[4-5] : data length
		System.arraycopy(decrypted, 6, output, 0, len);	// data without padding

		return output;
	}

	/*!
	 *  \brief SEED-CBC decryption with the given iv and key, padding removed.
	*/
	public byte[] decrypt(byte[] cipher, byte[] iv, byte[] encKey) throws XCException {

		if (cipher == null || cipher.length == 0) {
			throw new XCException("Invalid input");
		}

		XCSeed seed = new XCSeed();
		byte[] decrypted = seed.CBCDecrypt(cipher, iv, encKey);

		if ((decrypted[decrypted.length-1] & 0xff) > 16 || decrypted[decrypted.length-1] == 0) {
			throw new XCException("Invalid padding. padLen = " + decrypted[decrypted.length-1]);
		}

		int outLen = decrypted.length - decrypted[decrypted.length-1];
		byte[] output = new byte[outLen];
		System.arraycopy(decrypted, 0, output, 0, outLen);

		return output;
	}
	public byte[] decryptB64(String cipher)
		throws IOException, XCException
	{
		byte[] tmp =XCBase64.decode(cipher);
		return decrypt(tmp);
	}
}
