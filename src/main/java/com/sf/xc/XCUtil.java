package com.sf.xc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility functions for libxc
 */
public class XCUtil {
	/**
	 * This method is a static method.
	 * The 16 byte IV is same for all modules in program langauge.
	 * @param   iv is 16bytes SEED IV value.
	 * @param   skey is 16bytes SEED secret key.
	 */
	public static void setStorageKey(byte[] iv, byte[] skey) {
		byte[] in = "STORAGE_KEY_SEED_PLACEHOLDER".getBytes();
		byte[] tmp = new byte[20];
		XCSha1 digest = new XCSha1();

		digest.update(in,0,in.length);
		digest.doFinal(tmp,0);
		System.arraycopy(tmp,0,iv,0,16);
		System.arraycopy(tmp,4,skey,0,16);
	}

	/**
	 * This method writes the given bytes to a file.
	 * @param   fname           File name.
	 * @param   in              Write binary data which are given by the input byte array..
	 * @exception FileNotFoundException FileNotFoundException when making a file.
	 * @exception IOException IOException when writing a file.
	 */
	public static void saveFile(String fname, byte[] in)
	throws FileNotFoundException, IOException {
		FileOutputStream fo = null;
		fo = new FileOutputStream(fname);
		try {
			fo.write(in);
		} finally {
			if(fo!=null) fo.close();
		}
	}

	/**
	 * This method writes a part of the given bytes to a file.
	 * @param   fname           File name.
	 * @param   in              Write binary data which are given by the input byte array..
	 * @param   off             start offset in the input array.
	 * @param   len             number of bytes to write.
	 * @exception FileNotFoundException FileNotFoundException when making a file.
	 * @exception IOException IOException when writing a file.
	 */
	public static void saveFile(String fname, byte[] in, int off, int len)
	throws FileNotFoundException, IOException {
		FileOutputStream fo = null;
		fo = new FileOutputStream(fname);
		try {
			fo.write(in,off,len);
		} finally {
			if(fo!=null) fo.close();
		}
	}

	/**
	 * This method makes a file with input data, and encrypted the file by a SEED secret key.
	 * @param   fname           Save file name. .
	 * @param   in              Write data. .
	 * @exception FileNotFoundException when making a file
	 * @exception IOException when writing a file.
	 * @exception com.sf.xc.XCException when the SEED encryption fails.
	 */
	public static void saveFileSecure(String fname, byte[] in)
	throws FileNotFoundException, IOException, XCException {
		int padLen = 0x10 - (in.length%0x10);
		byte[] tmp = new byte[in.length + padLen];
		System.arraycopy(in,0,tmp,0,in.length);
		for(int i=0;i<padLen;i++) tmp[in.length+i]=(byte)(padLen&0xFF);
		byte[] iv = new byte[16];
		byte[] skey = new byte[16];
		setStorageKey(iv,skey);

		XCSeed seed = new XCSeed();
		byte[] sin = seed.CBCEncrypt(tmp,iv,skey);
		saveFile(fname,sin);
	}

	/**
	 * This method reads a file an return it.
	 * @param   fname           File name.
	 * @exception FileNotFoundException when opening a key file.
	 * @exception IOException when reading a key file.
	 * @return A read data
	 */
	public static byte[] readFile(String fname) throws
	FileNotFoundException, IOException {
		FileInputStream fi = null;
		File f = new File(fname);
		int fsize = (int)f.length();
		byte[] tmp;
		tmp = new byte[fsize];
		fi = new FileInputStream(fname);
		try {
			new java.io.DataInputStream(fi).readFully(tmp);	// one read may return fewer bytes
		} finally {
			if(fi!=null) fi.close();
		}
		return tmp;
	}

	/**
	 * This method reads a file an return its decrypted data.
	 * @param   fname           File name.
	 * @exception FileNotFoundException when opening a file..
	 * @exception IOException when reading a file.
	 * @return A read data
	 */
	public static byte[] readFileSecure(String fname)
	throws FileNotFoundException, IOException, XCException {
		byte[] cipher = readFile(fname);

		byte[] iv = new byte[16];
		byte[] skey = new byte[16];
		setStorageKey(iv,skey);
		XCSeed seed = new XCSeed();
		byte[] plain = seed.CBCDecrypt(cipher,iv,skey);
		int padLen = plain[plain.length-1]&0xFF;

		if(padLen >0x10) throw new XCException(
			"Invalid padding. padLen = " + plain[plain.length-1]);
		byte[] out = new byte[plain.length-padLen];
		System.arraycopy(plain,0,out,0,plain.length-padLen);
		return out;
	}

	/**
	 * This method converts a YYMMDD time to a day count.
	 */
	public static int getTimeNum(byte[] t) {
		int[]  mday = {0,31,59,90,120,151,181,212,243,273,304,334};

		int yy = (t[0]-'0') * 10 + t[1]-'0';
		int mm = (t[2]-'0') * 10 + t[3]-'0';
		int dd = (t[4]-'0') * 10 + t[5]-'0';
		int tday = yy*365 + mday[mm-1] + dd;
		tday += ((mm<=2 && yy%4==0) ? yy/4 : yy/4 + 1);
		return tday;
	}

	/**
	 * This method returns a different days between two time(yy.mm.dd).
	 * @param   t1           Time which must be YYMMDD format. .
	 * @param   t2           Time which must be YYMMDD format. .
	 * @return Different day from t1 to t2.
	 */
	public static int diffTime(byte[] t1, byte[] t2) {
		return (getTimeNum(t2)- getTimeNum(t1));
	}

	/**
	 * This method changes a number to byte array(4bytes).
	 * @param   value is a number to convert.
	 * @return a converted byte array.
	 */
	public static byte[] intToByte(int value) {
		int pos = 0;
		byte[] buf = new byte[4];
		buf[pos++]=(byte)((value>>>24)&0xFF);
		buf[pos++]=(byte)((value>>>16)&0xFF);
		buf[pos++]=(byte)((value>>>8)&0xFF);
		buf[pos++]=(byte)(value&0xFF);
        return buf;
	}
	
	public static int bytesToint(byte[] in, int inOff) {
		return ((in[inOff]<<24) &0xFF000000) +
		((in[inOff+1]<<16)&0x00FF0000) +
		((in[inOff+2]<<8) &0x0000FF00) +
		(in[inOff+3] &0x000000FF);
	}

	public static void intTobytes(int num, byte[] out, int outOff) {
		out[outOff]   = (byte)(num>>> 24);
		out[outOff+1] = (byte)(num>>> 16);
		out[outOff+2] = (byte)(num>>> 8);
		out[outOff+3] = (byte)num;
	}
}
