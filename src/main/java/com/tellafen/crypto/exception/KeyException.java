/*
 * Unchecked CryptoException for key errors; the no-argument and cause-only constructors use the
 * default message, the others a given one.
 */
package com.tellafen.crypto.exception;

/** 密钥错误 */
public class KeyException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public KeyException() {
		super("密钥错误");
	}

	public KeyException(String message) {
		super(message);
	}

	public KeyException(Throwable cause) {
		super("密钥错误", cause);
	}

	public KeyException(String message, Throwable cause) {
		super(message, cause);
	}
}
