/*
 * Builds the detailed seal-verification form from the inherited seal, time and items fields, plus
 * type when one is given.
 */
package com.quasadex.base.server.request.qz;

import com.quasadex.base.server.request.UrlEncodedForm;
import com.quasadex.base.server.request.base.VerifySealDetailRequestBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VerifySealDetailRequest extends VerifySealDetailRequestBase implements UrlEncodedForm {

	@Override
	public List<NameValuePair> getForm() throws HttpException,UnsupportedEncodingException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("seal", seal));
		form.add(new BasicNameValuePair("time", time));
		form.add(new BasicNameValuePair("items", items));
		// A null or empty type leaves the pair out, so the form has three entries; a type of "x"
		// makes it four, with type last.
		if (type != null && !type.isEmpty())
			form.add(new BasicNameValuePair("type", type));
		return form;
	}
}
