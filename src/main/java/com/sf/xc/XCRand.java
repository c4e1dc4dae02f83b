/*
 * Produces random bytes in 20-byte blocks, each the XCSha1 digest of the hex-encoded sequence
 * number, six fixed bytes, 20 fresh SecureRandom bytes and _rand_key. getRandByte calls randEngine
 * once per block and copies from the shared _rand_value buffer. When the static bDEBUG flag is
 * true, every instance returns a constant fill instead.
 */
package com.sf.xc;

import java.security.SecureRandom;

public class XCRand
{	
	public static boolean bDEBUG = false;
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();
	public int RANDOMNUMBER ;	
	public short	_rand_seq;
	public byte[]	_rand_key = {	0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00 };	
	public byte[]	_rand_value;
	
	public XCRand()
	{
		RANDOMNUMBER = 20;
		this._rand_value = new byte[RANDOMNUMBER];
		this._rand_seq = 0;
	}
	
	// 지정한 시퀀스값으로 생성한다.
	public XCRand(short i)
	{
		RANDOMNUMBER = 20;
		this._rand_value = new byte[RANDOMNUMBER];
		this._rand_seq = i;
	}
	
	public byte[] getRandByte(int len)
	{				
		if(bDEBUG == true){
			byte[] randoms = new byte[len];
			for(int i=0;i < len; i++){
				randoms[i] = (byte)0x30;
			}

			return randoms;
		}
		
		int pos = 0;
		byte[] randoms = new byte[len];

		// Whole blocks are taken while more than 20 bytes remain, and one more call fills the
		// tail. Example: len 45 copies 20 bytes at 0, 20 at 20, then 5 at 40; len 20 skips the
		// loop; len 0 returns an empty array.
		for(;len - pos > RANDOMNUMBER; pos +=this.RANDOMNUMBER){
			randEngine();
			System.arraycopy(_rand_value,0,randoms,pos,RANDOMNUMBER);
		}

		if(len -pos > 0){
			randEngine();
			System.arraycopy(_rand_value,0,randoms,pos,len-pos);
		}

		return randoms;
	}
	
	
	// SHA1(시퀀스 16진 문자 + 고정값 + 시스템 난수 + 키) 로 _rand_value 를 채운다.
	void randEngine()
	{	
		byte[] _rand_input = new byte[10];
		
		// Each 4-bit nibble of _rand_seq, high first, becomes an ASCII hex digit, so 0x1A2B gives
		// '1','A','2','B'.
		_rand_input[0] = (byte) (( this._rand_seq >> 12 ) & (byte) 0x000f);
		_rand_input[1] = (byte) (( this._rand_seq >> 8 ) & (byte) 0x000f);
		_rand_input[2] = (byte) (( this._rand_seq >> 4 ) & (byte) 0x000f);
		_rand_input[3] = (byte) (( this._rand_seq  & (byte) 0x000f));

		_rand_input[0] += (byte)((( _rand_input[0] >=10 ) ? 'A'-10 : '0' ));	
		_rand_input[1] += (byte)((( _rand_input[1] >=10 ) ? 'A'-10 : '0' ));	
		_rand_input[2] += (byte)((( _rand_input[2] >=10 ) ? 'A'-10 : '0' ));	
		_rand_input[3] += (byte)((( _rand_input[3] >=10 ) ? 'A'-10 : '0' ));	
		
		int pos = 4;

		_rand_input[pos++] = 14;
		_rand_input[pos++] = 2;
		_rand_input[pos++] = 5;
		_rand_input[pos++] = 10;
		_rand_input[pos++] = 12;
		_rand_input[pos++] = 13;

		byte[] _rand_seed = new byte[RANDOMNUMBER];
		SECURE_RANDOM.nextBytes(_rand_seed);

		XCSha1 digest = new XCSha1();
		
		digest.update(_rand_input, 0, _rand_input.length);
		digest.update(_rand_seed, 0, _rand_seed.length);
		digest.update(_rand_key, 0, _rand_key.length);
		digest.doFinal(_rand_value,0);		
	}

}
