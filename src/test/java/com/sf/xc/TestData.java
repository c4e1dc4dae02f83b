package com.sf.xc;

/**
 * The committed test folders (signCert.der, signPri.key); README tells how they were made.
 */
class TestData {
	static final String RES = "src/test/resources/";
	static final String PWD = "test1234";

	static byte[] cert(String dir) throws Exception {
		return XCUtil.readFile(RES + dir + "/signCert.der");
	}

	static byte[] p8(String dir) throws Exception {
		return XCUtil.readFile(RES + dir + "/signPri.key");
	}

	static byte[] pureKey(String dir) throws Exception {
		return new XCPkcs8Util().GetDecryptedPrivateKey(p8(dir), PWD);
	}

	static byte[] hex(String s) {
		return XCHex.decode(s);
	}
}
