/*
 * Builds and parses DER tag-length-value encodings byte by byte. Builders wrap content with a tag
 * and a length header (setLen, setTypeLen) and return a new array. Parsers take a buffer and an
 * offset, check the tag byte, read the length with getLen, and return an XCDerType whose ret is
 * the number of bytes consumed. Lengths use at most two length bytes.
 */
package com.sf.xc;

public class XCDer implements java.io.Serializable
{
	public static final byte DERTYPE_BOOLEAN           		= 0x01;
	public static final byte DERTYPE_INTEGER           		= 0x02;
	public static final byte DERTYPE_BITSTRING         		= 0x03;
	public static final byte DERTYPE_OCTETSTRING        	= 0x04;
	public static final byte DERTYPE_NULL               	= 0x05;
	public static final byte DERTYPE_OBJECTIDENTIFIER   	= 0x06;
	public static final byte DERTYPE_PRINTABLESTRING    	= 0x13;
	public static final byte DERTYPE_IA5STRING          	= 0x16;
	public static final byte DERTYPE_UTCTIME            	= 0x17;
	public static final byte DERTYPE_GENERALIZEDTIME    	= 0x18;
	public static final byte DERTYPE_UTF8STRING         	= 0x0c;

    public static final byte DERTYPE_SEQUENCE             	= 0x30;
	public static final byte DERTYPE_SET                  	= 0x31;
	public static final byte DERTYPE_CONTEXTSPECIFIC    	= (byte)(2 << 6) | (byte)(5 << 5);
	
	
	/**
	 * Widens a byte to 0..255, so 0x81 compares as 129 rather than -127.
	 */
	public int cint(byte input)
	{
		return input & 0xff;
	}
	
	
	/*
		두개의 바이트 배열을 부분 비교한다.
		같으면 0
		다르면 다른 바이트부터 1, 2, .....
	*/
	public int byteCompare( byte[] buf1, int off1, byte[] buf2, int off2, int len )
	{
		int ii;
		
		for ( ii = 0; ii < len; ii++)
		{
			if ( buf1[off1+ii] != buf2[off2+ii])
				return ii+1;
		}
		
		return 0;
	}	
	
	/*
		두개의 바이트 배열을 비교한다.
		길이가 다르면 바이트 길이 차이 반환
		같으면 0
		다르면 다른 바이트부터 1, 2, .....
	*/
	public int byteCompare( byte[] buf1, byte[] buf2 )
	{
		int ii;
	
		if ( buf1.length != buf2.length)
			return buf1.length - buf2.length;
		
		for ( ii = 0; ii < buf1.length; ii++)
		{
			if ( buf1[ii] != buf2[ii])
				return ii+1;
		}
		
		return 0;
	}

	/**
	 * Below 128 the length is one byte; from 128 to 255 it is 0x81 plus one byte; otherwise it is
	 * 0x82 plus two bytes. For example, 300 gives 82 01 2C with len 3. Only lengths below 65536
	 * fit in the two bytes.
	 */
	public XCDerType setLen( int inputLength )
	{
		XCDerType dt = new XCDerType();
			
		if( inputLength >= 128 && inputLength < 256 )
		{
			dt.len = 2;
			dt.dest = new byte[2];
			dt.dest[0] = (byte)0x81;
			dt.dest[1] = (byte)(inputLength % 0x100);
		}
		else if( inputLength >= 256 )
		{
			dt.len = 3;
			dt.dest = new byte[3];
			dt.dest[0] = (byte)0x82;
			dt.dest[1] = (byte)(inputLength / 0x100);
			dt.dest[2] = (byte)(inputLength % 0x100);
		}
		else
		{
			dt.len = 1;
			dt.dest = new byte[1];
			dt.dest[0] = (byte)(inputLength % 0x100);
		}
		return dt;	
	}
	
	/**
	 * On return, ret is the count of length bytes read, not including the tag. Any long-form first
	 * byte other than 0x81 is read as two following bytes. For example, 82 01 2C gives len 300 and
	 * ret 3.
	 */
	public XCDerType getLen( byte[] in, int off )
	{
		int pos = off;
		XCDerType dt = new XCDerType();
	
		// 데이터의 길이가 128보다 작다면 시퀀스의 길이를 적접 반환
		// 데이터가 256보다 크다면 시퀀스 데이터가 256보다 큰 2byte로 취급됨
		if( cint(in[pos]) < 128  )
		{
			dt.len= cint(in[pos++]);
		} else {			
			int schk = cint(in[pos++]);
			if ( schk == 0x81 )
				dt.len = cint(in[pos++]);
			else {
				dt.len = cint(in[pos++])*0x100;
				dt.len += cint(in[pos++]);
			}
		}
		dt.ret = pos - off;
		return dt;		
	}
	
