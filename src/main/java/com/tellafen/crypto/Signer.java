package com.tellafen.crypto;

import com.tellafen.crypto.exception.SignException;

/** Signs with a container's signing key. */
public interface Signer {
	byte[] sign(byte[] data) throws SignException;

	/**
	 * Base64 text of the signature; OnlineEnroll posts it directly as a form field.
	 */
	String signB64(byte[] data) throws SignException;
}
