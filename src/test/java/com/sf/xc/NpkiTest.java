/*
 * Saves test certificates into a temporary NPKI tree. It checks the folder path, the stored key
 * bytes, the one-line summaries built from each certificate, and the listing functions, which must
 * skip plain files.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J8: NPKI folders. */
public class NpkiTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void saveAndList() throws Exception {
		String home = tmp.getRoot().getPath();
		String userDir = XCNpki.saveCert(TestData.cert("user2048"), TestData.p8("user2048"), home);
		String sep = File.separator;
		assertEquals(home + sep + "NPKI" + sep + "yessign" + sep + "USER", userDir);
		String certDir = userDir + sep + "cn=홍길동()0012345678901234,ou=KBstar,ou=personal4IB,o=yessign,c=KR";
		assertArrayEquals(TestData.p8("user2048"), XCUtil.readFile(certDir + sep + "signPri.key"));
		// Saving from the server1024 folder lands in the same user folder.
		assertEquals(userDir, XCNpki.saveCert(TestData.RES + "server1024", home));
		// the same certificate again: its folder is there already
		assertEquals("false", XCNpki.saveCert(TestData.cert("user2048"), TestData.p8("user2048"), home));

		// A summary joins four fields with semicolons, the last being getNotAfter(1).
		String user = "홍길동()0012345678901234;범용개인;yessign;" + new XCX509Util(TestData.cert("user2048")).getNotAfter(1);
		assertEquals(user, XCNpki.getCertInfo(TestData.cert("user2048")));
		String listed = XCNpki.getCertInfosDir(userDir);
		assertTrue(listed.contains(user + "\n"));
		assertTrue(listed.contains("xc.server.test;범용개인;yessign;"));
		// Two certificates were saved, so there are exactly two listing lines.
		assertEquals(2, listed.split("\n").length);
		assertEquals(listed, XCNpki.getCertInfosRoot(home));
		for (String f : new String[] { "a", "k", "readme.txt", "t", "x.log", "z" }) { // plain files beside the folders
			XCUtil.saveFile(home + sep + "NPKI" + sep + f, new byte[1]);
			XCUtil.saveFile(userDir + sep + f, new byte[1]);
		}
		String withPath = XCNpki.getCertInfosDirWithPath(home);
		assertTrue(withPath.contains(certDir + sep + "signCert.der;" + user + "\n"));
		// The six plain files in both folders add no lines.
		assertEquals(2, withPath.split("\n").length);
		// A missing folder lists as an empty string rather than an error.
		assertEquals("", XCNpki.getCertInfosDir(home + sep + "none"));
	}

	@Test
	public void caNames() throws Exception {
		// getCaname takes the CA from the o= part of the DN and throws XCException for an unknown
		// one.
		assertEquals("yessign", XCNpki.getCaname("cn=a,o=yessign,c=KR"));
		assertEquals("SignKorea", XCNpki.getCaname("cn=a,o=SignKorea,c=KR"));
		try {
			XCNpki.getCaname("cn=a,o=OtherCA,c=KR");
			fail();
		} catch (XCException e) {
			assertEquals("지원하지 않는 공인인증서 입니다", e.getMessage());
		}
	}
}
