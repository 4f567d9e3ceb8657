/*
 * DeviceException subtype for certificate errors, parent of the detached-container and
 * missing-certificate cases; constructors without a message supply the default text.
 */
package com.tellafen.crypto.exception;

/** 证书错误 */
public class CertException extends DeviceException {
	private static final long serialVersionUID = 1L;

	public CertException() {
		super("证书错误");
	}

	public CertException(String message) {
		super(message);
	}

	public CertException(Throwable cause) {
		super("证书错误", cause);
	}

	public CertException(String message, Throwable cause) {
		super(message, cause);
	}
}
