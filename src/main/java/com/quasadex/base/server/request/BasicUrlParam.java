/*
 * Collects named query parameters and renders them as a single "?key=value&..." string to append
 * to a request address. The typed addParam overloads turn numbers and booleans into text first, so
 * every value is held as a string.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BasicUrlParam implements UrlParam {
	/**
	 * A HashMap keeps one value per key, so adding the same key twice keeps the later value, and
	 * getParam emits keys in no fixed order.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	
	public void addParam(String key, String value) {
		params.put(key, value);
	}
	
	public void addParam(String key, int value) {
		params.put(key, Integer.toString(value));
	}

	public void addParam(String key, long value) {
		params.put(key, Long.toString(value));
	}
	
	public void addParam(String key, boolean value) {
		params.put(key, Boolean.toString(value));
	}

	@Override
	public String getParam() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			if (sb.length() != 0)
				sb.append("&");
			if (params.get(key) != null)
				sb.append(key + "=" + URLEncoder.encode(params.get(key)));
		}
		if (sb.length() == 0)
			return "";
		else
			return "?" + sb.toString().replace("+", "%2B").replace("\n", "");
	}
}
