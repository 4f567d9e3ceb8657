/*
 * Unchecked CryptoException for a failed login; AbsentDevice wraps its not-connected
 * DeviceException in one as the cause, keeping the default message.
 */
package com.tellafen.crypto.exception;

/** 登录失败 */
public class LoginException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public LoginException() {
		super("登录失败");
	}

	public LoginException(String message) {
		super(message);
	}

	public LoginException(Throwable cause) {
		super("登录失败", cause);
	}

	public LoginException(String message, Throwable cause) {
		super(message, cause);
	}
}
