/*
 * Parses a DER-encoded X.509 certificate into public fields by moving one byte offset through the
 * structure. CerificateStructure enters the outer SEQUENCE, then calls dTBSCertificate,
 * dSignatureAlgorithm and dSignatureValue in that order. Each d-method takes the array and a start
 * offset, stores what it decodes in fields, and returns how many bytes it consumed so the caller
 * can advance. dTBSCertificate chains the same pattern over version, serial, signature, names,
 * validity and key info, then passes any trailing tagged fields to dOptional. All decoding goes
 * through the shared XCDer instance, so the fields hold the results of the last parse.
 */
package com.sf.xc;

import java.io.Serializable;

public class XCX509 implements Serializable {

	/**
	 * The first three values are what dSignature stores in signatureAlgorithm; RSA and KCDSA are
	 * what dSubjectPublicKeyInfo stores in signAlg.
	 */
	public static final String SignatureAlgorithmShaRsa = "sha1RSA";
	public static final String SignatureAlgorithmMd5Rsa = "md5RSA";
	public static final String SignatureAlgorithmSha2 = "sha2RSA";
	public static final String SignatureAlgorithmRSA = "RSA";
	public static final String SignatureAlgorithmKCDSA = "KCDSA";

	/**
	 * One-based: dVersion stores the encoded value plus one.
	 */
	public int version;

	public int serialNumber;
	/**
	 * serialNumberByte holds the INTEGER content from dt.dest, serialNumberDer its full encoding,
	 * and serialNumber the value from dt.num.
	 */
	public	byte[]			serialNumberByte			= null;
	public	byte[]			serialNumberDer	= null;
	/**
	 * Stays "empty" until dSignature runs, which sets one of the constants or "Unknown".
	 */
	public	String	signatureAlgorithm			= "empty";
	/**
	 * Only dSignatureAlgorithm changes this, and only to "SHA2".
	 */
	public	String	hashAlgorithm				= "empty";
	XCX501Name	issuer						= null;
	XCX501Name	subject						= null;
	byte[]			issuerDer					= null;
	byte[]			subjectDer					= null;
	/**
	 * Raw UTCTime characters, without the tag and length bytes.
	 */
	public	byte[]			notBefore					= null;
	public	byte[]			notAfter					= null;
	public	byte[]			subjectPublicKey			= null;
	public byte[]		issuerUniqueID				= null;
	public byte[] 		subjectUniqueID				= null;

	/**
	 * Filled only when the key info matches the KCDSA OID; an RSA key leaves them null.
	 */
	public byte[]		pubP	= null;
	public byte[]		pubQ	= null;
	public byte[]		pubG	= null;
	public String signAlg			= null;


	/**
	 * Stays null unless the TBSCertificate carries a [3] tagged field.
	 */
	XCX509Extension 	extension					= null;

	/**
	 * The exact TBSCertificate bytes, header included, which are the bytes the signature covers.
	 */
	protected byte[] tbsCert							= null;
	protected byte[] signatureValue						= null;

	public XCDer der = new XCDer();

	/**
	 * Leaves every field at its default; call CerificateStructure before reading any of them.
	 */
	public XCX509() {
		
	}
	
	
	public XCX509(byte[] cert) throws XCException {
		CerificateStructure(cert);
	}

	public void CerificateStructure(byte[] cert) throws XCException{
        XCDerType dt = null;
        int pos = 0;
        int len = 0;
        dt = der.dSEQUENCE(cert, pos);		//SEQUENCE
        pos += dt.ret;
		// After the outer header, pos points at the first byte of the TBSCertificate header, so
		// the copy below includes that header.
		int start = pos;
        pos += dTBSCertificate(cert, pos);		//TBSCertificate ::= SEQUENCE
		int end = pos;
		len = end - start;
		tbsCert = new byte[len];
		System.arraycopy(cert, start, tbsCert, 0, len);
        // Signature algorithm and signature value follow the TBSCertificate, so these calls must
        // come after it.
        pos += dSignatureAlgorithm(cert, pos);
        pos += dSignatureValue(cert, pos);	
	}
	
