/*
 * Turns a parsed certificate's fields into display strings: hex for the key, serial, signature and
 * extension bytes, base64 for the RSA modulus and exponent, line-wrapped base64 for the whole
 * certificate, "yyyy-MM-dd HH:mm:ss" dates shifted nine hours, and a dotted OID for the policy.
 * Extension values are read by walking DER headers with XCDer in a fixed order, adding each dt.ret
 * to pos before the next read. The certificate bytes for getCertPem are kept only by the byte[]
 * constructor. Several getters override the parent's versions, so callers of the parent's methods
 * also get the new behaviour.
 */
package com.sf.xc;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

public class XCX509UtilXml extends XCX509Util {
	/**
	 * Labels returned by getKeyUsage for the three recognised key-usage values; the setters below
	 * replace them.
	 */
	String keyEnc = "keyEncipherment,";
	String digSig = "digitalSignature,";
	String dnRep  = "digitalSignature,non-repudiation";
	/**
	 * Set only by the byte[] constructor, so it stays null after the no-argument constructor.
	 */
	byte[] certDer = null;

	public void setKeyEnciphermentString(String s) {
		keyEnc = s;
	}
	
	public void setDigitalSignatureString(String s) {
		digSig = s;
	}
	
	public void setDigitalSignatureNonRepudationString(String s) {
		dnRep = s;
	}
	
	public XCX509UtilXml() {}
	public XCX509UtilXml(byte[] cert) throws XCException {
		super(cert);
		certDer = cert;
	}
	

	/**
	 * Decodes o with the platform default charset and ignores the encode field; getIssuerOrg and
	 * getSubjectOrg in the parent call this override too.
	 */
	public String getOrg(XCX501Name name) throws UnsupportedEncodingException {
		return new String( name.o );
	}

	/**
	 * 발급자의 DN. 바이트형태. 
	 * @return byte[]
	 */
	public byte[] getIssuerDer() {
		return issuerDer;
	}

	/**
	 * 사용자의 DN. 바이트형태. 
	 * @return byte[]
	 */
	public byte[] getSubjectDer() {
		return subjectDer;
	}

	/**
	 * 일련번호.
	 * @return byte[]
	 */
	public byte[] getSerialNumberDer() {
		return serialNumberDer;
	}

	/**
	 * Steps past the outer SEQUENCE header and then a context-specific header, and copies that
	 * element's dt.len content bytes as lowercase hex. Only the first tagged element inside the
	 * sequence is read.
	 */
	public String getAuthorityKeyId() throws XCException {
		XCDer der = new XCDer();
		XCDerType dt = null;
		byte[] src = extension.authorityKeyIdentifier;
		int pos = 0;
		dt = der.dSEQUENCE(src, pos);				pos += dt.ret;
		dt = der.dCONTEXTSPECIFIC(src, pos);		pos += dt.ret;
		byte[] tmp = new byte[dt.len];
		System.arraycopy(src, pos, tmp, 0, dt.len);
		return XCHex.encodeLower(tmp);
	}
	
	public String getBasicConstraint() {
		return null;
	}
	
	
	/**
	 * PEM 화
	 * @return String
	 */
	public String getCertPem() {
		byte[] b64Cert = XCBase64.encode( certDer );
		// Adds one line feed per completed 64-character line except the last. For example, 130
		// base64 bytes give 129/64 = 2 breaks and 132 bytes in all, and exactly 64 bytes give no
		// break.
		int tmpLen = b64Cert.length + (b64Cert.length-1)/64;
		byte[] tmp = new byte[ tmpLen ];
		int pos = 0;

		for(int i=0; i<b64Cert.length; i++ ) {
			tmp[pos++] = b64Cert[i];
			// The second test keeps a line feed from being written after a final line that is
			// exactly 64 characters, which would overrun tmpLen.
			if( ((i+1)%64) == 0 && (i+1) < b64Cert.length ) {
				tmp[pos++] = 10;
			}
		}

		// Only the wrapped base64 body is returned, with no header or footer lines.
		return new String(tmp);
	}

	/**
	 * Descends through two SEQUENCE headers and three nested context-specific headers to reach the
	 * first name of the first distribution point. Its content bytes are decoded with the default
	 * charset and prefixed with "URL=".
	 */
	public String getDistributionPoints() throws XCException {
		XCDer der = new XCDer();
		XCDerType dt = null;
		byte[] src = extension.crlDistributionPoint;
		int pos = 0;
		dt = der.dSEQUENCE(src, pos);				pos += dt.ret;
		dt = der.dSEQUENCE(src, pos);				pos += dt.ret;
		dt = der.dCONTEXTSPECIFIC(src, pos);		pos += dt.ret;	
		dt = der.dCONTEXTSPECIFIC(src, pos);		pos += dt.ret;
		dt = der.dCONTEXTSPECIFIC(src, pos);		pos += dt.ret;	
		byte[] tmp = new byte[dt.len];
		System.arraycopy(src, pos, tmp, 0, dt.len);
		return new StringBuffer("URL=").append( new String(tmp) ).toString();
	}
	
