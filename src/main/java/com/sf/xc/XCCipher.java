package com.sf.xc;

/*!
 * \file XCCipher.java
 * \brief Cipher Interface
 */
public interface XCCipher {
	/*! \fn public byte[] encryptCBC(byte[] data, byte[] iv, byte[] key) throws XCException;
   *  \param data     : data to encrypt
   *  \param iv       : Initialization Vector
	 *  \param key      : cipher key
	 *  \return encrypted data
	 */
	byte[] encryptCBC(byte[] data, byte[] iv, byte[] key) throws XCException;

	/*! \fn public byte[] decryptCBC(byte[] data, byte[] iv, byte[] key) throws XCException;
   *  \param data     : data to decrypt
   *  \param iv       : Initialization Vector
	 *  \param key      : cipher key
	 *  \return decrypted data
	 */
	byte[] decryptCBC(byte[] data, byte[] iv, byte[] key) throws XCException;
}