	public int dTBSCertificate(byte[] cert, int inOff) throws XCException{
        XCDerType     	dt       		= null;
        int           	pos     		= inOff;
        int				totLen			= 0;
        
        dt = der.dSEQUENCE(cert, pos);		//SEQUENCE
        pos += dt.ret;
        totLen = dt.ret + dt.len; // compared with pos - inOff, which counts the header too
        pos += dVersion(cert, pos);
        pos += dSerialNumber(cert, pos);
        pos += dSignature(cert, pos);
        pos += dIssuer(cert, pos);
        pos += dValidity(cert, pos);
        pos += dSubject(cert, pos);
        pos += dSubjectPublicKeyInfo(cert, pos);
        
        // Up to three optional fields ([1], [2], [3]) may follow; each check stops once the
        // consumed bytes reach the TBSCertificate's full length.
        if( (pos - inOff) < totLen){
        	pos += dOptional(cert, pos);
        }
        
        if( (pos - inOff) < totLen){
        	pos += dOptional(cert, pos);        
        }

        if( (pos - inOff) < totLen){
        	pos += dOptional(cert, pos);        
        }
        
        return pos - inOff;
	}
	
	public int dOptional(byte[] cert, int inOff) throws XCException{
        XCDerType     	dt       		= null;
        int           	pos     		= inOff;

        // dt.spec is the context tag number, and the header is skipped before the field's own
        // decoder runs. Any tag other than 1, 2 or 3 throws.
        dt = der.dCONTEXTSPECIFIC(cert, pos);		//Optional
		pos += dt.ret;
        if(dt.spec == 1){
        	pos += dIssuerUniqueID(cert, pos);
        }else if(dt.spec == 2){
        	pos += dSubjectUniqueID(cert, pos);
        }else if(dt.spec == 3){
        	// Extensions are parsed from the content offset; extension.ret is the number of bytes
        	// that parse consumed.
        	extension = new XCX509Extension(cert, pos);
        	pos += extension.ret;
        }else{
			throw new XCException("Invalid Tag");
        }
		return (pos - inOff);
	}
	
	public int dVersion(byte[] cert, int inOff) throws XCException{
		int             pos             = inOff;
		XCDerType         dt            = null;
    	
    	// The explicit [0] tag is required here; any other tag number throws.
    	dt = der.dCONTEXTSPECIFIC(cert, pos);		//CONTEXTSPECIFIC
    	if(dt.spec == 0){
			pos += dt.ret;
    	}else{
			throw new XCException("Tag is not constructed type");			
    	}

    	dt = der.dINTEGER(cert, pos);				//INTEGER
    	// For example, an encoded 2 gives version 3.
    	version = dt.num + 1;    
		pos += dt.ret;
        
        return (pos - inOff);
	}
	
	public int dSerialNumber(byte[] cert, int inOff) throws XCException{
		int             pos       = inOff;
		XCDerType         dt        = null;
		int             len;
		
        dt = der.dINTEGER(cert, pos);		//INTEGER
        
        serialNumberByte  = 			 dt.dest;
        serialNumber = dt.num;
        pos += dt.ret;
        
        // Here pos += dt.ret has stepped over the whole INTEGER, so this copy holds its complete
        // tag-length-value encoding.
        len = (pos - inOff);
        serialNumberDer = new byte[len];
        System.arraycopy(cert, inOff, serialNumberDer, 0, len);
        
        return (pos - inOff);
	}
	
