package com.sf.xc;

import java.io.FileNotFoundException;
import java.io.IOException;

public class XCPkcs7Util extends XCPkcs7 {
	final static String SEP = System.getProperty("file.separator");
	final static String CERTFILE = "signCert.der";
	final static String KEYFILE = "signPri.key";
	boolean initFlag = false;

	public XCPkcs7Util() {
	}

	/**
	 * @param certFile
	 *            : 인증서 파일 경로
	 * @param p8KeyFile
	 *            : pkcs8 개인키 암호화파일 경로
	 * @param pwd
	 *            : 개인키 암호 (mPrivateKey 설정)
	 * @throws FileNotFoundException,IOException,XCException
	 */
	public XCPkcs7Util(String certFile, String p8KeyFile, String pwd)
			throws FileNotFoundException, IOException, XCException {
		if (initFlag)
			return;

		XCUtil.readFile(certFile);

		byte[] p8Key = XCUtil.readFile(p8KeyFile);
		XCPkcs8Util p8 = new XCPkcs8Util();
		byte[] pureKey = p8.GetDecryptedPrivateKey(p8Key, pwd);
		if (pureKey == null) {
			throw new XCException("Password is wrong");
		}
		setPrivateKey(pureKey); // pwd가 틀리면 pureKey 값이 null이 되므로 여기서 pwd 체크

		initFlag = true;
	}


	/**
	 * @param cert
	 *            : 인증서
	 * @param pureKey
	 *            : 개인키
	 * @throws XCException,FileNotFoundException,IOException
	 */
	public XCPkcs7Util(byte[] cert, byte[] pureKey) throws FileNotFoundException, IOException, XCException {
		if (initFlag)
			return;

		setPrivateKey(pureKey);

		initFlag = true;
	}

	/**
	 * @param certDir
	 *            : 인증서&암호화개인키 경로(default file name : signCert.der / signPri.key)
	 * @param pwd
	 *            : 개인키 암호
	 * @throws FileNotFoundException,IOException,XCException
	 */
	public XCPkcs7Util(String certDir, String pwd) throws FileNotFoundException, IOException, XCException {
		if (initFlag) {
			return;
		}

		XCUtil.readFile(certDir + SEP + CERTFILE);

		byte[] p8Key = XCUtil.readFile(certDir + SEP + KEYFILE);

		XCPkcs8Util p8 = new XCPkcs8Util();
		byte[] pureKey = p8.GetDecryptedPrivateKey(p8Key, pwd);
		if (pureKey == null) {
			throw new XCException("Password is wrong");
		}
		setPrivateKey(pureKey); // pwd가 틀리면 pureKey 값이 null이 되므로 여기서 pwd 체크

		initFlag = true;
	}

	/**
	 * @param src
	 *            : 원본
	 * @param cert
	 *            : 인증서
	 * @param pKey
	 *            : 암호화개인키
	 * @param password
	 *            : 개인키 암호
	 * @throws XCException
	 * @return binary PKCS#7 SignedData
	 */
	public byte[] sign(byte[] src, byte[] cert, byte[] pKey, String password) throws XCException {
		return EncodeSingedData(src, cert, pKey, password);
	}

	public byte[] sign(final byte[] src, final String certFile, final String keyFile, final String password)
			throws FileNotFoundException, IOException, XCException {
		final byte[] cert = XCUtil.readFile(certFile);
		final byte[] pKey = XCUtil.readFile(keyFile);
		return EncodeSingedData(src, cert, pKey, password);
	}

	/**
	 * @param src
	 *            : 원본
	 * @param path
	 *            : 인증서&암호화개인키 경로(default file name : signCert.der / signPri.key)
	 * @param password
	 *            : 개인키 암호
	 * @throws FileNotFoundException,IOException,XCException
	 * @return binary PKCS#7 SignedData
	 */
	public byte[] sign(final byte[] src, final String path, final String password)
			throws FileNotFoundException, IOException, XCException {
		final byte[] cert = XCUtil.readFile(path + SEP + CERTFILE);
		final byte[] pKey = XCUtil.readFile(path + SEP + KEYFILE);
		return EncodeSingedData(src, cert, pKey, password);
	}

	/**
	 * @param src
	 *            : 원본
	 * @param cert
	 *            : 인증서
	 * @param pKey
	 *            : 암호화개인키
	 * @param password
	 *            : 개인키 암호
	 * @throws XCException
	 * @return base64 PKCS#7 SignedData
	 */
	public String signB64(final byte[] src, final byte[] cert, final byte[] pKey, final String password)
			throws XCException {
		final byte[] b64 = XCBase64.encode(sign(src, cert, pKey, password));
		return new String(b64);
	}

	public String signB64(final byte[] src, final String certFile, final String keyFile, final String password)
			throws FileNotFoundException, IOException, XCException {
		final byte[] b64 = XCBase64.encode(sign(src, certFile, keyFile, password));
		return new String(b64);
	}