	/**
	 * Reads subjectPublicKey as a SEQUENCE whose first INTEGER is taken as the modulus, and
	 * returns that INTEGER's content bytes in base64.
	 */
	public String getModulus() throws XCException  {
		XCDer der = new XCDer();
		XCDerType dt = null;
		int pos = 0;
		dt = der.dSEQUENCE(subjectPublicKey,pos);		pos += dt.ret;
		dt = der.dINTEGER(subjectPublicKey,pos);		pos += dt.ret;
		return new String( XCBase64.encode( dt.dest ) );
	}
	
	public String getExponent() throws XCException {
		XCDer der = new XCDer();
		XCDerType dt = null;
		int pos = 0;
		dt = der.dSEQUENCE(subjectPublicKey,pos);		pos += dt.ret;
		dt = der.dINTEGER(subjectPublicKey,pos);		pos += dt.ret;
		// The second INTEGER after the sequence header is returned as the exponent.
		dt = der.dINTEGER(subjectPublicKey,pos);		pos += dt.ret;
		return new String( XCBase64.encode( dt.dest ) );
	}

	public String getKeyUsage(){
        XCDer der = new XCDer();
        // Each test compares only the first length bytes of the constant with keyUsage, and the
        // first match wins. Reordering the tests can therefore change which label a value gets.
        if( der.byteCompare(XCOid.keyUsageKeyEncipherment, 0, extension.keyUsage, 0, XCOid.keyUsageKeyEncipherment.length) == 0 ) {
            return keyEnc;
        } else if( der.byteCompare(XCOid.keyUsageDigitalSignature, 0, extension.keyUsage, 0, XCOid.keyUsageDigitalSignature.length) == 0 ) {
            return digSig;
        } else if( der.byteCompare(XCOid.keyUsageDSNonRepudiation, 0, extension.keyUsage, 0, XCOid.keyUsageDSNonRepudiation.length) == 0 ) {
            return dnRep;
        } else  {
            return new StringBuffer("not-supported oid : ").append(XCHex.encodeLower(extension.keyUsage)).toString();
        }
    }

    public String getExtKeyUsage(){
    	return null;
    }

    public String getFrom() throws ParseException {
        return getFormattedDate(notBefore);
    }

    public String getTo() throws ParseException {
        return getFormattedDate(notAfter);
    }

