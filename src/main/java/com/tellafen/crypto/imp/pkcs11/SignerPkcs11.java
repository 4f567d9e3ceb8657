/*
 * Adapts a PKCS#11 session to the Signer interface. It returns the token's raw signature bytes or
 * their Base64 text, and reports token failures as SignException.
 */
package com.tellafen.crypto.imp.pkcs11;

import com.tellafen.crypto.Signer;
import com.tellafen.crypto.exception.SignException;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;

/** Signs with the key a session was initialised for (signInit). */
public class SignerPkcs11 implements Signer {
	private final Session session;

	public SignerPkcs11(Session session) {
		this.session = session;
	}

	@Override
	public byte[] sign(byte[] data) throws SignException {
		try {
			// A single-part sign ends the session's signing operation, so each further signature
			// needs a new signInit first.
			return session.sign(data);
		} catch (TokenException e) {
			throw new SignException(e);
		}
	}

	@Override
	public String signB64(byte[] data) throws SignException {
		return org3.bouncycastle.util.encoders.Base64.toBase64String(sign(data));
	}
}
