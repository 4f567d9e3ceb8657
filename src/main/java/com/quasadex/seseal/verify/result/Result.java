package com.quasadex.seseal.verify.result;

/**
 * Result of a verification: 0 for success, else an error code with its message. Bean getters and
 * setters, as ResultUtils serialises it to JSON.
 */
public class Result {

	private int result;

	private String message;

	/**
	 * Defaults to success (0) with an empty message, not null.
	 */
	public Result() {
		this(0, "");
	}

	public Result(int result, String message) {
		this.result = result;
		this.message = message;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
