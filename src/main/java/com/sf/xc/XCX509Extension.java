/*
 * Decodes the extensions block of an X.509 certificate, which is the content of the [3] tagged
 * field that XCX509.dOptional passes in. The constructor clears every field, then dExtensions
 * walks the Extensions SEQUENCE, calling dExtension for each entry until the consumed byte count
 * reaches the block length. The total is kept in ret so that the certificate parser can advance
 * past the block. Each recognised extension OID stores its OCTET STRING content as raw bytes,
 * except certificate policies, which go to XCCertificatePolicies; unrecognised extensions are
 * skipped.
 */
package com.sf.xc;

public class XCX509Extension implements java.io.Serializable {
	/**
	 * Bytes consumed by the whole Extensions SEQUENCE, header included; XCX509 adds this to its
	 * offset.
	 */
	int ret;
	public XCDer der = new XCDer();
	XCCertificatePolicies	certificatePolicies;
	public byte[]	authorityKeyIdentifier;		// authorityKeyIdentifier
	public byte[]	subjectKeyIdentifier;		// subjectKeyIdentifier
	public byte[]	keyUsage; 					// key_usage
	public byte[]	subjectAltName; 			// subject_alt_name
	public byte[]	issuerAltName;
	public byte[]	crlDistributionPoint; 		// crl_distribution_point
	public byte[]	authorityInfoAccess;

	/**
	 * Only these two extensions record their critical flag; the other branches read the BOOLEAN
	 * and discard it.
	 */
	boolean keyUsageCritical = false;
	boolean certificatePoliciesCritical = false;
		
	public XCX509Extension(byte[] cert, int inOff) throws XCException{
		certificatePolicies = null;
		authorityKeyIdentifier = null;
		subjectKeyIdentifier = null;
		keyUsage = null;
		subjectAltName = null;
		issuerAltName = null;
		crlDistributionPoint = null;
		authorityInfoAccess = null;
		ret = dExtensions(cert, inOff);
	}
	
	public int dExtensions(byte[] cert, int inOff) throws XCException{
        int             pos           = inOff;
        XCDerType         dt            = null;
        int				totLen			= 0;

        dt = der.dSEQUENCE(cert, pos);				//SEQUENCE Extensions ::= SEQUENCE
        // The loop compares against content length plus header length, which is the whole block
        // measured from inOff. For example, a 2-byte header and 100 content bytes loop until 102
        // bytes are consumed.
        totLen = dt.len;
		pos += dt.ret;
		
		do{
			pos += dExtension(cert, pos);
			// A negative offset means the accumulated lengths went out of range, so parsing stops.
			if(pos < 0){
				throw new XCException("Invalid parse");   				
			}
		}while( (pos - inOff) < (totLen + dt.ret));
		
		return (pos - inOff);
	}

