/*
 * Direct CryptoException subtype, not a DeviceException, for container errors; the no-argument and
 * cause-only constructors use the default message.
 */
package com.tellafen.crypto.exception;

/** 容器错误 */
public class ContainerException extends CryptoException {
	private static final long serialVersionUID = 1L;

	public ContainerException() {
		super("容器错误");
	}

	public ContainerException(String message) {
		super(message);
	}

	public ContainerException(Throwable cause) {
		super("容器错误", cause);
	}

	public ContainerException(String message, Throwable cause) {
		super(message, cause);
	}
}