		public byte[] setTypeLen( byte type, byte in[])
	{
		return setTypeLen(type, in, in.length);
	}
	
	/**
	 * Writes the tag, a header chosen with the same branches as setLen, then the first inputLength
	 * bytes of in. For example, tag 0x04 with 3 bytes gives 04 03 followed by those bytes.
	 */
	public byte[] setTypeLen( byte type, byte in[], int inputLength)
	{
		int pos = 0;
		byte[] buf = null;

		if( inputLength >= 128 && inputLength < 256 )
		{
			buf = new byte[3+inputLength];
			buf[pos++] = type;
			buf[pos++] = (byte)0x81;
			buf[pos++] = (byte)(inputLength % 0x100);
		}
		else if( inputLength >= 256 )
		{
			buf = new byte[4+inputLength];
			buf[pos++] = type;
			buf[pos++] = (byte)0x82;
			buf[pos++] = (byte)(inputLength / 0x100);
			buf[pos++] = (byte)(inputLength % 0x100);
		}
		else
		{
			buf = new byte[2+inputLength];
			buf[pos++] = type;
			buf[pos++] = (byte)(inputLength % 0x100);
		}
		System.arraycopy( in, 0, buf, pos, inputLength );
		return buf;
	}
	

	/**
	 * With check 1, in[0] is dropped and 0x00 takes its place as the unused-bits byte. With check
	 * 0, 0x00 is put before all of in. inputLength counts that 0x00, so the final copy moves
	 * inputLength-1 bytes starting at in[check].
	 */
	public byte[] setTypeLenforBIT( byte type, byte in[] , int check)
	{
		int pos = 0;
		byte[] buf = null;
		int inputLength =0;
		
			if( check == 1) {
				inputLength = in.length; 
			}else {
				inputLength = in.length + 1;
			}	
		
			XCDerType lt = setLen(inputLength);
			buf = new byte[1+lt.len+inputLength];
			buf[pos++] = type;
			System.arraycopy( lt.dest, 0, buf, pos, lt.len );
			pos += lt.len;
			buf[pos++] = (byte)0x00;

	

		System.arraycopy( in, check, buf, pos, inputLength-1 );

		return buf;
	}
	
	
	/**
	 * With check 1 the first byte of in is dropped; with check 0 all of in is kept. setLen sizes
	 * the header from the bytes kept, and no leading zero is added here.
	 */
	public byte[] setTypeLenforBIG( byte type, byte in[] , int check)
	{
		int pos = 0;
		byte[] buf = null;
		byte[] inA = null;
		int inputLength1 =0;
		if( check == 1 ) {
			inputLength1 = in.length -1; 
		}else {
			inputLength1 = in.length;
		}		
		inA = new byte[inputLength1];
		System.arraycopy( in, check, inA, 0, inputLength1 );

		
		XCDerType lt = setLen(inputLength1);
		buf = new byte[1+lt.len+inputLength1];
		buf[pos++] = type;
		System.arraycopy( lt.dest, 0, buf, pos, lt.len );
		pos += lt.len;
			
		
	
		int ii=0;
		

		// Together these copy every kept byte: the loop stops one short and the if copies the last
		// one. An empty content skips both.
		for(;ii<inputLength1-1;ii++) {
			buf[ii+pos] = inA[ii];
		}
		if(inputLength1 > ii) {
			buf[ii+pos] = inA[ii];
		}
		return buf;
	}
	
	
	public byte[] OCTETSTRING( byte[] in )
	{
		return setTypeLen( DERTYPE_OCTETSTRING, in );
	}	
	
	public byte[] BITSTRING( byte[] in, int check )
	{
		return setTypeLenforBIT( DERTYPE_BITSTRING, in , check);
	}
	
	public byte[] BIGINTEGER( byte[] in, int check)
	{
		return setTypeLenforBIG( DERTYPE_INTEGER, in , check);
	}

