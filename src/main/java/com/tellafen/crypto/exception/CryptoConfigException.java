/*
 * Unchecked CryptoException for configuration errors, declared by the CryptoConfigFactory methods;
 * constructors without a message argument fall back to the default text.
 */
package com.tellafen.crypto.exception;

/** 密码配置错误 */
public class CryptoConfigException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public CryptoConfigException() {
		super("密码配置错误");
	}

	public CryptoConfigException(String message) {
		super(message);
	}

	public CryptoConfigException(Throwable cause) {
		super("密码配置错误", cause);
	}

	public CryptoConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
