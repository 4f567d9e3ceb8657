/*
 * DeviceException subtype for a failed connection to a device, so handlers of DeviceException
 * catch it too; message-less constructors supply the default text.
 */
package com.tellafen.crypto.exception;

/** 设备连接失败 */
public class ConnectionException extends DeviceException {
	private static final long serialVersionUID = 1L;

	public ConnectionException() {
		super("设备连接失败");
	}

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(Throwable cause) {
		super("设备连接失败", cause);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