	/**
	 * Reads tmp as four bytes and skips leading zero bytes.
	 */
	public byte[] INTEGER( int input )
	{
		byte[] tmp = XCUtil.intToByte(input);
	
		// Without this case the scan below would move ii to 4 and index past tmp.
		if( input == 0 )
		{
			byte[] buf = new byte[3];
			buf[0] = DERTYPE_INTEGER;
			buf[1] = (byte)0x01;
			buf[2] = (byte)0x00;
			return buf;
		}
		int ii;
		for(ii=0 ; ii<4; ii++)
		{
			if( tmp[ii] != 0 ) break;
		}
		if( ii > 0 && tmp[ii] < 0 ) ii--; // a zero byte stays before a set top bit
		// Content length is 4-ii, so the total is 6-ii. For example, tmp 00 00 00 C8 gives ii 2
		// and the encoding 02 02 00 C8.
		byte[] buf = new byte[6-ii];
		buf[0] = DERTYPE_INTEGER;
		buf[1] = (byte)(0x04-ii);
		System.arraycopy( tmp, ii, buf, 2, 0x04-ii );
		return buf;
	}
	
	/**
	 * A null input encodes as zero. The scan stops at the last byte, so an all-zero input keeps
	 * one 00. For example, 00 00 80 01 gives ii 1 and the encoding 02 03 00 80 01.
	 */
	public byte[] INTEGER( byte[] input )
	{
		if( input == null )
		{
			byte[] buf = new byte[3];
			buf[0] = DERTYPE_INTEGER;
			buf[1] = (byte)0x01;
			buf[2] = (byte)0x00;
			return buf;
		}

		int ii;
		for(ii = 0 ;ii<input.length-1; ii++)
		{
			if( input[ii] != 0 )
				break;
		}
		if( ii > 0 && input[ii] < 0 ) ii--; // a zero byte stays before a set top bit
		byte[] buf = new byte[input.length-ii];
		System.arraycopy( input, ii, buf, 0, buf.length );
		return setTypeLen( DERTYPE_INTEGER, buf );
	}

	public byte[] SEQUENCE( byte[] in )
	{
		return setTypeLen( DERTYPE_SEQUENCE, in );
	}
	
	public byte[] SET( byte[] in )
	{
		return setTypeLen( DERTYPE_SET, in );
	}
	
	/**
	 * DERTYPE_CONTEXTSPECIFIC is 0xA0, so specifier 1 gives tag 0xA1. CONTEXTSPECIFIC0 below uses
	 * 0x80 plus specifier instead.
	 */
	public byte[] CONTEXTSPECIFIC( byte[] in, byte specifier )
	{
		return setTypeLen( (byte)(DERTYPE_CONTEXTSPECIFIC+specifier), in );
	}
	
	
	public byte[] CONTEXTSPECIFIC0( byte[] in, byte specifier )
	{
		return setTypeLen( (byte)(0x80+specifier), in );
	}
	
	/* Parser */
	public XCDerType dBOOLEAN( byte[] in, int off ) throws XCException
	{
		int pos = off;
		XCDerType dt = new XCDerType();
		
		if( in[pos++] != DERTYPE_BOOLEAN )
			throw new XCException("Tag is not BOOLEAN ("+DERTYPE_BOOLEAN+")");
			
		if( in[pos++] != 0x01 )
			throw new XCException("Invalid boolean length");
			
		if( in[pos++] == 0x00 )
			dt.bool = false;
		else
			dt.bool = true;
		
		dt.ret = pos - off;
		return dt;
	}
	
	/**
	 * Copies the content into dest and also sums it, most significant byte first, into num. For
	 * example, 02 02 01 2C gives num 300 and ret 4.
	 */
	public XCDerType dINTEGER( byte[] in, int off ) throws XCException
	{	
		XCDerType dt=null;
		int len = 0;
		int pos = off;
		int tmp = 0;
	
		if( in[pos++] != DERTYPE_INTEGER )
			throw new XCException("Tag is not INTEGER ("+DERTYPE_INTEGER+")");


		
		dt = getLen( in, pos );
		pos += dt.ret;
		
		dt.dest = new byte[dt.len];
		System.arraycopy(in, pos, dt.dest, 0 , dt.len); 
	
		if( len <= 4 )
		{
			for( int ii=1; ii<=dt.len; ii++ )
			{		
				tmp = (in[pos++] & 0xff) << (8*(dt.len-ii));
				dt.num += tmp;
			}
		}
		else
		{
			pos +=dt.len;
		}

		dt.ret = pos - off;

		return dt;
	}
	
	
	
