/*
 * Checks that private keys encrypted by XCPkcs8 open again through XCPkcs8Util with the right
 * password, giving back the same key bytes and the optional random stored in the PrivateKeyInfo.
 * It also checks that the three ChangePassword forms re-encrypt a key, either in memory or in a
 * folder's signPri.key, while keeping the key and random. Finally it builds keys by hand in PBES2,
 * ARIA, NEAT, GPKI SEED and PBES1 SEED form and decrypts them. GetPrivateKeyInfo is always read on
 * the same XCPkcs8Util instance right after GetDecryptedPrivateKey, since that is where the random
 * is taken from.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J6: encrypted private keys, their VID random and the other stored formats. */
public class Pkcs8Test {
	/**
	 * A 20-byte random, expected back byte for byte from getRandom after decryption.
	 */
	static final byte[] RANDOM = TestData.hex("000102030405060708090a0b0c0d0e0f10111213");
	/**
	 * An 8-byte salt used by every hand-built format in openOtherFormats.
	 */
	static final byte[] SALT = TestData.hex("0102030405060708");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writeAndOpenWithRandom() throws Exception {
		byte[] key = TestData.pureKey("server1024");
		// The third argument embeds RANDOM in the PrivateKeyInfo before it is encrypted under
		// "pw".
		byte[] enc = new XCPkcs8().EncryptedPrivateKeyInfo(key, "pw".getBytes(), RANDOM);
		XCPkcs8Util p8 = new XCPkcs8Util();
		assertArrayEquals(key, p8.GetDecryptedPrivateKey(enc, "pw"));
		assertArrayEquals(RANDOM, p8.GetPrivateKeyInfo().getRandom());

		// CheckPassword gives 1 for the right password and -1 for a wrong one;
		// GetDecryptedPrivateKey gives null for a wrong one.
		assertEquals(1, p8.CheckPassword(enc, "pw"));
		assertEquals(-1, p8.CheckPassword(enc, "wrong"));
		assertNull(p8.GetDecryptedPrivateKey(enc, "wrong"));

		// A key written with a null random opens normally and reports a null random.
		XCPkcs8Util none = new XCPkcs8Util();
		assertArrayEquals(key, none.GetDecryptedPrivateKey(new XCPkcs8().EncryptedPrivateKeyInfo(key, "pw".getBytes(), null), "pw"));
		assertNull(none.GetPrivateKeyInfo().getRandom());
	}

	@Test
	public void changePasswordThreeWays() throws Exception {
		byte[] enc = TestData.p8("user2048");
		XCPkcs8Util p8 = new XCPkcs8Util();
		byte[] key = p8.GetDecryptedPrivateKey(enc, TestData.PWD);
		// The committed key carries a random, so the later checks compare against a real value
		// rather than null.
		byte[] random = p8.GetPrivateKeyInfo().getRandom();
		assertNotNull(random);

		// The in-memory form returns new encrypted bytes, or null when the old password is wrong.
		byte[] changed = p8.ChangePassword(enc, TestData.PWD, "new-pw");
		assertNull(p8.ChangePassword(enc, "wrong", "new-pw"));
		assertOpens(changed, "new-pw", key, random);

		File dir = tmp.newFolder();
		XCUtil.saveFile(dir + "/signPri.key", enc);
		// The folder form rewrites signPri.key in place, so the second call below fails: the file
		// is now under "new-pw", not PWD.
		assertTrue(p8.ChangePassword(dir.getPath(), TestData.PWD, "new-pw"));
		assertOpens(XCUtil.readFile(dir + "/signPri.key"), "new-pw", key, random);
		assertFalse(p8.ChangePassword(dir.getPath(), TestData.PWD, "x"));

		// This call succeeds with PWD even though the file is now under "new-pw", so this form
		// decrypts the enc bytes it is given and then overwrites the folder's file.
		assertTrue(p8.ChangePassword(enc, dir.getPath(), TestData.PWD, "third"));
		assertOpens(XCUtil.readFile(dir + "/signPri.key"), "third", key, random);
	}

	/**
	 * Uses a fresh XCPkcs8Util so the random it checks comes only from this decryption.
	 */
	static void assertOpens(byte[] enc, String pwd, byte[] key, byte[] random) throws Exception {
		XCPkcs8Util p8 = new XCPkcs8Util();
		assertArrayEquals(key, p8.GetDecryptedPrivateKey(enc, pwd));
		assertArrayEquals(random, p8.GetPrivateKeyInfo().getRandom());
	}

	/* EncryptedPrivateKeyInfo { AlgorithmIdentifier { oid, params }, OCTET STRING } */
	static byte[] stored(byte[] oid, byte[] params, byte[] encrypted) {
		// Builds SEQUENCE { SEQUENCE { oid, params }, OCTET STRING encrypted }; oid and params
		// must already be DER-encoded.
		XCDer der = new XCDer();
		return der.SEQUENCE(cat(der.SEQUENCE(cat(oid, params)), der.OCTETSTRING(encrypted)));
	}

