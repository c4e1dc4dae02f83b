/*
 * Keeps DER-encoded identifiers and a few small ASN.1 fragments as static byte arrays, for code
 * that writes or recognises certificate, signature, PKCS#5/#7/#12 and key-usage data by copying or
 * comparing raw bytes. The class has no methods or instance state, so every value is read straight
 * off a static field. The arrays do not share one shape. Most are a full OBJECT IDENTIFIER
 * element: tag 0x06, a length byte, then the content. The signature and digest groups are whole
 * AlgorithmIdentifier SEQUENCEs, the Policy group is bare OID content, and the key-usage group is
 * BIT STRING elements, so a field's shape decides how a caller must match or splice it.
 */
package com.sf.xc;

import java.io.Serializable;

/**
 * X.500 Object Info(OID)<br>
 * <br>
 * 
 * X.509 Certificate : 
 *   issuer/subject name <br>
 *      countryName                           2.5.4.6(0x550406) <br>
 *      organizationName                      2.5.4.10(0x55040a)<br>
 *      organizationalUnitName                2.5.4.11(0x55040b)<br>
 *      commonName                            2.5.4.3(0x550403) <br>
 *   authority key identifier (A)             2.5.29.35(0x551d23)<br>
 *   subject key identifier (A)               2.5.29.14(0x551d0e)<br>
 *   key usage (A)                            2.5.29.15(0x551d0f)<br>
 *   private key usage period (A)             2.5.29.16(0x551d10)<br>
 *   certificate policies (A)                 2.5.29.32(0x551d20)<br>
 *   policy mappings                          2.5.29.33(0x551d21)<br>
 *   subject alternativ name (E)              2.5.29.17(0x551d11)<br>
 *   issuer alternativ name (E)               2.5.29.18(0x551d12)<br>
 *   subject directory attributes (E)         2.5.29.9(0x551d09)<br>
 *   basic constraints (C)                    2.5.29.19(0x551d13)<br>
 *   name constraints (C)                     2.5.29.30(0x551d1e)<br>
 *   policy constraints (C)                   2.5.29.36(0x551d24)<br>
 *   extended key usage (NC)                  2.5.29.37(0x551d25)<br>
 *   crl disritubtion points(NC)              2.5.29.31 (0x551d1f)<br>
 *   authority information access (NC)        1.3.6.1.5.5.7.1.1 (0x2b06010505070101)<br>
 *     
 *  Signature Algorithm: <br>
 *  signatureAlgorithm : signatureValue  <br>
 *           (rsaEncryption)                  1.2.840.113549.1.1.1(0x2a864886f70d010101); sepc="params: NULL"<br>
 *            (md5withRsaEncryption)          1.2.840.113549.1.1.4(0x2a864886f70d010104); sepc="params: NULL"<br>
 *            (sha1withRsaEncryption)         1.2.840.113549.1.1.5(0x2a864886f70d010105); sepc="params: NULL"<br>
 *            (sha256withRsaEncryption)       1.2.840.113549.1.1.11(0x2a864886f70d01010b); sepc="params: NULL"<br>
 *           (has160WithKcdsa)                1.2.410.200004.1.22(0x2a831a8c9a440116)<br>
 *           (sha1WithKcdsa)                  1.2.410.200004.1.23(0x2a831a8c9a440117)<br>
 *  Public Key Algoritm<br>
 *   subjectPublickeyInfo(KCDSA)               1.2.410.200004.1.21<br>
 *   subjectPublickeyInfo(RSAPublickey)        1.2.840.113549.1.1.1<br>
 *   
 *  Policy  <br>
 *    yessign<br>
 *      person                                 1.2.410.200005.1.1.1<br>
 *      bank Insur                             1.2.410.200005.1.1.4<br>
 *      limittd                                1.2.410.200005.1.1.6<br>
 *      cardissuer                             1.2.410.200005.1.1.6.2<br>
 *    signkorea<br>
 *      special person                         1.2.410.200004.5.1.1.1<br>
 *      public person                          1.2.410.200004.5.1.1.5<br>
 *      public biz                             1.2.410.200004.5.1.1.7<br>
 *      bank Insur                             1.2.410.200004.5.1.1.9<br>
 *      cardissuer                             1.2.410.200004.5.1.1.9.2<br>
 *      public person for silver               1.2.410.200004.5.1.1.17<br>
 *    signgate<br>
 *      public biz                             1.2.410.200004.5.2.1.1<br>
 *      public person                          1.2.410.200004.5.2.1.2<br>
 *      bank person                            1.2.410.200004.5.2.1.7.1<br>
 *      bank low                               1.2.410.200004.5.2.1.5.12<br>
 *      cardissuer                             1.2.410.200004.5.2.1.7.3<br>
 *  POLICY DATA/ SIGNED DATA /EnvelopData / PBE <br>
 *     data                                    1.2.840.113549.1.7.1 (pkcs7) (2a864886f70d010701)<br>
 *     signedData                              1.2.840.113549.1.7.2 (pkcs7) (2a864886f70d010702); sepc="SignedData"<br>
 *     envelopedData                           1.2.840.113549.1.7.3 (pkcs7) (2a864886f70d010703); sepc="EnvelopedData"<br>
 *     pbeWithSHA1And3KeyTripleDES-CBC         1.2.840.113549.1.12.1.3 (pkcs12-PbeIds)<br>
 *     PBKDF2                                  1.2.840.113549.1.5.12(pkcs5)<br>
 *     PBES2                                   1.2.840.113549.1.5.13(pkcs5)<br>
 *     pbeWithSHA1And128BitSEED-CBC            1.2.410.200004.1.4<br>
 *     pbeWithSHA1And128BitSEED-CBC            1.2.410.200004.1.15<br>  
 *     pbeWithSEEDCBC_GPKI                     1.2.410.200004.1.4.2<br>   
 *     pbeWithGPKISHA1AndNEAT                  1.2.410.100001.1.7<br>
 *     pbeWithGPKISHA1AndARIA                  1.2.410.100001.1.24<br>
 *     VID random                              1.2.410.200004.10.1.1.3<br>
 *  SIGNER ATTRIBUTE<br>    
 *     Content-Type                            1.2.840.113549.1.9.3(2a864886f70d010903)<br>
 *     digest                                  1.2.840.113549.1.9.4(2a864886f70d010904)<br>
 *     signingTime                             1.2.840.113549.1.9.5(2a864886f70d010905); sepc="UTCTime"<br>
 *     digest algorithm                        sepc="SHA-1:{1.3.14.3.2.26} SHA-256:{2.16.840.1.101.3.4.2.1} HAS160:{1.2.410.200004.1.2}"<br>  
 *     EnvelopeContentEncriptionAlgorthm       ARIA128-CBC 1.2.410.100001.1.20, NEAT128-CBC 1.2.410.100001.1.3
 *  <br>
 *
 */