	public int dSignature(byte[] cert, int inOff) throws XCException{
		XCDerType         dt            = null;

		// Compares the known algorithm patterns byte for byte at inOff. On a match, the pattern's
		// length is the number of bytes consumed. An unknown algorithm is skipped as a whole
		// SEQUENCE, header plus content.
		if(der.byteCompare(XCOid.SHA1WithRSAEncryption, 0, cert, inOff, XCOid.SHA1WithRSAEncryption.length) == 0){
			signatureAlgorithm = SignatureAlgorithmShaRsa;
			return XCOid.SHA1WithRSAEncryption.length;
		}else if(der.byteCompare(XCOid.MD5WithRSAEncryption, 0, cert, inOff, XCOid.MD5WithRSAEncryption.length) == 0){
			signatureAlgorithm = SignatureAlgorithmMd5Rsa;
			return XCOid.MD5WithRSAEncryption.length;
		}else if(der.byteCompare(XCOid.SHA2WithRSAEncryption, 0, cert, inOff, XCOid.SHA2WithRSAEncryption.length) == 0){
			signatureAlgorithm = SignatureAlgorithmSha2;
			return XCOid.SHA2WithRSAEncryption.length;
		}else{
			signatureAlgorithm = "Unknown";
			dt = der.dSEQUENCE(cert, inOff);		//SEQUENCE
			return dt.ret + dt.len;
		}
	}
	
	public int dIssuer(byte[] cert, int inOff) throws XCException{
        // getNameLen gives the name's total encoded length, which is both copied into issuerDer
        // and returned as the bytes consumed.
        issuer = new XCX501Name(cert, inOff);		//X501Name ::= SEQUENCE
        int len = issuer.getNameLen();
    	issuerDer = new byte[len];
    	System.arraycopy(cert, inOff, issuerDer, 0, len);
        return issuer.getNameLen();
	}
	
	public int dValidity(byte[] cert, int inOff) throws XCException{
        int             pos       = inOff;
        XCDerType         dt        = null;

        dt = der.dSEQUENCE(cert, pos);				//SEQUENCE
        pos += dt.ret;
        
        notBefore = dUTCTime(cert, pos);
        // The +2 covers the tag byte and the single length byte that dUTCTime reads; for example,
        // a 13-character time consumes 15 bytes.
        pos += notBefore.length + 2;
        notAfter = dUTCTime(cert, pos);
        pos += notAfter.length + 2;
        
        return (pos - inOff);
	}
	
	public byte[] dUTCTime(byte[] cert, int inOff) throws XCException{
        int pos = inOff;
        
        // At least two bytes must remain for the tag and the length.
        if(pos < 0 || pos > cert.length - 2){
			throw new XCException("Invalid parse");
        }
        byte tag = cert[pos++];
        if(tag != XCConst.DERTYPE_UTCTIME){
			throw new XCException("Tag is not UTCTime");     
        }
        // The length is a single signed byte, so values above 127 come out negative and are
        // rejected.
        int len = cert[pos++];
        if(len < 0 || len > cert.length - pos){
			throw new XCException("Invalid UTCTime length");
        }
        byte[] tmp = new byte[len];
        System.arraycopy(cert, pos, tmp, 0, len);
        return tmp;
	}
	
	public int dSubject(byte[] cert, int inOff) throws XCException{
		subject = new XCX501Name(cert, inOff);		//X501Name ::= SEQUENCE
        int len = subject.getNameLen();
    	subjectDer = new byte[len];
    	System.arraycopy(cert, inOff, subjectDer, 0, len);
        return subject.getNameLen();
	}
	
