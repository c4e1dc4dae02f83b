/*
 * Starts one HsaStandIn server for the class on port 0 and reads the port it got from getPort. It
 * then runs XCHsaNet's steps against it: confirmation number, certificate, key, and saving them as
 * an NPKI folder. A wrong password must end the connection, so the next step throws IOException.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import hsa.HsaStandIn;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J15: certificate issuance with XCHsaNet against the HSA stand-in on loopback. */
public class HsaTest {
	static HsaStandIn standIn;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		standIn = new HsaStandIn(0, TestData.RES + "server1024", TestData.PWD, TestData.RES + "hsauser", "user01", "hsa-pass");
		// A daemon thread, so the server thread cannot keep the JVM running after the tests.
		Thread t = new Thread(standIn);
		t.setDaemon(true);
		t.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		standIn.close();
	}

	@Test
	public void issueCertificateAndKey() throws Exception {
		XCHsaNet hsa = new XCHsaNet("127.0.0.1", standIn.getPort(), 10, "user01", "hsa-pass", "사용자 정보");
		String cnum = hsa.GetConfirmNum();
		assertEquals(standIn.getConfirmNum(), cnum);
		assertEquals(8, cnum.length());

		byte[] cert = hsa.GetCert();
		assertArrayEquals(TestData.cert("hsauser"), cert);
		byte[] key = hsa.GetKey();
		assertArrayEquals(XCUtil.readFile(TestData.RES + "hsauser/signPri.key"), key);
		// The returned key must decrypt with the password it was issued under.
		assertNotNull(new XCPkcs8Util().GetDecryptedPrivateKey(key, "hsa-pass"));

		// saveCert returns the user folder the certificate was written under.
		String userDir = XCNpki.saveCert(cert, key, tmp.getRoot().getPath());
		assertTrue(XCNpki.getCertInfosDir(userDir).startsWith("이영희()0098765432101234;범용개인;yessign;"));
	}

	@Test
	public void wrongPasswordGetsNoCertificate() throws Exception {
		XCHsaNet hsa = new XCHsaNet("127.0.0.1", standIn.getPort(), 10, "user01", "wrong", "info");
		assertClosed(hsa, true);
		hsa = new XCHsaNet("127.0.0.1", standIn.getPort(), 10, "user01", "hsa-pass", "info");
		hsa.GetConfirmNum();
		// Changing the password after the confirmation number makes the certificate step fail, and
		// no key is obtained.
		hsa.setPwd("wrong");
		assertClosed(hsa, false);
		assertNull(hsa.GetKey());
	}

	/* the stand-in closes the connection: the step fails instead of returning nothing */
	static void assertClosed(XCHsaNet hsa, boolean confirmNum) throws Exception {
		try {
			if (confirmNum) hsa.GetConfirmNum();
			else hsa.GetCert();
			fail();
		} catch (java.io.IOException e) {
		}
	}
}
