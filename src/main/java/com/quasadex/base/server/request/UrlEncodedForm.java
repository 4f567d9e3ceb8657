/*
 * Contract for requests that supply their fields as an ordered list of name-value pairs.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

public interface UrlEncodedForm {
	public List<NameValuePair> getForm()
			throws HttpException, UnsupportedEncodingException;
}
