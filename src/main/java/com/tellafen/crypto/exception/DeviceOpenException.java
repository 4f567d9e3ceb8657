/*
 * DeviceException subtype for a device that fails to open, as AbsentDevice.open throws; the
 * no-argument and cause-only constructors use the default message.
 */
package com.tellafen.crypto.exception;

/** 打开设备失败 */
public class DeviceOpenException extends DeviceException {
	private static final long serialVersionUID = 1L;

	public DeviceOpenException() {
		super("打开设备失败");
	}

	public DeviceOpenException(String message) {
		super(message);
	}

	public DeviceOpenException(Throwable cause) {
		super("打开设备失败", cause);
	}

	public DeviceOpenException(String message, Throwable cause) {
		super(message, cause);
	}
}
