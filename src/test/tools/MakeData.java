/*
 * Builds test data from a tmp folder into an out folder. For three RSA folders it encrypts each
 * pre-made key .der with its .rand random under that folder's password into signPri.key. It then
 * creates a kcdsa folder: it generates 1024-bit domain parameters and a key pair, signs a v3
 * certificate for that key with the CA RSA key from tmp, and stores the private key as a
 * hand-assembled EncryptedPrivateKeyInfo. Each RSA folder's password here matches the one the
 * tests use for it.
 */
import com.sf.xc.XCDer;
import com.sf.xc.XCPkcs8;
import com.sf.xc.XCUtil;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.crypto.generators.DSAParametersGenerator;
import org.bouncycastle.crypto.params.DSAParameters;

/** Writes signPri.key for the RSA folders, and the whole KCDSA folder. Args: tmp dir, out dir. */
public class MakeData {
	public static void main(String[] a) throws Exception {
		String tmp = a[0], out = a[1];
		String[][] users = { { "user2048", "test1234" }, { "server1024", "test1234" }, { "hsauser", "hsa-pass" } };
		for (String[] u : users) {
			byte[] key = XCUtil.readFile(tmp + "/" + u[0] + ".der");
			byte[] rand = XCUtil.readFile(tmp + "/" + u[0] + ".rand");
			XCUtil.saveFile(out + "/" + u[0] + "/signPri.key", new XCPkcs8().EncryptedPrivateKeyInfo(key, u[1].getBytes(), rand));
		}

		SecureRandom rnd = new SecureRandom();
		DSAParametersGenerator gen = new DSAParametersGenerator();
		// 1024-bit p with certainty 80 for the prime tests.
		gen.init(1024, 80, rnd);
		DSAParameters dp = gen.generateParameters();
		BigInteger p = dp.getP(), q = dp.getQ(), g = dp.getG();
		// Gives x in [1, 2^(bits of q - 1)], so it is never zero and always below q.
		BigInteger x = new BigInteger(q.bitLength() - 1, rnd).add(BigInteger.ONE);
		// The public key is g raised to the inverse of x mod q, not g^x as in plain DSA.
		BigInteger y = g.modPow(x.modInverse(q), p);
		ASN1ObjectIdentifier kcdsa = new ASN1ObjectIdentifier("1.2.410.200004.1.21");
		// p, q and g as a DER SEQUENCE, used both in the certificate key's algorithm parameters
		// and in the private key.
		DERSequence pqg = new DERSequence(new ASN1Encodable[] { new ASN1Integer(p), new ASN1Integer(q), new ASN1Integer(g) });

		Certificate ca = Certificate.getInstance(XCUtil.readFile(tmp + "/ca.der"));
		// The same AlgorithmIdentifier goes inside the TBS and in the outer certificate, since the
		// two must match.
		AlgorithmIdentifier sha256Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(4100));
		tbs.setSignature(sha256Rsa);
		tbs.setIssuer(ca.getSubject());
		tbs.setStartDate(new Time(new Date()));
		// Valid from now for 3650 days.
		tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 3650L * 86400000L)));
		tbs.setSubject(new X500Name("C=KR,O=yessign,OU=personal4IB,OU=KBstar,CN=김철수()0011112222333344"));
		tbs.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(new AlgorithmIdentifier(kcdsa, pqg), new ASN1Integer(y)));
		TBSCertificate t = tbs.generateTBSCertificate();
		Signature s = Signature.getInstance("SHA256withRSA");
		// ca.p8 must hold an unencrypted PKCS#8 RSA key.
		s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(XCUtil.readFile(tmp + "/ca.p8"))));
		s.update(t.getEncoded());
		// Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signature BIT STRING }.
		byte[] cert = new DERSequence(new ASN1Encodable[] { t, sha256Rsa, new DERBitString(s.sign()) }).getEncoded();
		new java.io.File(out + "/kcdsa").mkdirs();
		XCUtil.saveFile(out + "/kcdsa/signCert.der", cert);

		// PrivateKeyInfo with version 0, the kcdsa algorithm with pqg, and x as a DER INTEGER
		// inside the OCTET STRING.
		byte[] pki = new DERSequence(new ASN1Encodable[] { new ASN1Integer(0), new DERSequence(new ASN1Encodable[] { kcdsa, pqg }),
				new DEROctetString(new ASN1Integer(x)) }).getEncoded();
		XCPkcs8 p8 = new XCPkcs8();
		byte[] alg = p8.EncryptionAlgorithmIdentifier();
		byte[] enc = p8.EncryptedData(pki, "test1234".getBytes());
		// The algorithm identifier and the encrypted data are joined and then wrapped in one
		// SEQUENCE to form the EncryptedPrivateKeyInfo.
		byte[] both = new byte[alg.length + enc.length];
		System.arraycopy(alg, 0, both, 0, alg.length);
		System.arraycopy(enc, 0, both, alg.length, enc.length);
		XCUtil.saveFile(out + "/kcdsa/signPri.key", new XCDer().SEQUENCE(both));
	}

}