	/**
	 * @param src
	 *            : 원본
	 * @param path
	 *            : 인증서&암호화개인키 경로(default file name : signCert.der / signPri.key)
	 * @param password
	 *            : 개인키 암호
	 * @throws FileNotFoundException, IOException, XCException
	 * @return base64 PKCS#7 SignedData
	 */
	public String signB64(final byte[] src, final String path, final String password)
			throws FileNotFoundException, IOException, XCException {
		final byte[] b64 = XCBase64.encode(sign(src, path, password));
		return new String(b64);
	}

	/**
	 * @param src
	 *            : 원본
	 * @param cert
	 *            : 인증서
	 * @param pKey
	 *            : 암호화개인키
	 * @param password
	 *            : 개인키 암호
	 * @throws XCException
	 * @return hex PKCS#7 SignedData
	 */
	public String signHex(final byte[] src, final byte[] cert, final byte[] pKey, final String password)
			throws XCException {
		return XCHex.encodeLower(sign(src, cert, pKey, password));
	}

	public String signHex(final byte[] src, final String certFile, final String keyFile, final String password)
			throws FileNotFoundException, IOException, XCException {
		return XCHex.encodeLower(sign(src, certFile, keyFile, password));
	}

	/**
	 * @param src
	 *            : 원본
	 * @param path
	 *            : 인증서&암호화개인키 경로(default file name : signCert.der / signPri.key)
	 * @param password
	 *            : 개인키 암호
	 * @throws FileNotFoundException, IOException, XCException
	 * @return hex PKCS#7 SignedData
	 */
	public String signHex(final byte[] src, final String path, final String password)
			throws FileNotFoundException, IOException, XCException {
		return XCHex.encodeLower(sign(src, path, password));
	}

	/**
	 * @param pkcs7
	 *            derbinary pkcs7 message
	 * @throws XCException
	 * @return 원본
	 */
	public byte[] signVerify(final byte[] pkcs7) throws XCException {
		return dEncodeSingedData(pkcs7);
	}

	/**
	 * @param src
	 *            : 원본
	 * @param certFile
	 *            : 인증서 파일 경로
	 * @throws XCException, FileNotFoundException, IOException
	 * @return binary PKCS#7 EnvelopedData
	 */
	public byte[] envelope(final byte[] src, final String certFile) throws FileNotFoundException, IOException, XCException {
		final byte[] cert = XCUtil.readFile(certFile);
		return EncodeEnvelopedData(src, cert);
	}

	/**
	 * @param src
	 *            : 원본
	 * @param cert
	 *            : 인증서
	 * @throws XCException
	 * @return binary PKCS#7 EnvelopedData
	 */
	public byte[] envelope(final byte[] src, final byte[] cert) throws XCException {
		return EncodeEnvelopedData(src, cert);
	}

	/**
	 * @param src
	 *            : 원본
	 * @param cert
	 *            : 인증서
	 * @throws XCException
	 * @return base64 PKCS#7 EnvelopedData
	 */
	public String envelopeB64(final byte[] src, final byte[] cert) throws XCException {
		final byte[] b64 = XCBase64.encode(EncodeEnvelopedData(src, cert));
		return new String(b64);
	}

	/**
	 * @param src
	 *            : 원본
	 * @param cert
	 *            : 인증서
	 * @throws XCException
	 * @return hex PKCS#7 EnvelopedData
	 */
	public String envelopeHex(final byte[] src, final byte[] cert) throws XCException {
		return XCHex.encodeLower(EncodeEnvelopedData(src, cert));
	}

	/**
	 * @param src
	 *            : 원본
	 * @param certFile
	 *            : 인증서 파일 경로
	 * @param symalg
	 *            : XCConst.SEED : SEED알고리즘으로 대칭키 생성 <br>
	 *            XCConst.TWO_KEY_TDES : 2키3중DES알고리즘으로 대칭키 생성 <br>
	 *            XCConst.THREE_KEY_TDES : 3키3중DES알고리즘으로 대칭키 생성 <br>
	 * @throws XCException, FileNotFoundException, IOException
	 * @return binary PKCS#7 EnvelopedData
	 */
	public byte[] envelope(final byte[] src, final String certFile, final int symalg)
			throws FileNotFoundException, IOException, XCException {
		final byte[] cert = XCUtil.readFile(certFile);
		return EncodeEnvelopedData(src, cert, symalg);
	}

	/**
	 * @param src
	 *            : 원본
	 * @param cert
	 *            : 인증서
	 * @param symalg
	 *            : XCConst.SEED : SEED알고리즘으로 대칭키 생성 <br>
	 *            XCConst.TWO_KEY_TDES : 2키3중DES알고리즘으로 대칭키 생성 <br>
	 *            XCConst.THREE_KEY_TDES : 3키3중DES알고리즘으로 대칭키 생성 <br>
	 * @throws XCException
	 * @return binary PKCS#7 EnvelopedData
	 */
	public byte[] envelope(final byte[] src, final byte[] cert, final int symalg) throws XCException {
		return EncodeEnvelopedData(src, cert, symalg);
	}

