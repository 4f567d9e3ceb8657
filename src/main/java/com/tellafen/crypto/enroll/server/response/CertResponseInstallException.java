package com.tellafen.crypto.enroll.server.response;

import com.tellafen.crypto.exception.CryptoException;

/** 证书安装失败: the signing certificate is installed, the encryption key pair or certificate is not. */
public class CertResponseInstallException extends CryptoException {
	private static final long serialVersionUID = 1L;

	/**
	 * cause is the failure from importing the key pair or installing the encryption certificate.
	 */
	public CertResponseInstallException(Throwable cause) {
		super("加密证书安装失败", cause);
	}
}
