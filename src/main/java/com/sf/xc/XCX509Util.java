package com.sf.xc;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class XCX509Util extends XCX509 {

	/**
	 * Charset name used by the no-argument DN, CN and OU getters; setEncode changes it for every
	 * later call.
	 */
	public String encode = "utf-8";

	public XCX509Util() {
	}

	public XCX509Util(byte[] cert) throws XCException {
		super(cert);		
	}

	/**
	 * 문자열 인코딩 설정
	 * 
	 * @param e 인코딩 문자셋
	 */
	public void setEncode(String e){
		encode = e;
	}
	
	/**
	 * 문자열 인코딩
	 * 
	 * @return String 문자열 인코딩 : "utf-8" : default
	 */
	public String getEncode(){
		return encode;
	}
	
	/**
	 * 버전 정보
	 * @return String
	 */
	public String getVersion() {
		// Prefixes the stored version with "V"; for example, version 3 gives "V3".
		return new StringBuffer("V").append(version).toString();
	}
	
	/**
	 * 일련번호
	 * @return String
	 */
	public String getSerialNumberHex(){
		return XCHex.encodeLowerSpace(serialNumberByte);	
	}
	
	public String getSerialNumberInt(){
		String ret = null;
		ret = String.valueOf(serialNumber);
		return ret;	
	}
	
	/**
	 * 서명 알고리즘
	 * @return String
	 */
	public String getSignatureAlgorithm(){
		return signatureAlgorithm;
	}

	/**
	 * 발급자의 DN 
	 * @return String
	 */
	public String getIssuerDn() throws UnsupportedEncodingException {
		return getDn( issuer, encode, "," );
	}
	
	/**
	 * 발급자의 DN
	 * @param String encode : Default : UTF-8(지원문자셋 참조)
	 * @return String
	 */
	public String getIssuerDn(String encode) throws UnsupportedEncodingException {
			return getDn( issuer, encode, "," );
	}

	/**
	 * 발급자의 DN
	 * @param String encode : Default : UTF-8(지원문자셋 참조)<br>
	 * UTF-8, EUC-KR<br>
	 * sep : 출력 구간 분리자 : "," : Default<br>
	 * "\t" : Tab 으로 분리<br>
	 * "<br>
	 * " : 개행<br>
	 * 그 외 ... 분리 문자 추가 가능<br>
	 * @return String
	 */
	public String getIssuerDn(String encode, String sep) throws UnsupportedEncodingException {
		return getDn( issuer, encode, sep );
	}

	/**
	 * Builds "cn=..,ou=..,o=..,c=.." with sep between the parts and none after c. When ouCount is
	 * 0 the ou part is absent.
	 */
	public String getDn(XCX501Name name, String encode, String sep) throws UnsupportedEncodingException {
		StringBuffer s = new StringBuffer();
		String tmp = null;
		
		tmp = new StringBuffer("cn=").append(new String(name.cn,encode)).append(sep).toString();
		s.append(tmp);
		
		// Iterates downward, so the stored ou order is reversed in the output.
		for( int i=(name.ouCount-1); i>=0; i-- ){
			tmp = new StringBuffer("ou=").append(new String(name.ou[i], encode)).append(sep).toString();
			s.append(tmp);
		}
			
		tmp = new StringBuffer("o=").append(new String(name.o, encode)).append(sep).toString();
		s.append(tmp);
		
		tmp = new StringBuffer("c=").append(new String(name.c)).toString();// country 는 마지막이므로 sep 붙이지 않는다
		s.append(tmp);
		
		return s.toString();
	}
	
	/**
	 * 유효기간 시작 시간
	 * @return String
	 */
	public String getNotBefore() throws ParseException {
		return getDateBefore(0);
	}
	
	/**
	 * 유효기간 시작 시간
	 * param int : 0 : 인증서상의 날짜 표시 법을 그대로 준다
	 *		       1 : 사람이 이해하기 쉬운 형태로 날짜 표시 : yyyy.MM.dd<br>
	 *		       2 : 시간까지 표시 : yyyy.MMMMM.dd GGG hh:mm aaa<br>
	 * @return String
	 */
	public String getNotBefore(int type) throws ParseException  {
		return getDateBefore(type);
	}

	/**
	 * 유효기간 종료 시간
	 * @return String
	 */
	public String getNotAfter() throws ParseException {
		return getDateAfter(0);
	}
	
	/**
	 * 유효기간 종료 시간
	 * param int : 0 : 인증서상의 날짜 표시 법을 그대로 준다
	 *	           1 : 사람이 이해하기 쉬운 형태로 날짜 표시 : yyyy.MM.dd<br>
	 *		       2 : 시간까지 표시 : yyyy.MMMMM.dd GGG hh:mm aaa<br>
	 * @return String
	 */
	public String getNotAfter(int type) throws ParseException {
		return getDateAfter(type);
	}
	
	/**
	 * Type 0 returns the raw certificate time text, while types 1 and 2 go through getInnerDate.
	 * Any other type returns an empty string.
	 */
	public String getDateAfter(int type) throws ParseException {
		String result = "";
		if (type == 0) result = new String(notAfter);
		else if (type == 1) result = getInnerDate( new String(notAfter), "yyyy.MM.dd" );
		else if (type == 2) result = getInnerDate( new String(notAfter),  "yyyy.MMMMM.dd GGG hh:mm aaa" );
		return result;
	}

	/**
	 * Follows the same type rules as getDateAfter, applied to notBefore.
	 */
	public String getDateBefore(int type) throws ParseException {
		String result = "";
		if (type == 0) result = new String(notBefore);
		else if (type == 1) result = getInnerDate( new String(notBefore),  "yyyy.MM.dd" );
		else if (type == 2) result = getInnerDate( new String(notBefore),  "yyyy.MMMMM.dd GGG hh:mm aaa" );
		return result;
	}

	/**
	 * Parses a UTCTime such as "070127121200Z": the trailing character is dropped and "20" is
	 * prefixed, or "19" for the years 50 to 99. That example becomes "20070127121200".
	 */
	public String getInnerDate(String stime, String printformat) throws ParseException{
		Calendar timetemp = Calendar.getInstance(Locale.KOREA);
		
		int k = stime.length();
		String temp = new StringBuffer(stime.charAt(0) >= '5' ? "19" : "20").append(stime.substring(0, k-1)).toString();
		// This pattern is parsed in UTC, as UTCTime is written.
		SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss");
		parser.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date parsed = parser.parse(temp);
		
		// +9 hour korea standard time...
		// 32400000 ms is 9 × 3,600,000, a fixed nine-hour shift added after parsing. The shifted
		// time is then formatted with the Korean locale, in UTC, so that it reads as Korean time.
		long addmilisec = 32400000;
		long shifted = parsed.getTime() + addmilisec;
		timetemp.setTimeInMillis(shifted);
		
		SimpleDateFormat printer = new SimpleDateFormat(printformat,Locale.KOREA );
		printer.setTimeZone(TimeZone.getTimeZone("UTC"));
		String result = printer.format(timetemp.getTime());
		return result;
	}	
	
	/** 
	 * 현재 시각부터 유효기간 종료시점까지의 차이 (일)
	 * @return int
	 */
	public int getRemain() {
		String curTime = null;
		// From today's date in UTC, as notAfter is written.
		SimpleDateFormat now = new SimpleDateFormat("yyMMddHHmmss'Z'");
		now.setTimeZone(TimeZone.getTimeZone("UTC"));
		curTime = now.format(new Date());
		return XCUtil.diffTime(curTime.getBytes(), notAfter);
	}
	
	public String getSubjectCn() throws UnsupportedEncodingException {
		return getCn(subject, encode);
	}
	
	public String getSubjectCn(String encode) throws UnsupportedEncodingException {
		return getCn(subject, encode);
	}
	
	public String getCn(XCX501Name name, String encode) throws UnsupportedEncodingException {
		return new String(name.cn, encode);
	}

	public String getSubjectOu() throws UnsupportedEncodingException {
		String temp = getOu( subject, encode, "," );
		// Drops the last character, which is the trailing "," that getOu leaves after every entry;
		// the other overloads keep it. With no ou entries the string stays empty.
		return temp.substring( 0, Math.max(0, temp.length()-1) );
	}
		
	public String getSubjectOu(String encode) throws UnsupportedEncodingException {
		return getOu( subject, encode, "," );
	}
	
	public String getSubjectOu(String encode, String sep) throws UnsupportedEncodingException {
		return getOu( subject, encode, sep );
	}

	public String getOu(XCX501Name name, String encode, String sep) throws UnsupportedEncodingException {
		StringBuffer s = new StringBuffer();
		String tmp = null;
		
		for( int i=(name.ouCount-1); i>=0; i-- ){
			tmp = new StringBuffer("ou=").append(new String(name.ou[i], encode)).append(sep).toString();
			s.append(tmp);
		}
		
		return s.toString();
	}

	public String getSubjectDn() throws UnsupportedEncodingException {
		return getDn( subject, encode, "," );
	}

	public String getSubjectDn(String encode) throws UnsupportedEncodingException {
		return getDn( subject, encode, "," );
	}

	public String getSubjectDn(String encode, String sep) throws UnsupportedEncodingException {
		return getDn( subject, encode, sep );
	}

	/**
	 * 사용자 공개키. 16진 문자열.
	 * @return String
	 */
	public String getSubjectPublicKey(){
		return XCHex.encodeLowerSpace(subjectPublicKey);
	}

	/**
	 * 사용자 공개키. 바이트형태.
	 * @return byte[]
	 */
	public byte[] getSubjectPublicKeyDer(){
		return subjectPublicKey;
	}

	/**
	 * 사용자 공개키.
	 * @return XCPkcs1PublicKey
	 */
	public XCPkcs1PublicKey getPkcs1PublicKey() throws XCException {
		XCPkcs1PublicKey pubKey = new XCPkcs1PublicKey( subjectPublicKey );
		return pubKey;
	}
	
	public String getPolicyCode(){
		return XCHex.encodeLowerSpace(extension.certificatePolicies.policyIdentifier);
	}

	/**
	 * Compares the policy OID bytes against known constants in order and returns a display label.
	 * Several OIDs share a label, and any unmatched OID yields "일반인증".
	 */
	public String getPolicy() throws XCException {
		XCDer der = new XCDer();
		byte[] src = extension.certificatePolicies.policyIdentifier;

		if(der.byteCompare(src, XCOid.PolicyYessignPersonal) == 0 ) {
			return "범용개인";
		} else if(der.byteCompare(src, XCOid.PolicyYessignBankInsur) == 0 ) {
			return "은행개인";
		} else if(der.byteCompare(src, XCOid.PolicyYessignLimitedUsage) == 0 ) {
			return "용도제한용";
		} else if(der.byteCompare(src, XCOid.PolicyYessignCreditCard) == 0 ) {
			return "신용카드";
		} else if(der.byteCompare(src, XCOid.PolicySignkoreaSpecialPerson) == 0 ) {
			return "스페셜 개인";
		} else if(der.byteCompare(src, XCOid.PolicySignkoreaPubPerson) == 0 ) {
			return "범용개인";
		} else if(der.byteCompare(src, XCOid.PolicySignkoreaPubBiz) == 0 ) {
			return "범용기업";
		} else if(der.byteCompare(src, XCOid.PolicySignkoreaBankInsur) == 0 ) {
			return "증권/보험용";
		} else if(der.byteCompare(src, XCOid.PolicySignkoreaCreditCard) == 0 ) {
			return "신용카드";
		} else if(der.byteCompare(src, XCOid.PolicySignkoreaSilverPerson) == 0 ) {
			return "실버 개인";
		} else if(der.byteCompare(src, XCOid.PolicySigngatePubBiz) == 0 ) {
			return "범용기업";
		} else if(der.byteCompare(src, XCOid.PolicySigngatePubPerson) == 0 ) {
			return "범용개인";
		} else if(der.byteCompare(src, XCOid.PolicySigngateBankPerson) == 0 ) {
			return "은행개인";
		} else if(der.byteCompare(src, XCOid.PolicySigngateBankLow) == 0 ) {
			return "은행법인";
		} else if(der.byteCompare(src, XCOid.PolicySigngateCreditCard) == 0 ) {
			return "신용카드";
		} else {
			return "일반인증";
		}
	}

	/**
	 * 발급자의 기관명(o)
	 * @return String
	 */
	public String getIssuerOrg() throws UnsupportedEncodingException {
		return getOrg(issuer);
	}
	
	/**
	 * 사용자의 기관명(o)
	 * @return String
	 */
	public String getSubjectOrg() throws UnsupportedEncodingException {
		return getOrg(subject);
	}

	public String getOrg(XCX501Name name) throws UnsupportedEncodingException {
		return new String( name.o, encode );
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
	 * 사용자 대체 이름(subjectAltName). VID 나 RID 같은 고유한 ID 가 들어 있다.
	 * @return byte[]
	 */
	public byte[] getSubjectAltName() {
		return extension.subjectAltName;
	}
	
	public byte[] getVidMsg() {
		byte[] temp = getSubjectAltName();
		byte[] vid = new byte[20];
		// Takes the last 20 bytes of subjectAltName. With fewer than 20 bytes the source offset is
		// negative and arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(temp, temp.length-20, vid, 0, 20);
		return vid;
	}

	

}
