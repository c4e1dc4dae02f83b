package com.sf.xc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

/** 기존 웹 표준(NPKI디렉토리 구조 및 인증서 위치)을 반영할 수 있게 제작된 Class이다.<p>
 */
public class XCNpki {

      static final String SEP = System.getProperty("file.separator");

    public static final String USERCERT = "signCert.der";
    public static final String USERKEY = "signPri.key";

    public static String mEncode = "utf-8";

	  /** 기관인증서의 encoding을 설정한다. 설정을 안해줄 경우 기본 값은 utf-8이다.
	  * @param encode utf-8, euc-kr등의 encoding값
	  */
	public static void setEncode(String encode){
		mEncode = encode;
	}
	/** 현재 설정된 기관 인증서의 encoding을 리턴한다.
	 * 
	 * @return 현재 설정된 기관 인증서의 encoding 값
	 */
	public static String getEncode(){
		return mEncode;
	}

	  /**기관정보명 리턴.
	   * 공인인증서의 dn을 문자열로 입력하면 caname을 반환한다.
	   * @param dn 공인인증서의 dn
	   * @return caname을 문자열로
	   */
	public static String getCaname(String dn)throws IOException, XCException{
	  String caname=null;
		if(dn.indexOf("yessign")>0)caname="yessign";
		else if (dn.indexOf("SignKorea")>0)caname="SignKorea";
		else if (dn.indexOf("KICA")>0)caname="KICA";
		else if (dn.indexOf("NCASign")>0)caname="NCASign";
		else if (dn.indexOf("TradeSign")>0)caname="TradeSign";
		else if (dn.indexOf("CrossCert")>0)caname="CrossCert";
		else throw new XCException("지원하지 않는 공인인증서 입니다");
		return caname;
	}

    /** 사용자 구좌에 있는 각각의 폴더들에 대한 인증서 정보가 담겨진 문자열을 리턴한다.
     * @param dir 정보를 가져올 기본디렉토리
     * @return (자신의 인증서들 정보들,)
     * @throws java.io.FileNotFoundException
     * 파일을 찾을 수 없는 경우
     * @throws java.io.IOException
     * I/O문제
     * @exception com.sf.xc.XCException
     * 지원하지 않는 공인인증서
     * @return String 각 자신의 인증서들 정보값
     * @throws java.text.ParseException
     */
    public static String getCertInfosRoot(String dir) throws java.io.FileNotFoundException,
                                                            IOException, XCException,
                                                            java.text.ParseException {
      if (dir == null) {
          return null;
      }
      StringBuffer sb = new StringBuffer();
      String npki, caDir, userCerts;
      npki = dir+SEP+"NPKI";

      caDir = npki+SEP+"yessign"+SEP+"USER";
      userCerts = getCertInfosDir(caDir);
      if (userCerts != null)
          sb.append(userCerts);
      caDir = npki + SEP + "SignKorea" + SEP + "User";
      userCerts = getCertInfosDir(caDir);
      if (userCerts != null)
          sb.append(userCerts);
      caDir = npki + SEP + "KICA" + SEP + "USER";
      userCerts = getCertInfosDir(caDir);
      if (userCerts != null)
          sb.append(userCerts);
      return sb.toString();
    }

    /** 사용자 구좌에 있는 각각의 폴더들이 인증서를 가지고 있다면, 인증서들 정보가 담겨진 문자열을 리턴한다.
     * @param dir 정보를 가져올 기본디렉토리
     * @return 자신의 인증서들의 정보
     * @throws java.io.FileNotFoundException
     * 파일을 찾을 수 없는 경우
     * @throws java.io.IOException
     * I/O문제
     * @exception com.sf.xc.XCException
     * 지원하지 않는 공인인증서
     * @return String 각 자신의 인증서들 정보값
     * @throws java.text.ParseException
     * @throws java.lang.NullPointerException
     */
    public static String getCertInfosDir(String dir) throws java.io.FileNotFoundException,
                                                     IOException,XCException,
                                                    java.text.ParseException,
                                                    java.lang.NullPointerException {
      StringBuffer certinfos = new StringBuffer();
      File cFile = new File(dir);
      // USER directory에 있는 디렉터리들을 모두 가져옴.
      String[] certlist = cFile.list();
      if(certlist==null)return "";
      int dirCount = certlist.length;
      String temp;
      for (int i = 0; i < dirCount; i++) {
        File certFolder = new File(dir + SEP + certlist[i]);
        if ( certFolder.isDirectory()) {
          String path = dir + SEP + certlist[i] + SEP + USERCERT;
          File certFile = new File(path);
          if(certFile.exists()) {
            byte[] cert = XCUtil.readFile(path);
            temp = getCertInfo(cert);
            if(temp == null){
                continue;
            }
            certinfos.append(temp);

            certinfos.append('\n');
          }
        }
      }
      return certinfos.toString();
    }

