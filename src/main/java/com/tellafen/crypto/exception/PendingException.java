/*
 * Unchecked CryptoException for an operation still waiting, declared by createFromAssistor with a
 * listener; message-less constructors use the default text.
 */
package com.tellafen.crypto.exception;

/** 操作等待中 */
public class PendingException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public PendingException() {
		super("操作等待中");
	}

	public PendingException(String message) {
		super(message);
	}

	public PendingException(Throwable cause) {
		super("操作等待中", cause);
	}

	public PendingException(String message, Throwable cause) {
		super(message, cause);
	}
}
