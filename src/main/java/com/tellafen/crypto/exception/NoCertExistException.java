/*
 * CertException subtype, hence also a DeviceException, for a certificate that does not exist;
 * message-less constructors supply the default text.
 */
package com.tellafen.crypto.exception;

/** 证书不存在 */
public class NoCertExistException extends CertException {
	private static final long serialVersionUID = 1L;

	public NoCertExistException() {
		super("证书不存在");
	}

	public NoCertExistException(String message) {
		super(message);
	}

	public NoCertExistException(Throwable cause) {
		super("证书不存在", cause);
	}

	public NoCertExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
