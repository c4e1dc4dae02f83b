package com.sf.xc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/** safeone프로토콜을 수행하기 위해 사용하는 객체다.<p>
* 네트웍을 이용한 Safeone프로토콜을 완벽하게 구현하는 class이다.<p>
* 일반적으로 직접 본 class를 사용하여 Safeone Protocol을 사용할 것을 권장한다.
<p>
@SEE XCHsa
**/
public class XCHsaNet extends XCHsa
{
	public int mTimeout = 300000;
	Socket cs = null;
	DataOutputStream outBound;
	DataInputStream inBound;

	String mIp = null;
	int mPort;

	/** HSAProxy를 생성한다. 서버의 IP/PORT과 사용자정보(ID,PWD,UserInfo)를 입력받는다.<p>
	timeoutSec를 지정하지 않으면, 기본 timeout은 300초다.
	@see com.sf.xc.XCHsa
	*/
	public XCHsaNet(String serverIp,int serverPort,String id,String pwd,String userInfo){
		super(id,pwd,userInfo);
		mIp = new String(serverIp);
		mPort = serverPort;
	}
	public XCHsaNet(String serverIp,int serverPort,int timeoutSec,String id,String pwd,String userInfo){
		super(id,pwd,userInfo);
		mIp = new String(serverIp);
		mPort = serverPort;
		mTimeout = timeoutSec * 1000;
	}

	/** SAUServer로부터 한개의 패킷을 읽어 데이터 영역을 return한다.
      @return 처리된 데이터 리턴
    */
	byte[] HsaRead() throws EOFException,IOException,XCException
	{
		byte[] data = null;
		inBound.readByte();
		int len;
		
		len  = inBound.readUnsignedByte();
		len += inBound.readUnsignedByte() << 8;
		len += inBound.readUnsignedByte() << 16;
		len += inBound.readUnsignedByte() << 24;


		if( len<0 || len>0x8000){
			throw new XCException("Invalid data length : " + len);
		}
		
		data = new byte[len-5];
		inBound.readFully( data );
		return data;
	}

	/** SAUServer로 한개의 패킷을 쓴다.
      @param data 송신할 메세지
      @param type  프로토콜 종류
    */
	void HsaWrite(byte[] data,int type)throws IOException,XCException
	{
		byte[] sendData = new byte[ data.length + 5 ];
		
		sendData[0] = (byte)type;

		int len = data.length + 5;
		sendData[1] = (byte) (len & 0xff);
		sendData[2] = (byte) ((len>>>8) & 0xff);
		sendData[3] = (byte) ((len>>>16) & 0xff);
		sendData[4] = (byte) ((len>>>24) & 0xff);
		System.arraycopy(data,0,sendData,5,data.length);

		outBound.write(sendData);
	}

    /** SAUClient와 SAUServer사이의 일련의 과정중 첫단계에 수행된다. SAUServer와 handshake를 시도한다.
      		@return 서버 응답에 대한 Decode0의 처리 결과
    */
	public int handshake()throws IOException,XCException
	{
		HsaWrite(Encode0(),0);
		return Decode0(HsaRead());
	}

    /** SAULogin에서 SAUClient와 SAUServer사이의 일련의 과정중 두번째 단계에 수행된다. SAUServer로부터 Key를 받기 위해 선행되는 단계이다.
      @return ConfirmNum
    */
	public String GetConfirmNum()throws IOException,XCException
	{
		cs = new Socket(mIp,mPort);
		outBound = new DataOutputStream(cs.getOutputStream());
		inBound = new DataInputStream(cs.getInputStream());
		cs.setSoTimeout(mTimeout);

		try {
			int ret = handshake();
			if ( ret == -100){
				handshake();
			}

			HsaWrite(Encode1(),1);
			Decode1(HsaRead());
		}
		finally {
			inBound.close();
			outBound.close();
			cs.close();
		}

		return getCnum();
	}

	
	/** SAULogin에서 SAUClient와 SAUServer사이의 일련의 과정중 5단계에 수행된다.SAUServer에게 ID/패스워드/사용자정보/ConfirmNum을 송신하고
	 * SAUServer로부터 인증서를 받는다.SAUServer로부터 인증서를 받기 위해 선행되는 단계이다.
      @return 인증서
    */
	public byte[] GetCert()throws IOException,XCException
	{
		cs = new Socket(mIp,mPort);
		outBound = new DataOutputStream(cs.getOutputStream());
		inBound = new DataInputStream(cs.getInputStream());
		cs.setSoTimeout(mTimeout);

		try {
			int ret = handshake();
			if ( ret == -100){
				handshake();
			}

			HsaWrite(Encode2(),2);
			Decode2(HsaRead());

			HsaWrite(Encode5(),5);
			Decode5(HsaRead());
		}
		finally {
			inBound.close();
			outBound.close();
			cs.close();
		}

		return getCert();
	}

	/** GetCert 수행 중 수신하여 저장된 개인키를 리턴한다.
      @return 개인키
    */
	public byte[] GetKey()throws IOException,XCException
	{ return getKey(); }
}
