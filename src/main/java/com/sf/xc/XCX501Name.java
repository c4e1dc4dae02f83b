/*
 * Parses a DER-encoded X.501 name: the constructor reads the outer SEQUENCE header, then walks its
 * RDN SETs, storing country, organization, up to ten unit and common-name values as raw bytes. It
 * then records how many bytes the name took and builds a comma-separated text form of it.
 */
package com.sf.xc;

/**
 * Distinguished Name
 */
public class XCX501Name implements java.io.Serializable {
	XCDer der;

	public static final int OUMAX = 10;
	byte[] dn = null;
	byte[] cn = null;
	/**
	 * Slots 0 to ouCount-1 hold unit values in the order they appear; the remaining slots stay
	 * null.
	 */
	byte[][] ou = new byte[OUMAX][];
	byte[] o = null;
	byte[] c = null;

	int ouCount = 0;

	/**
	 * Bytes from the outer SEQUENCE tag to the end of the last parsed RDN, so a caller can step
	 * past the name.
	 */
	int nameLen;

	/**
	 * This method parses a DER encoded X.501 name from the given data.
	 * @param   cert is X501 DER encoding data
	 * @param   inOff is a start offset of the data
	 */
	public XCX501Name(byte[] cert, int inOff) throws XCException {
		der = new XCDer();
		XCDerType dt=null;
		int pos=inOff;
		dt = der.dSEQUENCE(cert,pos);
		// Content length only, so the RDN loop compares against bytes after the header.
		int totLen=dt.len;
		
		pos += dt.ret;
		pos += dRelativeDistinguishedName(cert, pos, totLen);
		setNameLen(pos-inOff);

		encodeDn();
	}

	public int dRelativeDistinguishedName(byte[] cert, int inOff, int totLen) throws XCException {
		int pos = 0;
		int i;
		for(i=0;;i++) {
			pos += dRdnSequence(cert,inOff+pos);
			// Each call returns the bytes it consumed, and the loop stops once the outer content
			// length is reached.
			if(pos >= totLen || pos < 0) break;
		}
		return pos;
	}

	public int dRdnSequence(byte[] cert, int inOff) throws XCException {
		XCDerType dt = null;
		int pos=inOff;
		int totLen;
		dt = der.dSET(cert,pos);
		pos += dt.ret;
		// Full SET size, header included, returned when the attribute is not one of the four
		// handled.
		totLen = dt.ret+dt.len;
		dt = der.dSEQUENCE(cert,pos);
		pos += dt.ret;
		
		if(der.byteCompare(XCOid.country,0,cert,pos,XCOid.country.length) ==0) {
			pos += XCOid.country.length;
			c = dRdnVal(cert,pos);
			// The 2 covers a value tag and a single length byte, as dRdnVal reads them.
			pos +=(2+c.length);
		} else if(der.byteCompare(XCOid.organizationName,0,cert,pos,XCOid.organizationName.length) ==0) {
			pos += XCOid.organizationName.length;
			o = dRdnVal(cert,pos);
			pos +=(2+o.length);
		} else if(der.byteCompare(XCOid.organizationalUnit,0,cert,pos,XCOid.organizationalUnit.length) ==0) {
			pos += XCOid.organizationalUnit.length;
			if(ouCount >= OUMAX) throw new XCException("ou count is larger than 10");
			ou[ouCount] = dRdnVal(cert,pos);
			pos += (2+ou[ouCount].length);
			ouCount++;
		} else if(der.byteCompare(XCOid.commonName,0,cert,pos,XCOid.commonName.length) ==0) {
			pos += XCOid.commonName.length;
			cn = dRdnVal(cert,pos);
			pos +=(2+cn.length);
		}
		// not RDN (ex: auth_extention)
		else return totLen;			
		return pos-inOff;
	}

	public byte[] dRdnVal(byte[] cert, int pos) throws XCException {
		byte tag = cert[pos++];
		// PrintableString or UTF8String
		if(tag != XCConst.DERTYPE_PRINTABLESTRING && tag != XCConst.DERTYPE_UTF8STRING) {
			throw new XCException("Invalid RDN tag");
		}
		// Only a one-byte length form is read.
		int len = cert[pos++];
		byte[] tmp = new byte[len];
		System.arraycopy(cert,pos,tmp,0,len);
		return tmp;
	}

	public void setNameLen(int len) {
		nameLen=len;
	}
	public int getNameLen() {
		return nameLen;
	}
	public byte[] getDn() {
		return dn;
	}
	public byte[] getCn() {
		return cn;
	}
	public byte[][] getOu() {
		return ou;
	}
	public byte[] getO() {
		return o;
	}
	public byte[] getC() {
		return c;
	}
	public void encodeDn() throws XCException {
		// A missing value turns into the text "null", because StringBuffer appends a null String
		// that way; with cn a, ou b and no o or c, the result is "cn=a,ou=b,o=null,c=null".
		StringBuffer eDn = new StringBuffer();
		eDn.append("cn=");
		eDn.append(toText(cn));
		eDn.append(',');
		for(int i=0;i<ouCount;i++) {
			eDn.append("ou=");
			eDn.append(toText(ou[i]));
			eDn.append(',');
		}
		eDn.append("o=");
		eDn.append(toText(o));
		eDn.append(',');
		eDn.append("c=");
		eDn.append(toText(c));
		dn = eDn.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	// RDN value as text; a missing value is kept as null
	private static String toText(byte[] value) {
		return value == null ? null : new String(value, java.nio.charset.StandardCharsets.UTF_8);
	}
}