	static byte[] cat(byte[] a, byte[] b) {
		// Copies a and then b into one new array.
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	static byte[] padded(byte[] m) {
		// Pads to the next multiple of 16, always adding 1 to 16 bytes, each byte holding the pad
		// length; for example, 20 bytes become 32 filled with 12, and 32 bytes become 48 filled
		// with 16.
		byte[] p = Arrays.copyOf(m, (m.length / 16 + 1) * 16);
		Arrays.fill(p, m.length, p.length, (byte) (p.length - m.length));
		return p;
	}

	@Test
	public void openOtherFormats() throws Exception {
		XCDer der = new XCDer();
		byte[] key = TestData.pureKey("server1024");
		byte[] info = new XCPrivateKeyInfo().EncodePrivateKeyInfo(key, RANDOM);
		// A password longer than 31 bytes, used for every format below.
		String password = "a gpki password longer than 31 chars";
		byte[] pwd = password.getBytes();
		// The PBES1-style parameters SEQUENCE { salt, 2048 iterations }, shared by the ARIA, NEAT,
		// GPKI SEED and PBES1 SEED keys.
		byte[] pbes = der.SEQUENCE(cat(der.OCTETSTRING(SALT), der.INTEGER(2048)));

		// PBES2: PBKDF2 (with its optional key length) and SEED-CBC with the IV in the scheme's parameters
		byte[] iv = TestData.hex("f0e0d0c0b0a090807060504030201000");
		// PBKDF2 parameters with salt, 2048 iterations and the optional key length of 16.
		byte[] kdf = der.SEQUENCE(cat(XCOid.idPBKDF2, der.SEQUENCE(cat(cat(der.OCTETSTRING(SALT), der.INTEGER(2048)), der.INTEGER(16)))));
		byte[] scheme = der.SEQUENCE(cat(XCOid.pbeWithSHA1AndSEED, der.OCTETSTRING(iv)));
		// The XCPkcs5 built with iv encrypts with the same IV that the scheme parameters carry.
		byte[] pbes2 = stored(XCOid.idPBES2, der.SEQUENCE(cat(kdf, scheme)), new XCPkcs5(iv).Pbes2Encrypt(info, pwd, SALT, 2048));

		// GPKI ARIA: PBKDF1, the IV from SHA-1 of the key's last four bytes
		XCPkcs5 p5 = new XCPkcs5();
		p5.setAlgorithmId(XCPkcs5.PKCS5OID_PBEWithSHA1AndARIA);
		// Derives a 16-byte key; the IV is then read from p5.mIv after PBKDF1 has run on the same
		// object.
		byte[] k = p5.PBKDF1(pwd, SALT, 2048, 16);
		byte[] aria = stored(XCOid.pbeWithGPKISHA1AndARIA, pbes, new XCAria(128).encryptCBC(padded(info), p5.mIv, k));

		// GPKI NEAT and GPKI SEED: key and IV from the PKCS#12-style derivation, modes 1 and 2
		Method kdf1 = XCPkcs5.class.getDeclaredMethod("PBKDF1_NEAT", byte[].class, byte[].class, int.class, int.class, int.class);
		// PBKDF1_NEAT is reached by reflection, and setAccessible lets the test call it whatever
		// its access.
		kdf1.setAccessible(true);
		p5.setAlgorithmId(XCPkcs5.PKCS5OID_PBEWithSHA1AndNEAT);
		// The last argument selects the output: mode 1 gives the 16-byte key nk and mode 2 the
		// 16-byte IV niv.
		byte[] nk = (byte[]) kdf1.invoke(p5, pwd, SALT, 2048, 16, 1), niv = (byte[]) kdf1.invoke(p5, pwd, SALT, 2048, 16, 2);
		byte[] neat = stored(XCOid.pbeWithGPKISHA1AndNEAT, pbes, new XCNeat().encryptCBC(padded(info), niv, nk));
		// GPKI SEED uses the same derived key and IV as NEAT and differs only in cipher and OID.
		byte[] seed = stored(XCOid.pbeWithSEEDCBC_GPKI, pbes, new XCSeed().encryptCBC(padded(info), niv, nk));

		// NPKI SEED, id 4: PBKDF1 and the fixed IV; its OID is the first eight bytes of GPKI SEED's
		p5.setAlgorithmId(XCPkcs5.PKCS5OID_PBEWithSHA1AndSEED);
		// Pbes1Encrypt pads and encrypts by itself, so padded is not used here.
		byte[] seed4 = stored(XCOid.pbeWithSHA1AndSEED, pbes, p5.Pbes1Encrypt(info, pwd, SALT, 2048));

		// Every format must yield the original key and RANDOM under the long password.
		for (byte[] enc : new byte[][] { pbes2, aria, neat, seed, seed4 }) {
			XCPkcs8Util p8 = new XCPkcs8Util();
			assertArrayEquals(key, p8.GetDecryptedPrivateKey(enc, password));
			assertArrayEquals(RANDOM, p8.GetPrivateKeyInfo().getRandom());
		}
		// The wrong-password check covers four of the five formats.
		for (byte[] enc : new byte[][] { pbes2, aria, neat, seed4 }) {
			assertEquals(-1, new XCPkcs8Util().CheckPassword(enc, "wrong"));
		}
	}
}
