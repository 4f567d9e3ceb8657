/*
 * DeviceException subtype for a failed password change, so DeviceException handlers catch it; the
 * no-argument and cause-only constructors use the default message.
 */
package com.tellafen.crypto.exception;

/** 修改口令失败 */
public class SetPasswordException extends DeviceException {
	private static final long serialVersionUID = 1L;

	public SetPasswordException() {
		super("修改口令失败");
	}

	public SetPasswordException(String message) {
		super(message);
	}

	public SetPasswordException(Throwable cause) {
		super("修改口令失败", cause);
	}

	public SetPasswordException(String message, Throwable cause) {
		super(message, cause);
	}
}
