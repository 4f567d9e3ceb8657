package com.tellafen.crypto.exception;

/**
 * Base of the crypto layer's exceptions. It is unchecked, so callers catch the kinds they expect
 * and the rest propagate; getMessageAndDetail joins the message with the detail for display.
 */
public class CryptoException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	/**
	 * Optional and set after construction; when null or empty, getMessageAndDetail gives the
	 * message alone.
	 */
	private String detailMessage;

	public CryptoException() {
		super();
	}

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(Throwable cause) {
		super(cause);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	/**
	 * For example, message "签名失败" with detail "timeout" gives "签名失败:timeout".
	 */
	public String getMessageAndDetail() {
		String msg = getMessage();
		// The no-argument constructor leaves the message null, so the class name is shown instead.
		if (msg == null)
			msg = getClass().getSimpleName();
		if (detailMessage == null || detailMessage.length() == 0)
			return msg;
		return msg + ":" + detailMessage;
	}
}
