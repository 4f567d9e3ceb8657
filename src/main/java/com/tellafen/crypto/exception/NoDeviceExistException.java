/*
 * DeviceException subtype for a device that does not exist; the no-argument and cause-only
 * constructors use the default message, the others a given one.
 */
package com.tellafen.crypto.exception;

/** 设备不存在 */
public class NoDeviceExistException extends DeviceException {
	private static final long serialVersionUID = 1L;

	public NoDeviceExistException() {
		super("设备不存在");
	}

	public NoDeviceExistException(String message) {
		super(message);
	}

	public NoDeviceExistException(Throwable cause) {
		super("设备不存在", cause);
	}

	public NoDeviceExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
