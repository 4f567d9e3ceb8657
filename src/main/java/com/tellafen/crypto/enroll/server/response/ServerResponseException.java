package com.tellafen.crypto.enroll.server.response;

import com.tellafen.crypto.exception.CryptoException;

/** The CA refused a request (its message), or could not be reached. */
public class ServerResponseException extends CryptoException {
	private static final long serialVersionUID = 1L;

	/**
	 * The CA's refusal: its msg, or a fixed default.
	 */
	public ServerResponseException(String message) {
		super(message);
	}

	/**
	 * Connection, HTTP or JSON failure, with its cause.
	 */
	public ServerResponseException(String message, Throwable cause) {
		super(message, cause);
	}
}