	/**
	 * The first content byte is the unused-bit count, and len is lowered by one so dest holds only
	 * the following bytes. For example, 03 03 00 AB CD gives unusedBit 0, dest AB CD and ret 5.
	 */
	public XCDerType dBITSTRING( byte[] in, int off ) throws XCException
	{
		XCDerType dt = null;
		int pos = off;
	
		if( in[pos++] != DERTYPE_BITSTRING )
			throw new XCException("Tag is not BITSTRING ("+DERTYPE_BITSTRING+")");
		
		dt = getLen( in, pos );
		pos += dt.ret;
		
		dt.unusedBit = in[pos++];
		dt.len--;
		dt.dest = new byte[dt.len];
		System.arraycopy( in, pos, dt.dest, 0, dt.len ); 
		pos += dt.len;

		dt.ret = pos - off;
		return dt;
	}

	public XCDerType dOCTETSTRING( byte[] in, int off ) throws XCException
	{
		XCDerType dt = null;
		int pos = off;
	
		if( in[pos++] != DERTYPE_OCTETSTRING )
			throw new XCException("Tag is not OCTETSTRING ("+DERTYPE_OCTETSTRING+")");
		
		dt = getLen( in, pos );
		pos += dt.ret;
		
		dt.dest = new byte[dt.len];
		System.arraycopy( in, pos, dt.dest, 0, dt.len ); 
		// ret spans tag, length bytes and content, so off + ret is the next sibling element.
		pos += dt.len;

		dt.ret = pos - off;
		return dt;
	}
	
	public XCDerType dOBJECTIDENTIFIER( byte[] in, int off ) throws XCException
	{
		XCDerType dt = null;
		int pos = off;
	
		if( in[pos++] != DERTYPE_OBJECTIDENTIFIER )
			throw new XCException("Tag is not OBJECTIDENTIFIER ("+DERTYPE_OBJECTIDENTIFIER+")");
		
		dt = getLen( in, pos );
		pos += dt.ret;
		
		// dest holds the raw content bytes; they are not split into arcs.
		dt.dest = new byte[dt.len];
		System.arraycopy( in, pos, dt.dest, 0, dt.len ); 
		pos += dt.len;

		dt.ret = pos - off;
		return dt;
	}

	public XCDerType dIA5STRING( byte[] in, int off ) throws XCException
	{
		XCDerType dt = null;
		int pos = off;
	
		if( in[pos++] != DERTYPE_IA5STRING )
			throw new XCException("Tag is not IA5STRING ("+DERTYPE_IA5STRING+")");
		
		dt = getLen( in, pos );
		pos += dt.ret;
		
		dt.dest = new byte[dt.len];
		System.arraycopy( in, pos, dt.dest, 0, dt.len ); 
		pos += dt.len;

		dt.ret = pos - off;
		return dt;
	}

	/**
	 * The content is not read. ret covers only the tag and length bytes, so off + ret is the first
	 * inner element, and len gives the number of content bytes that follow.
	 */
	public XCDerType dSEQUENCE( byte[] in, int off ) throws XCException
	{
		XCDerType dt = null;
		int pos = off;
		 
		if( in[pos++] != DERTYPE_SEQUENCE )
			throw new XCException("Tag is not SEQUENCE ("+DERTYPE_SEQUENCE+")");
		
		dt = getLen( in, pos );
		
		// Adds one for the tag byte, because getLen's ret counts only length bytes.
		dt.ret++;

		return dt;
	}
	
	public XCDerType dSET( byte[] in, int off ) throws XCException
	{
        XCDerType dt = null;
        int pos = off;

        if( in[pos++] != DERTYPE_SET )
                throw new XCException("Tag is not SET ("+DERTYPE_SET+")");

        dt = getLen( in, pos );

        dt.ret++;    
	
		return dt;
	}
	
	/**
	 * Accepts tags 0x80 to 0xBF. From 0x80 to 0x9F, spec is tag-0x80; from 0xA0 to 0xBF, spec is
	 * tag-0xA0. For example, A1 gives spec 1. As in dSEQUENCE, ret stops at the header.
	 */
	public XCDerType dCONTEXTSPECIFIC( byte[] in, int off ) throws XCException
	{
		XCDerType dt = null;
		int pos = off;
		int spec = 0;
		int tag = in[pos++] & 0xff;
	
		if( (tag >>> 6) != 2 )
			throw new XCException("Tag >> 6 is not 0x02");
		
		if( (tag >>> 5) == 4 )
			spec = tag - 0x80;
		else
			spec = tag - 0xa0;
	
		dt = getLen( in, pos );
		
		dt.ret++;
		dt.spec = spec;
		
		return dt;
	}
}
