package com.quasadex.base.server;

/**
 * The request could not be carried out over the network (no connection, broken transfer).
 */
public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString(), and the cause is kept.
	 */
	public HttpException(Throwable t) {
		super(t);
	}
}
