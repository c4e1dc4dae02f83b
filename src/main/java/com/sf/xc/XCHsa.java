package com.sf.xc;

import java.io.IOException;

/**
Client서버와 Server로 이루어진 HSA를 볼 때, HSA Client를 Socket방식대신 API방식으로 구성한 class이다.<p>
HSA Client 역할을 하는 객체를 생성하기 위해면, HSA Server로부터 받은 인증서를 바로 사용하지 않고, HSA Client의 저장장치에 저장하기 때문이다.
safeone 프로토콜을 수행하기 위해, 아래와 같은 순서로 부를 것을 권장한다.<p>

<blockquote><pre>
    byte[] key,cert,msg=null,msg1=null,msg2=null;

    // 인자는  id,password,userinfo 순서
    // userinfo를 "안전하다"로 설정함
	XCHsa p = new XCHsa("testuser2","bbbb","안전하다");

	key = p.Encode0();
	msg = sendToServer(key);
	p.Decode0(msg);

	msg1 = p.Encode1();
	msg = sendToServer(msg1);
	p.Decode1(msg);

	msg2 = p.Encode2();
	msg = sendToServer(msg2);
	p.Decode2(msg);

// Client에 인증서를 저장한다. 이 순서가 꼭 지켜져야 한다.
// 이후에 이 Client에서는 safeone Protocol을 Socket방식대신 API방식으로 진행할 수 있다.
// 반드시 IO Exception 등에 대한 Error Handling을 해야 한다.
	createFile(p.getCert());

// Encode3,Decode3은 없음
    msg = sendToServer(p.Encode5());
    p.Decode5(msg);
</pre></blockquote>

<b>에러처리에 대한 주의</b><p>
XCException의 getMessage값을 그대로 보내는 것은 권장하지 않는다.<p>
*/
public class XCHsa
{
	XCClient mXc;
	XCClient mXc1;

	// 꼭 필요한 정보들 입니다.
	byte[] mId = null;
	byte[] mPwdHash = null;
	
	byte[] mCnum = null;
	byte[] mUserInfo = null;

	// 서버로부터 받을 정보들입니다.
	byte[] mCertInfo = null;
	byte[] mCert = null;
	byte[] mP8Key = null;


	/** HSAProxy를 생성한다.<br> 아이디, 패스워드, 사용자정보를 입력받는다.
	* @param id 사용자 아이디
	* @param pwd 사용자 비밀번호. pwd는 plain text로 직접 입력받는다.
    * @param userInfo 사용자 정보(userInfo)는 plain text를 입력받으며, base64를 수행하여 XCHsa객체에 홀더한다.
	*/
	public XCHsa(String id,String pwd,String userInfo){
		setId(id);
		setPwd(pwd);
		setUserInfo(userInfo);
		mXc = new XCClient();
	}


    /** 사용자 아이디를 클래스에 저장한다. plain text를 입력받아 그대로 XCHsa객체에 홀더한다.
    */
	public void setId(String id){
		byte[] bId = id.getBytes();
		mId = new byte[ bId.length ];
		System.arraycopy( bId,0,mId,0,bId.length );
	}

    /** 사용자 패스워드를 클래스에 저장한다. plain text를 입력받으며, 해쉬 및 16진수 인코딩을 수행하여 XCHsa객체에 홀더한다.
    */
	public void setPwd(String pwd){
		mPwdHash = getPwdHash( pwd.getBytes() );
	}
	

    /** 사용자 정보를 클래스에 저장한다. plain text를 입력받으며, base64를 수행하여 XCHsa객체에 홀더한다.
    */
	public void setUserInfo(String info){
		mUserInfo = XCBase64.encode( info.getBytes() );
	}

	
    /**SAULogin을 이용할 때 사용자의 패스워드를 호스트처리하기 위해 필요한 함수다. 사용자가 입력한 패스워드를 해쉬하고, 해쉬값을 16진수로 인코딩한다.
    */
	public byte[] getPwdHash(byte[] in){
		XCSha1 digest = new XCSha1();
	    byte[] tmp = new byte[20];
	    digest.update(in,0,in.length);
	    digest.doFinal(tmp,0);
	    String out = XCHex.encodeLower(tmp);
		return out.getBytes();
	}

	/** ID, 패스워드 해쉬, Confirm Number를 패킷으로 만듭니다.
	* 각 값 앞에 1바이트 길이를 붙인다.
	**/
	public byte[] getCommonValue(){
		byte[] tmp;
		if ( mCnum == null ){
			tmp = new byte[ mId.length + 1 +
									mPwdHash.length + 1 ];
		}
		else {
			tmp = new byte[ mId.length + 1 +
									mPwdHash.length + 1 +
									mCnum.length + 1];
		}
		int pos = 0;

		tmp[pos++] = (byte)(mId.length & 0xFF);
		System.arraycopy( mId,0,tmp,pos,mId.length );
		pos  += mId.length;

		tmp[pos++] = (byte)(mPwdHash.length & 0xFF);
		System.arraycopy( mPwdHash,0,tmp,pos,mPwdHash.length );
		pos  += mPwdHash.length;

		if ( mCnum != null ){
			tmp[pos++] = (byte)(mCnum.length & 0xFF);
			System.arraycopy( mCnum,0,tmp,pos,mCnum.length );
			pos  +=  mCnum.length;
		}
		return tmp;
	}


    /** SAULogin에서 SAUClient와 SAUServer사이의 일련의 과정중 첫단계에 수행된다. 키를 얻기 위해 SAUServer로부터 메세지를 수신하기 위해 송신하는 Message를 만든다.
    * @return 입력데이터와 키
    */
	public byte[] Encode0() throws IOException,XCException
	{ return mXc.keyInit(); }

