package com.tellafen.crypto;

import com.tellafen.crypto.exception.SymCryptException;

/** Symmetric encryption or decryption, at once or in parts (update, then doFinal). */
public interface SymCrypter {
	byte[] symCrypt(byte[] data) throws SymCryptException;

	/**
	 * Feeds len bytes of data starting at off; doFinal then ends the run.
	 */
	byte[] update(byte[] data, int off, int len) throws SymCryptException;

	byte[] doFinal() throws SymCryptException;
}
