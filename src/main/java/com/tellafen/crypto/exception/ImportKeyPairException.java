/*
 * Unchecked CryptoException for a failed key pair import, separate from the DeviceException
 * branch; message-less constructors supply the default text.
 */
package com.tellafen.crypto.exception;

/** 导入密钥对失败 */
public class ImportKeyPairException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public ImportKeyPairException() {
		super("导入密钥对失败");
	}

	public ImportKeyPairException(String message) {
		super(message);
	}

	public ImportKeyPairException(Throwable cause) {
		super("导入密钥对失败", cause);
	}

	public ImportKeyPairException(String message, Throwable cause) {
		super(message, cause);
	}
}
