import com.sf.xc.XCPkcs7Util;
import com.sf.xc.XCUtil;
import com.sf.xc.XCX509Util;

/**
 * Example: reads an NPKI folder (signCert.der and signPri.key), prints the certificate's subject,
 * policy and expiry, signs a message and verifies it, envelopes a message and opens it.
 * Arguments: folder and password; by default the test user.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String dir = args.length > 0 ? args[0] : "src/test/resources/user2048";
		String pwd = args.length > 1 ? args[1] : "test1234";

		byte[] cert = XCUtil.readFile(dir + "/signCert.der");
		XCX509Util x509 = new XCX509Util(cert);
		System.out.println("subject : " + x509.getSubjectDn());
		System.out.println("policy  : " + x509.getPolicy());
		System.out.println("expires : " + x509.getNotAfter(1));

		XCPkcs7Util pkcs7 = new XCPkcs7Util();
		byte[] signed = pkcs7.sign("message to sign".getBytes("UTF-8"), dir, pwd);
		System.out.println("signed  : " + signed.length + " bytes of PKCS#7 SignedData");
		System.out.println("verified: " + new String(pkcs7.signVerify(signed), "UTF-8"));

		byte[] enveloped = pkcs7.envelope("message to envelope".getBytes("UTF-8"), cert);
		System.out.println("envelope: " + enveloped.length + " bytes of PKCS#7 EnvelopedData");
		System.out.println("opened  : " + new String(new XCPkcs7Util(dir, pwd).envelopeVerify(enveloped), "UTF-8"));
	}
}
