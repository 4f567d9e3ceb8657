/*
 * A CertException, and so a DeviceException, raised when a certificate has no container to hold
 * its private key; constructors without a message use the default text.
 */
package com.tellafen.crypto.exception;

/** 证书没有关联的密钥容器 */
public class CertDetachedContainerException extends CertException {
	private static final long serialVersionUID = 1L;

	public CertDetachedContainerException() {
		super("证书没有关联的密钥容器");
	}

	public CertDetachedContainerException(String message) {
		super(message);
	}

	public CertDetachedContainerException(Throwable cause) {
		super("证书没有关联的密钥容器", cause);
	}

	public CertDetachedContainerException(String message, Throwable cause) {
		super(message, cause);
	}
}
