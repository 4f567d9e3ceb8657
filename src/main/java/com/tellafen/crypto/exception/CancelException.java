/*
 * Unchecked CryptoException marking a cancelled operation; without a message argument it carries
 * the default text, even when only a cause is given.
 */
package com.tellafen.crypto.exception;

/** 操作已取消 */
public class CancelException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public CancelException() {
		super("操作已取消");
	}

	public CancelException(String message) {
		super(message);
	}

	public CancelException(Throwable cause) {
		super("操作已取消", cause);
	}

	public CancelException(String message, Throwable cause) {
		super(message, cause);
	}
}
