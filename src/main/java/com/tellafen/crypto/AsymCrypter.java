package com.tellafen.crypto;

import com.tellafen.crypto.exception.AsymCryptException;

/** Public-key encryption or private-key decryption of one block. */
public interface AsymCrypter {
	/**
	 * Whether it encrypts or decrypts is fixed when it is created.
	 */
	byte[] crypt(byte[] data) throws AsymCryptException;
}
