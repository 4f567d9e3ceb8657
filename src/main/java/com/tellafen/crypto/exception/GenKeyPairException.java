/*
 * Unchecked CryptoException, outside the DeviceException branch, for failed key pair generation;
 * constructors without a message argument supply the default text.
 */
package com.tellafen.crypto.exception;

/** 产生密钥对失败 */
public class GenKeyPairException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public GenKeyPairException() {
		super("产生密钥对失败");
	}

	public GenKeyPairException(String message) {
		super(message);
	}

	public GenKeyPairException(Throwable cause) {
		super("产生密钥对失败", cause);
	}

	public GenKeyPairException(String message, Throwable cause) {
		super(message, cause);
	}
}