	public int dExtension(byte[] cert, int inOff) throws XCException{
        int             pos           = inOff;
        XCDerType         dt            = null;

		// After the extension's SEQUENCE header, the OID is compared at the content start; a
		// matched OID constant's length advances past it.
		dt = der.dSEQUENCE(cert, pos);		//SEQUENCE
		pos += dt.ret;
		
		if(der.byteCompare(XCOid.authorityKeyIdentifier, 0, cert, pos, XCOid.authorityKeyIdentifier.length) == 0){
			pos += XCOid.authorityKeyIdentifier.length;
			dt = der.dOCTETSTRING(cert, pos);		//OCTETSTRING
			pos += dt.ret;
			// The array is sized from dest.length rather than dt.len, so the whole decoded content
			// is copied.
			authorityKeyIdentifier = new byte[dt.dest.length];
			System.arraycopy(dt.dest, 0, authorityKeyIdentifier, 0, dt.dest.length);
		}else if(der.byteCompare(XCOid.subjectKeyIdentifier, 0, cert, pos, XCOid.subjectKeyIdentifier.length) == 0){
			pos += XCOid.subjectKeyIdentifier.length;
			dt = der.dOCTETSTRING(cert, pos);		//OCTETSTRING
			pos += dt.ret;
			subjectKeyIdentifier = new byte[dt.dest.length];
			System.arraycopy(dt.dest, 0, subjectKeyIdentifier, 0, dt.dest.length);
		}else if(der.byteCompare(XCOid.keyUsage, 0, cert, pos, XCOid.keyUsage.length) == 0){
			pos += XCOid.keyUsage.length;

			// The optional critical BOOLEAN is found by peeking at the tag byte before the OCTET
			// STRING is read.
			if(cert[pos] == XCConst.DERTYPE_BOOLEAN){
				dt = der.dBOOLEAN(cert, pos);			//BOOLEAN
				keyUsageCritical = dt.bool;
				pos += dt.ret;
			}

			dt = der.dOCTETSTRING(cert, pos);		//OCTETSTRING
			pos += dt.ret;
			keyUsage = new byte[dt.dest.length];
			System.arraycopy(dt.dest, 0, keyUsage, 0, dt.dest.length);
		}else if(der.byteCompare(XCOid.certificatePolicies, 0, cert, pos, XCOid.certificatePolicies.length) == 0){
			pos += XCOid.certificatePolicies.length;
			
			if(cert[pos] == XCConst.DERTYPE_BOOLEAN){
				dt = der.dBOOLEAN(cert, pos);			//BOOLEAN
				certificatePoliciesCritical = dt.bool;
				pos += dt.ret;
			}

			dt = der.dOCTETSTRING(cert, pos);		//OCTETSTRING
			pos += dt.ret;
			// The policies are parsed from the OCTET STRING content, not from the outer extension
			// bytes.
			certificatePolicies = new XCCertificatePolicies(dt.dest);
		}else if(der.byteCompare(XCOid.subjectAltName, 0, cert, pos, XCOid.subjectAltName.length) == 0){
			pos += XCOid.subjectAltName.length;

			// The flag is consumed only to reach the OCTET STRING; its value is not kept.
			if(cert[pos] == XCConst.DERTYPE_BOOLEAN){
				dt = der.dBOOLEAN(cert, pos);			//BOOLEAN
				pos += dt.ret;
			}

			dt = der.dOCTETSTRING(cert, pos);		//OCTETSTRING
			pos += dt.ret;
			subjectAltName = new byte[dt.dest.length];
			System.arraycopy(dt.dest, 0, subjectAltName, 0, dt.dest.length);
		}else if(der.byteCompare(XCOid.issuerAltName, 0, cert, pos, XCOid.issuerAltName.length) == 0){
			pos += XCOid.issuerAltName.length;

			if(cert[pos] == XCConst.DERTYPE_BOOLEAN){
				dt = der.dBOOLEAN(cert, pos);			//BOOLEAN
				pos += dt.ret;
			}
			
			dt = der.dOCTETSTRING(cert, pos);		//OCTETSTRING
			pos += dt.ret;
			issuerAltName = new byte[dt.dest.length];
			System.arraycopy(dt.dest, 0, issuerAltName, 0, dt.dest.length);
		}else if(der.byteCompare(XCOid.crlDistributionPoint, 0, cert, pos, XCOid.crlDistributionPoint.length) == 0){
			pos += XCOid.crlDistributionPoint.length;

			if(cert[pos] == XCConst.DERTYPE_BOOLEAN){
				dt = der.dBOOLEAN(cert, pos);			//BOOLEAN
				pos += dt.ret;
			}
			
			dt = der.dOCTETSTRING(cert, pos);		//OCTETSTRING
			pos += dt.ret;
			crlDistributionPoint = new byte[dt.dest.length];
			System.arraycopy(dt.dest, 0, crlDistributionPoint, 0, dt.dest.length);
		}else if(der.byteCompare(XCOid.authorityInfoAccess, 0, cert, pos, XCOid.authorityInfoAccess.length) == 0){
			pos += XCOid.authorityInfoAccess.length;

			if(cert[pos] == XCConst.DERTYPE_BOOLEAN){
				dt = der.dBOOLEAN(cert, pos);			//BOOLEAN
				pos += dt.ret;
			}
			
			dt = der.dOCTETSTRING(cert, pos);		//OCTETSTRING
			pos += dt.ret;
			authorityInfoAccess = new byte[dt.dest.length];
			System.arraycopy(dt.dest, 0, authorityInfoAccess, 0, dt.dest.length);
		}else{						
			// dt still holds this extension's SEQUENCE header, so adding its len skips the
			// content, and the returned count is header plus content.
			pos += dt.len;
		}
		
		return (pos - inOff);
	}
}
