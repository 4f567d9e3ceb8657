package com.quasadex.seseal.verify.result;

/**
 * Result of one verification item: the item bit (HSConstant VT_* values), 0 or an error code, and
 * the message.
 */
public class ResultDetail {

	private int type;

	/**
	 * Defaults to 0, so a detail whose result is never set reads as passed.
	 */
	private int result;

	/**
	 * Starts as "" rather than null, so a detail made with the one- or no-argument constructor
	 * still has a message to show.
	 */
	private String message = "";

	public ResultDetail() {
	}

	public ResultDetail(int type) {
		this.type = type;
	}

	public ResultDetail(int type, int result, String message) {
		this.type = type;
		this.result = result;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