    /** SAULogin에서 SAUClient와 SAUServer사이의 일련의 과정중 두번째 단계에 수행된다. SAUServer로부터 Key를 받기 위해 선행되는 단계이다.
      @param msg1 SAUServer로부터 수신받은 메세지
      @return 처리 완료
    */
	public int Decode0(byte[] msg1)throws IOException,XCException
	{ return mXc.keyFinal(msg1); }

    /** SAULogin에서 SAUClient와 SAUServer사이의 일련의 과정중 3단계에 수행된다. ID, 패스워드, ConfirmNum을 송신하여 로그인을 시도한다.
      @return ID, 패스워드, ConfirmNum이 저장된 Message
    */
	public byte[] Encode1( )throws IOException,XCException
	{
		byte[] comValue = getCommonValue();
		return mXc.encrypt( comValue );
	}

    /** SAULogin에서 SAUClient와 SAUServer사이의 일련의 과정중 4단계에 수행된다. SAUServer로부터 ConfirmNum을 수신한다. 
      @param msg ConfirmNum을 받은 메세지.
      @return 처리 완료
    */
	public int Decode1(byte[] msg)throws IOException,XCException
	{
    	byte[] result = mXc.decrypt( msg );
    	int cNumLen = (result[0] & 0xff);
    	mCnum = new byte[ cNumLen ];
    	System.arraycopy( result,1,mCnum,0,cNumLen );
		return 1;
	}

    /** SAULogin에서 SAUClient와 SAUServer사이의 일련의 과정중 5단계에 수행된다. SAUServer에게 ID/패스워드/사용자정보/ConfirmNum을 송신하고 로그인을 시도한다.
      @return 처리된 메세지
    */
	public byte[] Encode2()throws IOException,XCException
	{
		byte[] comValue = getCommonValue();
		byte[] uInfo = mUserInfo;

		if ( uInfo.length > 0xFF )	// sent with a one-byte length
			throw new XCException("user info is too long : " + uInfo.length);
		byte[] body = new byte[comValue.length + uInfo.length + 1];
		int pos = 0;

		System.arraycopy( comValue,0,body,pos,comValue.length );
		pos += comValue.length;

		body[pos++] = (byte)(uInfo.length & 0xFF);
		System.arraycopy( uInfo,0,body,pos,uInfo.length );
		pos += uInfo.length;

		return mXc.encrypt(body);
	}

    /** SAULogin에서 SAUClient와 SAUServer사이의 일련의 과정중 6단계에 수행된다. SAUServer로부터 인증서를 받는다.
    */
	public int Decode2(byte[] msg)throws IOException,XCException
	{
    	byte[] result = mXc.decrypt(msg);
    	int pos = 0;
    	int len;

    	len = (result[pos++] & 0xff);
    	mCertInfo = new byte[ len ];
    	System.arraycopy( result,pos,mCertInfo,0,len );
    	pos += len;

    	len = (result[pos++] & 0xff) + (( result[pos++] & 0xff) << 8);
    	if ( len > 2048 )
    		throw new XCException("cert length is larger than 2K : " + len);
    	mCert = new byte[ len ];
    	System.arraycopy( result,pos,mCert,0,len );
    	return 1;
	}

    /** SAULogin에서 SAUClient와 SAUServer사이의 일련의 과정중 7단계에 수행된다. 인증서를 발급받은 후 개인키를 받기 위해 SAUServer에게 메세지를 송신한다.
      @return 암호화된 메세지
    */
	public byte[] Encode5()throws IOException,XCException
	{
		byte[] comValue = getCommonValue();
		mXc1 = new XCClient(mCert);
		byte[] keyInit = mXc1.keyInit();
		byte[] body = new byte[comValue.length + keyInit.length + 1 ];

		int pos = 0;
		System.arraycopy( comValue,0,body,pos,comValue.length );
		pos += comValue.length;

		body[pos++] = (byte)(keyInit.length & 0xFF);
		System.arraycopy( keyInit,0,body,pos,keyInit.length );
		pos += keyInit.length;

		return mXc.encrypt(body);
	}

    /** SAULogin에서 SAUClient와 SAUServer사이의 일련의 과정중 8단계에 수행된다. 개인키의 값을 수신하여 저장한다.
      @return 처리 완료
    */
	public int Decode5(byte[] msg)throws IOException,XCException
	{
    	byte[] result = mXc.decrypt(msg);
    	int pos = 0;
    	int len;

    	len = (result[pos++] & 0xff);
    	byte[] keyFinal = new byte[len];
    	System.arraycopy( result,pos,keyFinal,0,len );
    	pos += len;

    	len = (result[pos++] & 0xff);
    	byte[] dInfo = new byte[len];
    	System.arraycopy( result,pos,dInfo,0,len );
    	pos += len;

    	len = (result[pos++] & 0xff) + (( result[pos++] & 0xff) << 8);
    	if ( len > 2048 )
    		throw new XCException("encrypted key length is larger than 2K : " + len);
    	byte[] encryptedKey = new byte[len];
    	System.arraycopy( result,pos,encryptedKey,0,len );

    	mXc1.keyFinal( keyFinal );
    	mP8Key = mXc1.decrypt( encryptedKey );
    	return 1;
	}


	public String getCnum(){ return new String( mCnum ); }

	public byte[] getCert(){ return mCert; }
	public byte[] getKey(){ return mP8Key; }
}
