package com.quasadex.base.server;

/**
 * The server answered with an error: its status code and message.
 */
public class ServerResponseException extends Exception {

	private int code;

	/**
	 * From HttpHandler, code is the HTTP status and message is the raw response body.
	 */
	public ServerResponseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
