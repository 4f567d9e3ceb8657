/*
 * Base for device errors, extending the unchecked CryptoException; the certificate, connection,
 * open, missing-device and password errors all extend it.
 */
package com.tellafen.crypto.exception;

/** 设备错误 */
public class DeviceException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public DeviceException() {
		super("设备错误");
	}

	public DeviceException(String message) {
		super(message);
	}

	public DeviceException(Throwable cause) {
		super("设备错误", cause);
	}

	public DeviceException(String message, Throwable cause) {
		super(message, cause);
	}
}
