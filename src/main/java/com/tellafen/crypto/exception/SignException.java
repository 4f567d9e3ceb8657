/*
 * Unchecked CryptoException for signing failures; CertImp passes one from the container through
 * unchanged and wraps any other signing error in one.
 */
package com.tellafen.crypto.exception;

/** 签名失败 */
public class SignException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public SignException() {
		super("签名失败");
	}

	public SignException(String message) {
		super(message);
	}

	public SignException(Throwable cause) {
		super("签名失败", cause);
	}

	public SignException(String message, Throwable cause) {
		super(message, cause);
	}
}
