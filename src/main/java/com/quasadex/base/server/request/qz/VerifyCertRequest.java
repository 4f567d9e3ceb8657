/*
 * Sends the inherited certificate and time fields as a form of two pairs, "cert" then "time", with
 * the values passed on unchanged.
 */
package com.quasadex.base.server.request.qz;

import com.quasadex.base.server.request.UrlEncodedForm;
import com.quasadex.base.server.request.base.VerifyCertRequestBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VerifyCertRequest extends VerifyCertRequestBase implements UrlEncodedForm {
	@Override
	public List<NameValuePair> getForm() throws HttpException,UnsupportedEncodingException {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			// Null values are still added, so the list always has exactly two entries.
			form.add(new BasicNameValuePair("cert", cert));
			form.add(new BasicNameValuePair("time", time));
			return form;
	}
}
