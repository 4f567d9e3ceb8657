package com.quasadex.base.server.request.qz;

import com.quasadex.base.server.request.UrlEncodedForm;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The token request (ServerManager.getToken, which nothing calls); its callers set no fields.
 */
public class GetTokenRequest implements UrlEncodedForm {
	@Override
	public List<NameValuePair> getForm() {
		// A new empty list on each call, so the POST carries an empty url-encoded body.
		return new ArrayList<NameValuePair>();
	}
}
