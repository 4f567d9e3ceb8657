/*
 * Contract for requests that render their fields as a query string.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;

public interface UrlParam {
	public String getParam() throws UnsupportedEncodingException;
}
