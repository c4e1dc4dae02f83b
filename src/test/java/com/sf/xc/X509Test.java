/*
 * Compares the getters of XCX509UtilXml and XCX509Util on the committed user certificate against
 * what the JDK's X509Certificate reports for the same DER. The checks cover the names, serial,
 * validity in UTC and UTC+9, policy, key usage, key ids, subject alternative name, RSA key and
 * PEM. The two classes format some values differently: version as "Version 3" or "V3", and policy
 * as a dotted OID or a name. A second test builds a name without an OU to check that the OU getter
 * returns an empty string.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.Test;

/** J7: the certificate getters, against what the JDK reads from the same certificate. */
public class X509Test {
	@Test
	public void userCertificateGetters() throws Exception {
		byte[] der = TestData.cert("user2048");
		X509Certificate jca = Pkcs1Test.jca(der);
		XCX509UtilXml x = new XCX509UtilXml(der);

		assertEquals("cn=홍길동()0012345678901234,ou=KBstar,ou=personal4IB,o=yessign,c=KR", x.getSubjectDn());
		assertEquals("cn=홍길동()0012345678901234\tou=KBstar\tou=personal4IB\to=yessign\tc=KR", x.getSubjectDn("utf-8", "\t"));
		assertEquals("cn=yessignCA Test,ou=AccreditedCA,o=yessign,c=KR", x.getIssuer());
		assertEquals("홍길동()0012345678901234", x.getSubjectCn());
		assertEquals("ou=KBstar,ou=personal4IB", ((XCX509Util) x).getSubjectOu());
		assertEquals("yessign", x.getSubjectOrg());
		assertEquals("Version 3", x.getVersion());
		assertEquals("V3", new XCX509Util(der).getVersion());
		// getSerial is hexadecimal and getSerialNumberInt is decimal; both must match the JDK
		// serial.
		assertEquals(jca.getSerialNumber(), new BigInteger(x.getSerial(), 16));
		assertEquals(jca.getSerialNumber().toString(), x.getSerialNumberInt());
		assertEquals("sha2RSA", x.getSignatureAlgId());

		String raw = x.getNotAfter();
		LocalDate after = jca.getNotAfter().toInstant().atZone(ZoneOffset.UTC).toLocalDate();
		// The raw notAfter begins with the UTC date as YYMMDD and ends in Z.
		assertEquals(String.format("%02d%02d%02d", after.getYear() % 100, after.getMonthValue(), after.getDayOfMonth()), raw.substring(0, 6));
		assertTrue(raw.endsWith("Z"));
		// getTo is notAfter in UTC+9 in ISO local form with the T replaced by a space, and
		// getNotAfter(1) is that date written with dots.
		String kst = jca.getNotAfter().toInstant().atZone(ZoneOffset.ofHours(9)).toLocalDateTime().toString().replace('T', ' ');
		assertEquals(kst, x.getTo());
		assertEquals(kst.substring(0, 10).replace('-', '.'), x.getNotAfter(1));
		// getRemain counts whole days from today in UTC to the notAfter date.
		assertEquals(ChronoUnit.DAYS.between(LocalDate.now(ZoneOffset.UTC), after), x.getRemain());

		assertEquals("범용개인", new XCX509Util(der).getPolicy());
		assertEquals("1.2.410.200005.1.1.1", x.getPolicy());
		assertEquals("2a 83 1a 8c 9a 45 01 01 01", x.getPolicyCode());
		assertEquals("digitalSignature,non-repudiation", x.getKeyUsage());
		assertEquals("URL=http://ds.yessign.test/crl/dp1.crl", x.getDistributionPoints());
		byte[] ski = jca.getExtensionValue("2.5.29.14"), aki = jca.getExtensionValue("2.5.29.35");
		// The JDK wraps each extension in an OCTET STRING: 4 header bytes come before the SKI
		// bytes, and 6 before the AKI key id, which also sits inside a SEQUENCE and a tag.
		assertEquals(XCHex.encodeLower(Arrays.copyOfRange(ski, 4, ski.length)), x.getSubjectKeyId());
		assertEquals(XCHex.encodeLower(Arrays.copyOfRange(aki, 6, aki.length)), x.getAuthorityKeyId());

		byte[] san = x.getSubjectAltName();
		// getVidMsg is the last 20 bytes of the subject alternative name, behind an OCTET STRING
		// tag (0x04) and its length byte.
		assertArrayEquals(Arrays.copyOfRange(san, san.length - 20, san.length), x.getVidMsg());
		assertEquals(0x04, san[san.length - 22]);

		RSAPublicKey pub = (RSAPublicKey) jca.getPublicKey();
		// Modulus and exponent come as Base64 of unsigned big-endian bytes.
		assertEquals(pub.getModulus(), new BigInteger(1, XCBase64.decode(x.getModulus())));
		assertEquals(pub.getPublicExponent(), new BigInteger(1, XCBase64.decode(x.getExponent())));
		XCPkcs1PublicKey p1 = x.getPkcs1PublicKey();
		assertEquals(pub.getModulus(), XCBigInt.toBig(p1.n, p1.nWordSize));

		String pem = x.getCertPem();
		// The PEM body is broken into 64-character lines, and dropping the newlines leaves Base64
		// that decodes to the exact DER.
		assertEquals(64, pem.indexOf('\n'));
		assertArrayEquals(der, XCBase64.decode(pem.replace("\n", "")));

		x.setEncode("euc-kr"); // the charset given to the call is the one used
		assertEquals("cn=홍길동()0012345678901234,ou=KBstar,ou=personal4IB,o=yessign,c=KR", x.getSubjectDn("utf-8"));
		ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
		// writeObject throws if XCX509UtilXml or a field it holds is not serializable.
		out.writeObject(x);
	}

	@Test
	public void nameWithoutOu() throws Exception {
		XCX509Util x = new XCX509Util();
		// Sets the subject field directly, so only the name getters are used.
		x.subject = new XCX501Name(new X500Name("C=KR,O=yessign,CN=test").getEncoded(), 0);
		assertEquals("", x.getSubjectOu());
		assertEquals("cn=test,o=yessign,c=KR", x.getSubjectDn());
	}
}