	/**
	 * @param src
	 *            : 원본
	 * @param cert
	 *            : 인증서
	 * @param symalg
	 *            : XCConst.SEED : SEED알고리즘으로 대칭키 생성 <br>
	 *            XCConst.TWO_KEY_TDES : 2키3중DES알고리즘으로 대칭키 생성 <br>
	 *            XCConst.THREE_KEY_TDES : 3키3중DES알고리즘으로 대칭키 생성 <br>
	 * @throws XCException
	 * @return base64 PKCS#7 EnvelopedData
	 */
	public String envelopeB64(final byte[] src, final byte[] cert, final int symalg) throws XCException {
		final byte[] b64 = XCBase64.encode(EncodeEnvelopedData(src, cert, symalg));
		return new String(b64);
	}

	/**
	 * @param src
	 *            : 원본
	 * @param cert
	 *            : 인증서
	 * @param symalg
	 *            : XCConst.SEED : SEED알고리즘으로 대칭키 생성 <br>
	 *            XCConst.TWO_KEY_TDES : 2키3중DES알고리즘으로 대칭키 생성 <br>
	 *            XCConst.THREE_KEY_TDES : 3키3중DES알고리즘으로 대칭키 생성 <br>
	 * @throws XCException
	 * @return Hex PKCS#7 EnvelopedData
	 */
	public String envelopeHex(final byte[] src, final byte[] cert, final int symalg) throws XCException {
		return XCHex.encodeLower(EncodeEnvelopedData(src, cert, symalg));
	}

	/**
	 * @param enveloped
	 *            : EnvelopedData
	 * @throws XCException
	 * @return 원본
	 */
	public byte[] envelopeVerify(final byte[] enveloped) throws XCException {
		if (enveloped == null) {
			throw new XCException("input is null");
		}

		return dEncodeEnvelopedData(enveloped);
	}

	/**
	 * @param enveloped
	 *            : Hex EnvelopedData
	 * @throws XCException
	 * @return 원본
	 */
	public byte[] envelopeHexVerify(final byte[] enveloped) throws XCException {
		return envelopeVerify(XCHex.decode(enveloped));
	}

	/**
	 * @param enveloped
	 *            : Hex EnvelopedData
	 * @throws XCException
	 * @return 원본
	 */
	public byte[] envelopeHexVerify(final String enveloped) throws XCException {
		return envelopeVerify(XCHex.decode(enveloped));
	}

	// idn 없이 서명 (idn = null)
	public byte[] signIdv(final byte[] src, final String path, final String password)
			throws FileNotFoundException, IOException, XCException {
		return signIdv(src, path, password, null);
	}

	public byte[] signIdv(final byte[] src, final String path, final String password, final String idn)
			throws FileNotFoundException, IOException, XCException {
		final byte[] cert = XCUtil.readFile(path + SEP + CERTFILE);
		final byte[] pKey = XCUtil.readFile(path + SEP + KEYFILE);

		return signIdv(src, cert, pKey, password, idn);
	}

	public byte[] signIdv(final byte[] src, final byte[] cert, final byte[] pKey, final String password, final String idn)
			throws FileNotFoundException, IOException, XCException {

		//
		// 1. pkcs#7 signedData
		//
		final byte[] signedMsg = sign(src, cert, pKey, password);

		//
		// 2. idv_msg
		//
		final XCIdv idv = new XCIdv();
		final byte[] idvMsg = idv.getIdvMsg(cert, mInfo, idn);
		if (signedMsg.length > 0xffff || idvMsg.length > 0xffff) {
			throw new XCException("message is too long for its two-byte length");
		}

		//
		// 3. length_type_msg
		//
		final byte[] signIdvMessage = new byte[1 + 2 + signedMsg.length + 2 + idvMsg.length];

		int pos = 0;
		final int type = 1;

		signIdvMessage[pos++] = (byte) type;

		signIdvMessage[pos++] = (byte) ((signedMsg.length >>> 8) & 0xff);
		signIdvMessage[pos++] = (byte) (signedMsg.length & 0xff);
		System.arraycopy(signedMsg, 0, signIdvMessage, pos, signedMsg.length);
		pos += signedMsg.length;
		signIdvMessage[pos++] = (byte) ((idvMsg.length >>> 8) & 0xff);
		signIdvMessage[pos++] = (byte) (idvMsg.length & 0xff);
		System.arraycopy(idvMsg, 0, signIdvMessage, pos, idvMsg.length);
		pos += idvMsg.length;

		return signIdvMessage;
	}

	public byte[] simpleIdv(String path, String password) throws FileNotFoundException, IOException, XCException {

		byte[] cert = XCUtil.readFile(path + SEP + CERTFILE);
		byte[] p8Key = XCUtil.readFile(path + SEP + KEYFILE);
		XCPkcs8Util p8 = new XCPkcs8Util();
		if (p8.GetDecryptedPrivateKey(p8Key, password) == null) {
			throw new XCException("Password is wrong");
		}
		mInfo = p8.GetPrivateKeyInfo();

		XCIdv idv = new XCIdv();
		byte[] idvMsg = idv.getIdvMsg(cert, mInfo, null);
		return idvMsg;
	}

}
