/*
 * Adapts a PKCS#11 session to the AsymCrypter interface. It chooses encryption or decryption once,
 * at construction, and reports token failures as AsymCryptException.
 */
package com.tellafen.crypto.imp.pkcs11;

import com.tellafen.crypto.AsymCrypter;
import com.tellafen.crypto.exception.AsymCryptException;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;

/** Encrypts or decrypts with the key a session was initialised for (encryptInit / decryptInit). */
public class AsymCrypterPkcs11 implements AsymCrypter {
	private final Session session;
	private final boolean encrypt;

	public AsymCrypterPkcs11(Session session, boolean encrypt) {
		this.session = session;
		this.encrypt = encrypt;
	}

	@Override
	public byte[] crypt(byte[] data) throws AsymCryptException {
		try {
			// In PKCS#11 a single-part encrypt or decrypt ends the active operation, so the
			// session needs a new init before the next crypt call.
			return encrypt ? session.encrypt(data) : session.decrypt(data);
		} catch (TokenException e) {
			throw new AsymCryptException(e);
		}
	}
}
