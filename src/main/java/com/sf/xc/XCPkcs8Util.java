/*
 * Provides password operations on encrypted private keys, built on the inherited PKCS #8 decode
 * and encode. It can check a password, re-encrypt a key under a new password (in memory or into a
 * signPri.key file under a directory), and return the decrypted key. Passwords given as String
 * become bytes through getBytes() with the platform default charset.
 */
package com.sf.xc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class XCPkcs8Util extends XCPkcs8
{
	final static String SEP = System.getProperty("file.separator");
	final static String CERTFILE = "signCert.der";
	final static String KEYFILE = "signPri.key";

	/**
	 * Set only by a successful GetDecryptedPrivateKey(byte[], byte[]). GetPrivateKeyInfo throws
	 * until then.
	 */
	XCPrivateKeyInfo mInfo = null;
	
	public XCPkcs8Util()
	{
		super();
	}	
	/**
	 * Returns 1 when decryption gives a result and -1 when it yields null. An XCException from
	 * parsing still propagates.
	 */
	public int  CheckPassword(byte[] encryptedPrivateKeyInfo, String pwd) throws XCException
	{
		XCPrivateKeyInfo info;
		int iVal = 1;
		
		info = this.dEncryptedPrivateKeyInfo(encryptedPrivateKeyInfo, pwd.getBytes());
		if(info == null)
			iVal = -1;	

		return iVal;
	}
	
	public byte[]  ChangePassword(byte[] encryptedPrivateKeyInfo, String oldPwd, String newPwd) throws XCException
	{
		XCPrivateKeyInfo info;
		
		info = this.dEncryptedPrivateKeyInfo(encryptedPrivateKeyInfo, oldPwd.getBytes());
		if(info == null)
			return null;	
		
		// Re-encryption reuses the decoded key and random attribute but draws a new salt. It
		// writes the pbeWithSHA1AndSEED1 identifier whatever algorithm the input used.
		byte[] newEncryptedPrivateKeyInfo = this.EncryptedPrivateKeyInfo(info.getDerPrivateKey(), newPwd.getBytes(), info.getRandom());
		
		return newEncryptedPrivateKeyInfo;
	}	
	
	public boolean  ChangePassword(String path, String oldPwd, String newPwd) throws XCException, FileNotFoundException, IOException
	{
		boolean flag = true;	
		// Example: path "/keys" with separator "/" gives "/keys/signPri.key". A null path becomes
		// "null/signPri.key" through String.valueOf.
		String keypath = new StringBuffer(String.valueOf(path)).append(XCPkcs8Util.SEP).append(XCPkcs8Util.KEYFILE).toString();		
		byte[] encryptedPrivateKeyInfo = XCUtil.readFile(keypath);
		
		byte[] newEncryptedPrivateKeyInfo = this.ChangePassword(encryptedPrivateKeyInfo, oldPwd, newPwd );

		if(newEncryptedPrivateKeyInfo != null){
			File io = new File(keypath);
			// The file is replaced only after re-encryption succeeds. On a null result it is left
			// untouched and false is returned.
			if(io.isFile()) io.delete();   

			XCUtil.saveFile(keypath,newEncryptedPrivateKeyInfo);
		}else{
			flag = false;
		}

		return flag;
	}
	
	public boolean  ChangePassword(byte[] src, String path, String oldPwd, String newPwd) throws XCException, FileNotFoundException, IOException
	{
		boolean flag = true;
		
		// A null src returns false without reading or writing any file.
		if(src!= null){
			byte[] newEncryptedPrivateKeyInfo = this.ChangePassword(src, oldPwd, newPwd );

			if(newEncryptedPrivateKeyInfo != null){
				String keypath = new StringBuffer(String.valueOf(path)).append(XCPkcs8Util.SEP).append(XCPkcs8Util.KEYFILE).toString();
				File io = new File(keypath);
				if(io.isFile()) io.delete();   

				XCUtil.saveFile(keypath,newEncryptedPrivateKeyInfo);
			}else{
				flag = false;
			}
		}else{
			flag = false;
		}
		
		return flag;
	}	
	
	public byte[] GetDecryptedPrivateKey(byte[] encryptedPrivateKeyInfo, String pwd) throws XCException
	{
		return this.GetDecryptedPrivateKey(encryptedPrivateKeyInfo, pwd.getBytes()); 
	}	
	
	public byte[] GetDecryptedPrivateKey(byte[] encryptedPrivateKeyInfo, byte[] pwd) throws XCException
	{
		XCPrivateKeyInfo info = this.dEncryptedPrivateKeyInfo(encryptedPrivateKeyInfo,pwd);
		
		if(info == null) return null;
		
		this.mInfo = info;
		
		return info.getDerPrivateKey();
	}	
	
	public byte[] GetDecryptedPrivateKeyKC(byte[] encryptedPrivateKeyInfo, String pwd) throws XCException
	{
		return this.GetDecryptedPrivateKeyKC(encryptedPrivateKeyInfo, pwd.getBytes());
	}
	
	public byte[] GetDecryptedPrivateKeyKC(byte[] encryptedPrivateKeyInfo, byte[] pwd) throws XCException
	{
		byte[] info = this.dEncryptedPrivateKeyInfoKC(encryptedPrivateKeyInfo,pwd);
		
		if(info == null) return null;

		return info;
	}	
	
	public XCPrivateKeyInfo GetPrivateKeyInfo() throws XCException
	{
		if(this.mInfo ==null ) throw new XCException ("XCPrivateKeyInfo is null");
		
		return this.mInfo;
	}
	
	
}
