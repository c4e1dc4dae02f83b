package com.sf.xc;

/** 본인확인(Idv) 메시지를 생성하기 위해 사용되는 Class이다.
*/
public class XCIdv {
	public XCIdv() {}

	/** 입력값을 시드와 XOR하여 변환한다. */
	public byte[] codec(byte[] in){
		byte[] codecSeed =	{ 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
							0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00 };
	    byte[] dest = new byte[ in.length ];
    	for ( int i=0,j=0; i<in.length; i++,j++ ){
    		if ( j >= codecSeed.length )
    			j = 0;
    		dest[i] = (byte)( in[i] ^ codecSeed[j] );
    	}
    	return dest;
	}

	/** 인증서와 개인키 정보로 본인확인 메시지를 생성한다. */
	public byte[] getIdvMsg(byte[] cert,XCPrivateKeyInfo info)
		throws XCException
	{ return getIdvMsg( cert,info,null ); }

	/** 인증서와 개인키 정보로 본인확인 메시지를 생성한다. */
	public byte[] getIdvMsg(byte[] cert,XCPrivateKeyInfo info,String idn)
		throws XCException
	{
		XCX509Util x509 = new XCX509Util(cert);
		byte[] vid = x509.getVidMsg();
		byte[] r = info.getRandom();
		return getIdvMsg( vid,r,idn );
	}

	/** 인증서와 난수로 본인확인 메시지를 생성한다. */
	public byte[] getIdvMsg(XCX509Util x509,byte[] r,String idn)
		throws XCException
	{
		byte[] vid = x509.getVidMsg();
		return getIdvMsg( vid,r,idn );
	}

	/** vid, 난수, 변환된 식별번호를 각각 길이와 함께 이어붙인 메시지를 만든다. */
	public byte[] getIdvMsg(byte[] vid,byte[] r,String idn)
		throws XCException
	{
		int totLen;
		if ( idn == null )
			totLen = 3 + vid.length + r.length;
		else
			totLen = 3 + vid.length + r.length + idn.getBytes().length;
		byte[] total = new byte[totLen];

		int pos = 0;

		total[pos++] = (byte)( vid.length & 0xFF );
		System.arraycopy( vid,0,total,pos,vid.length );
		pos += vid.length;

		total[pos++] = (byte)r.length;
		System.arraycopy( r,0,total,pos,r.length );
		pos += r.length;

		if ( idn != null ){
			byte[] cidn = codec( idn.getBytes() );
			total[pos++] = (byte)( cidn.length & 0xFF );
			System.arraycopy( cidn,0,total,pos,cidn.length );
			pos += cidn.length;
		}
		else
			total[pos++] = 0;
		return total;
	}
}
