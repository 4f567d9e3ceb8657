package com.tellafen.ext3.exception;

/** An algorithm or OID that the ext3 helpers do not know (msg names it, alg is the name asked for).
 * Unchecked: callers declaring NoSuchAlgorithmException or CMSException let it through unchanged. */
public class NoSuchAlgException extends RuntimeException {
	public NoSuchAlgException(String msg, String alg) {
		super(msg);
	}
}
