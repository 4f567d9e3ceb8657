/*
 * Unchecked CryptoException, not a CertException, for a failed certificate import; the no-argument
 * and cause-only constructors carry the default message.
 */
package com.tellafen.crypto.exception;

/** 导入证书失败 */
public class ImportCertException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public ImportCertException() {
		super("导入证书失败");
	}

	public ImportCertException(String message) {
		super(message);
	}

	public ImportCertException(Throwable cause) {
		super("导入证书失败", cause);
	}

	public ImportCertException(String message, Throwable cause) {
		super(message, cause);
	}
}
