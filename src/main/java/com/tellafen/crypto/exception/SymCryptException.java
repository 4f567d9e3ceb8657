/*
 * Unchecked CryptoException for failed symmetric encryption or decryption, declared by SymCrypter;
 * message-less constructors supply the default text.
 */
package com.tellafen.crypto.exception;

/** 对称加解密失败 */
public class SymCryptException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public SymCryptException() {
		super("对称加解密失败");
	}

	public SymCryptException(String message) {
		super(message);
	}

	public SymCryptException(Throwable cause) {
		super("对称加解密失败", cause);
	}

	public SymCryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
