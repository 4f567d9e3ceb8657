/*
 * Unchecked CryptoException thrown when asymmetric encryption or decryption fails; the no-argument
 * and cause-only constructors use the default message, the others a given one.
 */
package com.tellafen.crypto.exception;

/** 非对称加解密失败 */
public class AsymCryptException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public AsymCryptException() {
		super("非对称加解密失败");
	}

	public AsymCryptException(String message) {
		super(message);
	}

	public AsymCryptException(Throwable cause) {
		super("非对称加解密失败", cause);
	}

	public AsymCryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