    /** 사용자 구좌에 있는 각각의 폴더들이 인증서를 가지고 있다면, 인증서들 정보와 폴더가 위치한 path가 담겨진 문자열을 리턴한다.
     * @param dir NPKI 이전 까지의 디렉토리경로
     * @return 인증서 정보(path;subjectCN, policy, subjectOrg, expiredate)
     * @throws java.io.FileNotFoundException
     * 파일을 찾을 수 없는 경우
     * @throws java.io.IOException
     * I/O문제
     * @exception com.sf.xc.XCException
     * 지원하지 않는 공인인증서
     * @return String 각 자신의 인증서들 정보값
     * @throws java.text.ParseException
     * @throws java.lang.NullPointerException
     */
    public static String getCertInfosDirWithPath(String dir) throws java.io.FileNotFoundException,
                                                             IOException,XCException,
                                                            java.text.ParseException,
                                                            java.lang.NullPointerException {
      String npki = dir + SEP + "NPKI";
      String result = "";
      File npkifile = new File(npki);
      String[] npkiinfos = npkifile.list();
      String certtemp;
      if(!npkifile.exists())return result;
      for(int i = 0;i < npkiinfos.length; i++) {
         File caFolder = new File(npki+SEP+npkiinfos[i]);
         if(!caFolder.isDirectory())continue;	// a plain file beside the CA folders
         String caDir = npki + SEP + npkiinfos[i] + SEP + "USER";
         File userFolder = new File(caDir);
         if(userFolder.isDirectory()) {
           String[] certinfofol = userFolder.list();
           for(int j =0 ;j < certinfofol.length ; j++) {
             certtemp = caDir + SEP + certinfofol[j];
             File certFolder = new File(certtemp);
             if(! certFolder.isDirectory())continue;	// a plain file beside the certificate folders
             String certfile = certtemp + SEP+ USERCERT;
             byte[] certbytes = XCUtil.readFile(certfile);
             String temp;
             if(certbytes != null) {
               StringBuffer sb = new StringBuffer();
               temp = getCertInfo(certbytes);
               if(temp ==null) {
                 continue;
               }
               sb.append(certfile);
               sb.append(';');
               sb.append(temp);
               sb.append('\n');
               result = result + sb.toString();

             }
           }
         }
      }
      return result;
    }

    /** 인증서를 이용하여 인증서 정보문자열을 리턴한다.
    * @param cert 정보를 뽑아 낼 인증서
    * @return 인증서 정보(subjectCN, policy, subjectOrg, expiredate)
    * @throws java.io.FileNotFoundException
     * 파일을 찾을 수 없는 경우
     * @throws java.io.IOException
     * I/O문제
     * @exception com.sf.xc.XCException
     * 지원하지 않는 공인인증서
    * @throws java.text.ParseException
    * 인증서의 끝 날짜 파싱을 할 경우 발생
    */
    public static String getCertInfo(byte[] cert)
          throws FileNotFoundException, IOException, XCException, java.text.ParseException {
      String result = "";
      if(cert !=null) {
        XCX509Util x509 = new XCX509Util(cert);
        String cn = x509.getSubjectCn();
        String o  = x509.getSubjectOrg();
        String to = x509.getNotAfter(1);
        String policy = x509.getPolicy();
        result = cn + ";" + policy
        + ";" + o + ";" + to;
      }
      return result;
    }

    /**인증서와 개인키를 저장한다.
    * @param cert 인증서
    * @param pKey 개인키
    * @param dirTo 저장할 위치
    * @throws java.io.FileNotFoundException
     * 파일을 찾을 수 없는 경우
     * @throws java.io.IOException
     * I/O문제
     * @exception com.sf.xc.XCException
     * 지원하지 않는 공인인증서
     * @return String 현재 파일을 저장한 디렉토리(저장에 실패했을 경우는 false)
    */
    public static String saveCert(byte[] cert,byte[] pKey,
                                  String dirTo) throws FileNotFoundException,
                                                       IOException,
                                                       XCException {
      XCX509Util x509 = new XCX509Util(cert);
      String dnDir = x509.getSubjectDn(mEncode);
      String userDir = dirTo+SEP+"NPKI"+SEP+getCaname(dnDir)+SEP+"USER";
      File dir = new File(userDir);
      dir.mkdirs();
      String certDir = userDir + SEP + dnDir;
      File cdir = new File(certDir);
      if(!dir.getCanonicalFile().equals(cdir.getCanonicalFile().getParentFile()))return "false";
      if(!cdir.mkdir())return "false";
      XCUtil.saveFile( certDir + SEP + USERCERT, cert );
      XCUtil.saveFile( certDir + SEP + USERKEY, pKey );
      return userDir;
    }

	/**파일로부터 인증서와 개인키를 읽어서 디렉토리에 저장을 한다.
	* @param dirFrom 인증서가 있는 디렉토리 (signCert.der와 signPri.key가 파일로 있어야함)
	* @param dirTo 저장할 위치
    * @throws java.io.FileNotFoundException
     * 파일을 찾을 수 없는 경우
     * @throws java.io.IOException
     * I/O문제
     * @exception com.sf.xc.XCException
     * 지원하지 않는 공인인증서
     * @return String 현재 파일을 저장한 디렉토리(저장에 실패했을 경우는 false)
	*/
    public static String saveCert(String dirFrom ,String dirTo) throws
                                                       java.io.FileNotFoundException,
                                                       IOException,
                                                       XCException{
      if(dirFrom == null) return null;
      byte[] cert = XCUtil.readFile(dirFrom + SEP + USERCERT);
      byte[] pKey = XCUtil.readFile(dirFrom + SEP + USERKEY);
      return saveCert(cert,pKey,dirTo);
    }
}
