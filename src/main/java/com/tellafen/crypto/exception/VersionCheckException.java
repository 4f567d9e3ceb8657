/*
 * Unchecked CryptoException for a failed version check, declared by createFromAssistor with a
 * VersionChecker; message-less constructors supply the default text.
 */
package com.tellafen.crypto.exception;

/** 版本检查失败 */
public class VersionCheckException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public VersionCheckException() {
		super("版本检查失败");
	}

	public VersionCheckException(String message) {
		super(message);
	}

	public VersionCheckException(Throwable cause) {
		super("版本检查失败", cause);
	}

	public VersionCheckException(String message, Throwable cause) {
		super(message, cause);
	}
}