public class XCOid  implements Serializable {
	
	public final static byte [] country = 
		new byte [] {0x06, 0x03, 0x55, 0x04, 0x06};
	public final static byte [] organizationName = 
		new byte [] {0x06, 0x03, 0x55, 0x04, 0x0a};
	public final static byte [] organizationalUnit =
		new byte [] {0x06, 0x03, 0x55, 0x04, 0x0b};
	public final static byte [] commonName = 
		new byte [] {0x06, 0x03, 0x55, 0x04, 0x03};
	
	/**
	 * This array holds the OID element (06 09 plus nine content bytes) followed by a NULL
	 * parameters element 05 00, but no enclosing SEQUENCE header. It therefore matches the inside
	 * of an RSA AlgorithmIdentifier rather than the whole structure.
	 */
	public final static byte [] subjectPublicKeyInfoRSA =
		new byte []{0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 
	                            0x01, 0x05, 0x00};
	// 1.2.410.200004.1.21  OID: KCDSA public key
	public final static byte [] subjectPublicKeyInfoKCDSA =
		new byte [] {0x06, 0x08, 0x2a, (byte) 0x83, 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, 0x01, 0x15};
	
	/**
	 * The extension OIDs from here through crlDistributionPoint sit under arc 2.5.29, encoded as
	 * 0x55 0x1d. Each is therefore 06 03 55 1d plus one byte holding the last arc; for example,
	 * 0x23 is 35 here. A matcher can tell these apart only by that final byte.
	 */
	public final static byte [] authorityKeyIdentifier =
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x23};
	public final static byte [] subjectKeyIdentifier =
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x0e};
	public final static byte [] keyUsage  =
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x0f};
	public final static byte [] privateKeyeyUsage = 
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x10};
	public final static byte [] certificatePolicies = 
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x20};
	public final static byte [] policyMappings =
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x21};
	public final static byte [] subjectAltName = 
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x11};
	public final static byte [] issuerAltName  =
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x12};
	public final static byte [] subjectDirectoryAttributes = 
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x09};
	public final static byte [] basicConstraints = 
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x13};
	public final static byte [] nameConstraints = 
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x1e };
	public final static byte [] policyConstraints = 
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x24 };
	public final static byte [] extendedKeyUsage = 
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x25};
	public final static byte [] crlDistributionPoint = 
		new byte [] {0x06, 0x03, 0x55, 0x1d, 0x1f };
	/**
	 * This one needs eight content bytes for 1.3.6.1.5.5.7.1.1: 0x2b packs 1.3 as 40*1+3 = 43,
	 * then each remaining arc below 128 takes one byte.
	 */
	public final static byte [] authorityInfoAccess = 
		new byte [] {0x06, 0x08, 0x2b, 0x06, 0x01, 0x05, 0x05, 0x7, 0x01, 0x01 };
		
	/**
	 * The RSA signature arrays are whole AlgorithmIdentifier SEQUENCEs. Here 30 0d opens a 13-byte
	 * body made of the 11-byte OID element and the 2-byte NULL 05 00. The four arrays through
	 * RSAEncryption match in every byte except index 12 (0x04, 0x05, 0x0b, 0x01), so a comparison
	 * that stops before that byte cannot separate them.
	 */
	public final static byte [] MD5WithRSAEncryption =
		new byte [] {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte)0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 
			         0x04,0x05, 0x00};
	public final static byte [] SHA1WithRSAEncryption =
		new byte [] { 0x30,0x0d, 0x06, 0x09, 0x2a, (byte)0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 
        			  0x05,0x05, 0x00};
	public final static byte [] SHA2WithRSAEncryption =
		new byte [] { 0x30,0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 
						 0x0b, 0x05, 0x00 };
	
	/**
	 * Byte for byte, this is subjectPublicKeyInfoRSA with the 30 0d SEQUENCE header in front, so
	 * the last 13 bytes of this array equal that field.
	 */
	public final static byte [] RSAEncryption     =
		new byte [] { 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, (byte) 0x0d, 0x01, 0x01, 
                		 0x01, 0x05, 0x00 };
	/**
	 * The KCDSA signature SEQUENCEs carry no parameters, so the body length is 0x0a = 10: just 06
	 * 08 and eight content bytes. The last byte is 0x17 (23) here and 0x16 (22) in
	 * HAS160WithKCDSA, and code expecting the trailing 05 00 of the RSA forms will not find it in
	 * these two.
	 */
	public final static byte [] SHA1WihtKCDSA = 
		new byte [] { 0x30, (byte) 0xa, 0x06, (byte) 0x8, 0x2a,(byte) 0x83, 0x1a,(byte) 0x8c, (byte) 0x9a, 0x44, 0x01, (byte)0x17 };
	public final static byte [] HAS160WithKCDSA =
		new byte [] { 0x30, (byte) 0x0a, (byte) 0x06, (byte) 0x08, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x01, (byte) 0x16 };
	
	/**
	 * The Policy arrays hold only OID content bytes, with no 06 tag or length, so they must be
	 * compared against the content of a policy identifier rather than the whole element. Worked
	 * for 1.2.410.200005.1.1.1: 0x2a packs 1.2; 410 = 3*128+26 gives 83 1a; 200005 = 12*16384 +
	 * 26*128 + 69 gives 8c 9a 45; then come 01 01 01.
	 */
	public final static byte [] PolicyYessignPersonal = 
		new byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x45, (byte) 0x01, (byte) 0x01, (byte) 0x01 }; 

	public final static byte [] PolicyYessignBankInsur = 
		new byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x45, 0x01, (byte) 0x01,(byte) 0x04 }; 

	public final static byte [] PolicyYessignLimitedUsage= 
		new byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x45,0x01, (byte) 0x01, (byte) 0x06 }; 

	/**
	 * This array is the one above plus a trailing 0x02. A match that only checks whether data
	 * starts with the shorter array also accepts this policy, while comparing the full length
	 * keeps the two apart.
	 */
	public final static byte [] PolicyYessignCreditCard = 
		new byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x45,0x01, (byte) 0x01, (byte) 0x06, (byte) 0x02 }; 


	/**
	 * The next eleven arrays use fourth arc 200004 (last byte 0x44) instead of 200005. After 05,
	 * the first six continue with 01 and the last five with 02. Within the first six, the 09 02
	 * array again extends the 09 array by one byte.
	 */
	public final static byte [] PolicySignkoreaSpecialPerson =
		new  byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x01 };

	public final static byte [] PolicySignkoreaPubPerson =
		new  byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x05 };

	public final static byte [] PolicySignkoreaPubBiz =
		new  byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x05,(byte) 0x01, (byte) 0x01, (byte) 0x07 };

	public final static byte [] PolicySignkoreaBankInsur =
		new  byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x09 };

	public final static byte [] PolicySignkoreaCreditCard =
		new  byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x09, (byte) 0x02 };

	/**
	 * 0x11 is arc 17; a content byte below 0x80 is the arc value itself, so every arc up to 127
	 * takes exactly one byte.
	 */
	public final static byte [] PolicySignkoreaSilverPerson =
		new  byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, 0x11 };

	public final static byte [] PolicySigngatePubBiz =
		new  byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, 0x01 };

	public final static byte [] PolicySigngatePubPerson =
		new  byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x05,(byte) 0x02, (byte) 0x01, (byte) 0x02 };

	public final static byte [] PolicySigngateBankPerson =
		new  byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x07, (byte) 0x01 };

	public final static byte [] PolicySigngateBankLow =
		new  byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, 0x05, 0x0c };

	public final static byte [] PolicySigngateCreditCard =
		new  byte [] { 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x07, (byte) 0x03 };

	/**
	 * This identifier has 10 content bytes, hence length 0x0a. It keeps the 2a 86 48 86 f7 0d
	 * prefix of the other 1.2.840.113549 identifiers in this class, where 86 48 is 840 = 6*128+72
	 * and 86 f7 0d is 113549.
	 */
	public final static byte [] pbeWithSHA1And3KeyTDES=
		new byte [] { 0x06, 0x0a, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x0c, 
					   0x01, 0x03 };
	/**
	 * The two SEED entries differ only in the last arc (0x04 = 4, 0x0f = 15). pbeWithSEEDCBC_GPKI
	 * is the first of them with a further 0x02 arc, so its length byte is 0x09 rather than 0x08.
	 */
	public final static byte [] pbeWithSHA1AndSEED =
		new byte [] { 0x06, 0x08, 0x2a, (byte) 0x83, 0x1a, (byte) 0x8c, (byte)0x9a, 0x44, 0x01, (byte) 0x04};

	public final static byte [] pbeWithSHA1AndSEED1 =
		new byte [] { 0x06, 0x08, 0x2a, (byte) 0x83, 0x1a, (byte) 0x8c, (byte)0x9a, 0x44, 0x01, (byte) 0x0f};
		
	public final static byte [] pbeWithSEEDCBC_GPKI =
		new byte [] { 0x06, 0x09, 0x2a, (byte) 0x83, 0x1a, (byte) 0x8c, (byte)0x9a, 0x44, 0x01, (byte) 0x04, (byte)0x02 };

	/**
	 * The PKCS#5 identifiers share every byte but the last: 0x0c (12) here and 0x0d (13) in
	 * idPBES2.
	 */
	public final static byte [] idPBKDF2 = 
		new byte [] { 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,(byte) 0xf7, 0x0d, 0x01, 0x05, 0x0c };
	public final static byte [] idPBES2 =
		new byte [] { 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x05, 0x0d };
	
	/**
	 * The same 12 bytes reappear inside vidAttribute, starting at index 4 of that array.
	 */
	public final static byte [] oidVidRandom = 
		new byte [] { 0x06, 0x0a, 0x2a, (byte) 0x83, 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, 0x0a, 0x01, 0x01, 0x03 }; 

	/**
	 * Only the header of a [0]-tagged attribute is stored. The lengths nest as follows: 0x27 = 39
	 * = 2 + 37 for the SEQUENCE; 0x25 = 37 = 12 (OID element) + 2 + 23 for the SET; 0x17 = 23 = 2
	 * + 21 for the BIT STRING, whose 0x15 = 21 counts the unused-bits byte 0x00 plus 20 value
	 * bytes. The array ends right after that 0x00, so exactly 20 bytes must follow it, or every
	 * enclosing length is wrong.
	 */
	public final static byte [] vidAttribute = 
		new byte [] {(byte)0xa0, 0x27, 0x30, 0x25, 0x06, 0x0a, 0x2a, (byte) 0x83, 0x1a, (byte) 0x8c, (byte) 0x9a, 0x44, 0x0a, 0x01, 0x01, 0x03, 0x31, 0x17, 0x03,0x15, 0x00};


	/**
	 * These GPKI identifiers live under 1.2.410.100001, where 100001 = 6*16384 + 13*128 + 33 packs
	 * to 86 8d 21. This entry ends in arc 7, and pbeWithGPKISHA1AndARIA ends in 0x18 = 24.
	 */
	public final static byte [] pbeWithGPKISHA1AndNEAT =
		new byte [] { 0x06, 0x08, 0x2a, (byte) 0x83, 0x1a, (byte) 0x86, (byte)0x8d, 0x21, 0x01, (byte) 0x07 };

	public final static byte [] pbeWithGPKISHA1AndARIA =
		new byte [] { 0x06, 0x08, 0x2a, (byte) 0x83, 0x1a, (byte) 0x86, (byte)0x8d, 0x21, 0x01, (byte) 0x18 };

	/**
	 * The three PKCS#7 content types are full OID elements that differ only in the last byte: 01
	 * for data, 02 for signed data, 03 for enveloped data.
	 */
	public final static byte [] pkcs7Data =
		new byte [] {(byte) 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07, 0x01};

	public final static byte [] pkcs7SignedData =
		new byte [] {(byte) 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07, 0x02};

	public final static byte [] pkcs7EnvelopedData =
		new byte [] { (byte) 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07, 0x03};

	/**
	 * The digest AlgorithmIdentifiers are stored whole, with NULL parameters. SHA-1's
	 * 1.3.14.3.2.26 needs only five content bytes (0x2b packs 1.3, 0x1a is 26), so the SEQUENCE
	 * body is 9 = 7 + 2.
	 */
	public final static byte [] digestAlgorithmSha1 =
		new byte [] { 0x30, 0x09, 0x06, 0x05, (byte)0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00 };

	/**
	 * 0x60 packs 2.16 as 40*2+16 = 96. The OID element takes 11 bytes and the NULL takes 2, giving
	 * the 0x0d body length.
	 */
	public final static byte [] digestAlgorithmSha2 =
		new byte [] {(byte) 0x30, 0x0d,(byte)  0x06, 0x09, 0x60, (byte)0x86, 0x48, 0x01,(byte) 0x65, 0x03, 0x04,(byte)0x02,0x01,0x05, 0x00};

	/**
	 * Eight content bytes plus tag and length make a 10-byte OID element; the NULL adds 2, giving
	 * 0x0c. Unlike the KCDSA signature forms, this one carries 05 00.
	 */
	public final static byte [] digestAlgorithmHAS160 = 
		new byte[] {(byte)0x30, 0x0c, (byte)0x06, 0x08, 0x2a, (byte)0x83, 0x1a, (byte)0x8c, (byte)0x9a, 0x44, 0x01 , 0x02, 0x05, 0x00 };

	/**
	 * These content-encryption OIDs sit under the same 1.2.410.100001 arc as the GPKI PBE entries.
	 * The last byte 0x14 is arc 20 here, and 0x03 is arc 3 in NEAT128_CBC.
	 */
	public final static byte [] ARIA128_CBC = new byte[] { 
		0x06, 0x08, 0x2a, (byte) 0x83, 0x1a, (byte) 0x86, (byte) 0x8d, 0x21, 0x01 , 0x14 };

	public final static byte [] NEAT128_CBC =
		new byte [] { (byte) 0x06, (byte) 0x08, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x86, (byte) 0x8d, 0x21, 0x01, (byte) 0x03};

	
	/**
	 * The signer-attribute OIDs differ only in the last byte: 03 for content type, 05 for signing
	 * time, 04 for message digest.
	 */
	public final static byte [] contentType =
		new byte [] { (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x09, 0x03 };

	public final static byte [] signingTime =
		new byte [] { (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x09, 0x05 }; 

	public final static byte [] messageDigest =
		new byte [] { (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x09, 0x04 };

	/**
	 * The key-usage arrays are complete BIT STRING elements: tag 03, length 2, an unused-bits
	 * count, then one value byte whose top bit is KeyUsage bit 0. Here 0x20 sets bit 2,
	 * keyEncipherment, and bits 3 to 7 are unused, hence 05.
	 */
	public final static byte [] keyUsageKeyEncipherment =
		new byte [] { 0x03, 0x02, 0x05, 0x20 };

	/**
	 * 0x80 sets only bit 0, digitalSignature, leaving seven unused bits.
	 */
	public final static byte [] keyUsageDigitalSignature =
		new byte [] { 0x03, 0x02, 0x07, (byte) 0x80 };

	/**
	 * 0xC0 sets bits 0 and 1 together, digitalSignature and nonRepudiation, so six bits are
	 * unused. A whole-array comparison will not match a value that sets any further bit.
	 */
	public final static byte [] keyUsageDSNonRepudiation =
		new byte [] { 0x03, 0x02, 0x06, (byte) 0xC0 };

}