    /**
     * Reads the first 12 ASCII digits as YYMMDDhhmmss, where 48 is '0'. Two-digit years above 50
     * become 19xx and the rest 20xx, so 50 becomes 2050. A null input returns "".
     */
    public String getFormattedDate(byte[] btime) {
        String result = "";
        if( btime != null ) {
            int year  = (btime[0]-48)*10+(btime[1]-48);
            int month = (btime[2]-48)*10+(btime[3]-48);
            int day   = (btime[4]-48)*10+(btime[5]-48);
            int hour  = (btime[6]-48)*10+(btime[7]-48);
            int min   = (btime[8]-48)*10+(btime[9]-48);
            int sec   = (btime[10]-48)*10+(btime[11]-48);
            if( year > 50 ) year += 1900; // 두 자리 연도: 50 보다 크면 19xx 년도, 그 외는 20xx 년도
            else year += 2000;
            
            // Adds nine hours with one step of carry into day, month and year. For example,
            // "071231200000Z" gives hour 29, which becomes 5 on day 32; that becomes 1 January,
            // and the result is "2008-01-01 05:00:00".
            hour += 9;
            if( hour > 23 ) {
                hour -= 24;
                day++;
            }
            
            // February gets 29 days whenever the year is divisible by 4.
            int l = (year%4)==0 ? 1 : 0;
            int[] mday = {31, 28+l, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
            if( day > mday[month-1] ) {
                day = 1;
                month++;
            }
            
            if( month > 12 ) {
                month = 1;
                year++;
            }
            
            // Builds the date by appending each field in turn, padding single digits with a
            // leading "0".
            result = new Integer(year).toString();

            result = new StringBuffer(result).append("-").toString();
            
            if( month < 10 ) {
                result = new StringBuffer(result).append("0").toString();
            }
            
            result = new StringBuffer(result).append(new Integer(month).toString()).toString();
            
            result = new StringBuffer(result).append("-").toString();
            
            if( day < 10 ){
                result = new StringBuffer(result).append("0").toString();
            }
            
            result = new StringBuffer(result).append(new Integer(day).toString()).toString();
            
            result = new StringBuffer(result).append(" ").toString();
            
            if( hour < 10 ){
                result = new StringBuffer(result).append("0").toString();
            }
            
            result = new StringBuffer(result).append(new Integer(hour).toString()).toString();
            
            result = new StringBuffer(result).append(":").toString();
            
            if( min < 10 ){
                result = new StringBuffer(result).append("0").toString();
            }
            
            result = new StringBuffer(result).append(new Integer(min).toString()).toString();

            result = new StringBuffer(result).append(":").toString();

            if( sec < 10 ){
                result = new StringBuffer(result).append("0").toString();
            }
            
            result = new StringBuffer(result).append(new Integer(sec).toString()).toString();
        }
        return result;
    }

    public String getG(){
    	return null;
    }
    
    public String getJ(){
    	return null;
    }

    public String getP(){
    	return null;
    }
    
    public String getPgenCounter(){
    	return null;
    }
    public String getQ(){
    	return null;
    }
    
    public String getY(){
    	return null;
    }

    public String getSeed(){
    	return null;
    }
    
    public String getIssuer() throws UnsupportedEncodingException {
    	return getIssuerDn();
    }
    
    public String getIssuerAltName() {
    	if( extension.issuerAltName == null ) return null;
    	return XCHex.encodeLower ( extension.issuerAltName );
    }

    /**
     * Overrides the parent's label lookup and returns the policy identifier as a dotted OID
     * string.
     */
    public String getPolicy(){
    	byte[] id = extension.certificatePolicies.policyIdentifier;
    	return decodeOid(id);
    }
    
    /**
     * The first byte packs the first two arcs as 40*X+Y. For example, 42 gives "1.2", and any
     * value of 80 or more puts X at 2.
     */
    public String decodeOid(byte[] in) {
    	int f = in[0];
    	byte[] tmp=new byte[in.length-1];
    	int first, second;

    	if( f<40 ) {
    		first = 0;
    		second = f;
    	}
    	else if( f>=40 && f<80 ) {
    		first = 1;
    		second = (f-40);
    	}
    	else {
    		first = 2;
    		second = (f-80);
    	}
    	
        String ret = new StringBuffer().append(first).append(".").append(second).toString();

        int count=0;
        
        // Bytes are gathered in tmp until one has its high bit clear, which ends an arc. For
        // example, 0x86 0x48 is decoded by decodeArc as 6*128+72, giving ".840".
        for(int i=1; i<in.length; i++){
        	tmp[count++] = in[i];
        	// The byte is sign-extended to int, so a set high bit leaves 0xff after the shift and
        	// mask, and a clear high bit leaves 0.
        	if (((in[i]>>>7)&0xff)==0) {
        		ret = ret + decodeArc(tmp, count);
        		count=0;
        	}
        }
        
        return ret;
	}

    /**
     * Combines len 7-bit groups, most significant first.
     */
    public String decodeArc(byte[] in, int len) {
        int a=0;

        for(int i=0; i<len; i++){
            a = a | ((in[i]&0x7f)<<(7*(len-i-1)));
        }
        
        return new StringBuffer(".").append(a).toString();
    }
    
    public String getPolicyConstraint() {
    	return null;
    }
    
    public String getPolicyMapping(){
    	return null;
    }
    
    public String getPublicKey() {
    	return XCHex.encodeLower(subjectPublicKey);
    }
    
    public String getSerial(){
    	return XCHex.encodeLower(serialNumberByte);
    }
    
    public String getSignature() {
    	return XCHex.encodeLower(signatureValue);
    }

    /**
     * Maps the two signature-algorithm constants inherited from the parent to their names and
     * returns any other value unchanged.
     */
    public String getSignatureAlgId(){
    	String s = getSignatureAlgorithm();
    	if(s.equals(SignatureAlgorithmShaRsa))
    		return "sha1WithRSAEncryption";
    	if(s.equals(SignatureAlgorithmMd5Rsa))
    		return"md5WithRSAEncryption";
    	return s;
    }
    
    /**
     * Uses the encode field and a "," separator, and rethrows an unsupported charset as
     * XCException.
     */
    public String getSubject() throws XCException {
    	try {
    		return getSubjectDn();
    	}
    	catch( UnsupportedEncodingException e ) {
    		throw new XCException( e.getMessage() );
    	}
    }
    
    public String getSubjectAltNameEx(){
    	if( extension.subjectAltName == null ) return null;
        return XCHex.encodeLower ( extension.subjectAltName );
    }

    public String getSubjectKeyId(){
    	if( extension.subjectKeyIdentifier == null) return null;
    	// Skips the first two bytes of the stored value and hex-encodes the rest. A value shorter
    	// than two bytes makes this allocation throw NegativeArraySizeException.
    	byte[] tmp = new byte[extension.subjectKeyIdentifier.length - 2];
		System.arraycopy(extension.subjectKeyIdentifier, 2, tmp, 0, tmp.length);
	    return XCHex.encodeLower( tmp );
    }

    public String getSubjectPublicKeyAlgId(){
    	// Returns this name whatever key the certificate holds.
    	return "rsaEncryption";
    }

    /**
     * Overrides the parent's "V" prefix, so getVersion on this class returns, for example,
     * "Version 3".
     */
    public String getVersion() {
        return new StringBuffer("Version ").append(version).toString() ; 
    }
}
