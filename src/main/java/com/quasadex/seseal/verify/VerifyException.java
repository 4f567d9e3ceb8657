package com.quasadex.seseal.verify;

/**
 * A failed verification item: the error code (HSConstant HSR_* values) and its message.
 */
public class VerifyException extends Exception {

	private int errorCode;

	private String errorMessage;

	public VerifyException(int errorCode, String errorMessage) {
		// The text is also the exception message, so getMessage and getErrorMessage agree.
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
