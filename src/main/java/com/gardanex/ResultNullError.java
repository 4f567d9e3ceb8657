package com.gardanex;

/**
 * The reply the API classes give without asking the cloud when an argument is null.
 */
public class ResultNullError {
	public static String getValue() {
		// A fixed reply, code -1, in the same JSON shape as the cloud's replies.
		return "{\"code\":\"-1\",\"result\":\"parameter is null\"}";
	}
}
