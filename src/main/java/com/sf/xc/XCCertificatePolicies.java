package com.sf.xc;

public class XCCertificatePolicies implements java.io.Serializable
{
	//-- Member variables

	public XCDer		der		= new XCDer();

	byte[]		policyIdentifier = null;
	byte[]		policyQualifierId = null;
	byte[]		cPSuir = null;
	int					ret;


	//-- Constructors

	public XCCertificatePolicies(byte[] buf)
		throws XCException
	{
		ret = dCertificatePolicies(buf, 0);
	}


	//-- XCCertificatePolicies

	public int dCertificatePolicies(byte cert[], int inOff)		// SEQUENCE OF
		throws XCException
	{
		int pos = inOff;

		XCDerType dt = null;
		dt = der.dSEQUENCE(cert, pos);
		int totLen = dt.len;
		pos += dt.ret;
		do {
			pos	+= dPolicyInformation(cert, pos);

			if (pos < 0) {
				throw new XCException("Invalid parse");
			}
		} while (pos - inOff < totLen + dt.ret);

		return pos - inOff;
	}

	public int dPolicyInformation(byte cert[], int inOff)
		throws XCException
	{
		int pos = inOff;

		XCDerType dt = null;
		dt = der.dSEQUENCE(cert, pos);
		int totLen = dt.len;
		pos += dt.ret;
		pos += dCertPolicyId(cert, pos);
		if (pos - inOff >= totLen  + dt.ret) {
			return pos - inOff;
		}

		dt = der.dSEQUENCE(cert, pos);
		pos += dt.ret;
		if (dt.len == 0) {
			return pos - inOff;
		}
		do {
			pos	+= dPolicyQualifierInfo(cert, pos);

			if (pos < 0) {
				throw new XCException("Invalid parse");
			}
		} while (pos - inOff < totLen + dt.ret);

		return pos - inOff;
	}
	public int dCertPolicyId(byte cert[], int inOff)
		throws XCException
	{
		XCDerType dt = der.dOBJECTIDENTIFIER(cert, inOff);
		policyIdentifier = new byte[dt.len];
		System.arraycopy(dt.dest, 0, policyIdentifier, 0, dt.len);

		return dt.ret;
	}

	public int dPolicyQualifierInfo(byte cert[], int inOff)		// SEQUENCE
		throws XCException
	{
		int pos = inOff;
		XCDerType dt = null;

		dt = der.dSEQUENCE(cert, pos);
		pos += dt.ret;

		pos += dPolicyQualifierId(cert, pos);
		pos += dQualifier(cert, pos);

		return pos - inOff;
	}
	public int dPolicyQualifierId(byte cert[], int inOff)
		throws XCException
	{
		XCDerType dt = der.dOBJECTIDENTIFIER(cert, inOff);
		policyQualifierId = new byte[dt.len];
		System.arraycopy(dt.dest, 0, policyQualifierId, 0, dt.len);

		return dt.ret;
	}
	public int dQualifier(byte cert[], int inOff)
		throws XCException
	{
		int pos = inOff;

		XCDerType dt = null;
		int tag = der.cint(cert[pos]);

		if (tag == XCConst.DERTYPE_IA5STRING) {
			dt = der.dIA5STRING(cert, pos);
			cPSuir = new byte[dt.len];
			System.arraycopy(dt.dest, 0, cPSuir, 0, dt.len);
			pos += dt.ret;
		}
		// UserNotice: skipped
		else if (tag == XCConst.DERTYPE_SEQUENCE) {
			dt = der.dSEQUENCE(cert, pos);
			pos += dt.ret;
			pos += dt.len;
		}
		else {
			throw new XCException("Tag is not Qualifier");
		}

		return pos - inOff;
//		CertificatePolicies ::= SEQUENCE OF PolicyInformation
//		PolicyInformation ::= SEQUENCE {
//		policyIdentifier OBJECT IDENTIFIER,
//		policyQualifiers SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo OPTIONAL
//		}
//
//		PolicyQualifierInfo ::= SEQUENCE {
//		policyQualifierId PolicyQualifierId,
//		qualifier ANY DEFINED BY policyQualifierId
//		}
//
//		policyQualifierId ::= OBJECT IDENTIFIER (cps(1) | unotice(2))
//		qualifier ::= CHOICE (cPSuri CPSuri, userNotice UserNotice)
//		CPSuri ::= IA5String
//		UserNotice ::= SEQUENCE {
//		noticeRef NoticeReference OPTIONAL,
//		explicitText DisplayText OPTIONAL
//		}

//		NoticeReference ::=
//		SEQUENCE {
//	 	organization DisplayText,
//		noticeNumbers SEQUENCE OF INTEGER
//	}

	}
}