	public int dSubjectPublicKeyInfo(byte[] cert, int inOff) throws XCException{
        int             pos           = inOff;
        XCDerType     dt       		  = null;
        
        // Enters two headers: SubjectPublicKeyInfo, then the algorithm SEQUENCE, so pos lands on
        // the key-type OID.
        dt = der.dSEQUENCE(cert, pos);				//SEQUENCE SubjectPublicKeyInfo ::= SEQUENCE
        pos += dt.ret;
        dt = der.dSEQUENCE(cert, pos);		//SEQUENCE
        pos += dt.ret;
		// RSA branch: the BIT STRING content becomes subjectPublicKey.
		if(der.byteCompare(XCOid.subjectPublicKeyInfoRSA, 0, cert, pos, XCOid.subjectPublicKeyInfoRSA.length) == 0){
			pos += XCOid.subjectPublicKeyInfoRSA.length;
			dt = der.dBITSTRING(cert, pos);			//BITSTRING
	        subjectPublicKey = new byte[dt.len];
	        System.arraycopy(dt.dest, 0, subjectPublicKey, 0, dt.len);
			pos += dt.ret;
			signAlg = SignatureAlgorithmRSA ;

		}else if(der.byteCompare(XCOid.subjectPublicKeyInfoKCDSA, 0, cert, pos, XCOid.subjectPublicKeyInfoKCDSA.length) == 0){
			pos += XCOid.subjectPublicKeyInfoKCDSA.length;
			dt = der.dSEQUENCE(cert, pos);		//SEQUENCE
			pos += dt.ret;
			dt = der.dINTEGER(cert, pos);			//INTEGER
	        pubP = new byte[dt.len];
	        System.arraycopy(dt.dest, 0, pubP, 0, dt.len);
			pos += dt.ret;
			dt = der.dINTEGER(cert, pos);			//INTEGER
	        pubQ = new byte[dt.len];
	        System.arraycopy(dt.dest, 0, pubQ, 0, dt.len);
			pos += dt.ret;
			dt = der.dINTEGER(cert, pos);			//INTEGER
			pubG = new byte[dt.len];
			System.arraycopy(dt.dest, 0, pubG, 0, dt.len);
			pos += dt.ret;
			dt = der.dBITSTRING(cert, pos);			//BITSTRING
	        subjectPublicKey = new byte[dt.len];
	        System.arraycopy(dt.dest, 0, subjectPublicKey, 0, dt.len);
			pos += dt.ret;
			signAlg = SignatureAlgorithmKCDSA ;
		}else{
			// Any other key type stops the whole certificate parse.
			throw new XCException("Not supported oid");
		}
		
		return (pos - inOff);
	}
	
	public int dIssuerUniqueID(byte[] cert, int inOff) throws XCException{
        int             pos           = inOff;
		XCDerType     dt       		  = null;

		// Copies the BIT STRING content; the returned count covers the whole element.
		dt = der.dBITSTRING(cert, pos);			//BITSTRING
        issuerUniqueID = new byte[dt.len];
        System.arraycopy(dt.dest, 0, issuerUniqueID, 0, dt.len);
        pos += dt.ret;
        return (pos - inOff);
	}

	public int dSubjectUniqueID(byte[] cert, int inOff) throws XCException{
	
        int             pos           = inOff;
		XCDerType     dt       		  = null;

		dt = der.dBITSTRING(cert, pos);			//BITSTRING
        subjectUniqueID = new byte[dt.len];
        System.arraycopy(dt.dest, 0, subjectUniqueID, 0, dt.len);
        pos += dt.ret;
        return (pos - inOff);
		
	}
	
	public int dSignatureAlgorithm(byte[] cert, int inOff) throws XCException{
        XCDerType         dt            = null;
        
        // Same matching as dSignature, except MD5 is not tested separately; it goes to the generic
        // SEQUENCE skip.
        if(der.byteCompare(XCOid.SHA1WithRSAEncryption, 0, cert, inOff, XCOid.SHA1WithRSAEncryption.length) == 0){
			return XCOid.SHA1WithRSAEncryption.length;
		}else if(der.byteCompare(XCOid.SHA2WithRSAEncryption, 0, cert, inOff, XCOid.SHA2WithRSAEncryption.length) == 0){
			hashAlgorithm = "SHA2";
			return XCOid.SHA2WithRSAEncryption.length;
		}else{
			dt = der.dSEQUENCE(cert, inOff);		//SEQUENCE
			return dt.ret + dt.len;
		}
	}
	
	public int dSignatureValue(byte[] cert, int inOff) throws XCException{
        int             pos           = inOff;
        XCDerType         dt            = null;

        // The signature bits are kept apart from tbsCert so that a caller can verify one against
        // the other.
        dt = der.dBITSTRING(cert, pos);				//BITSTRING
        signatureValue = new byte[dt.len];
        System.arraycopy(dt.dest, 0, signatureValue, 0, dt.len);
        pos += dt.ret;
        return (pos - inOff);
	}
}
