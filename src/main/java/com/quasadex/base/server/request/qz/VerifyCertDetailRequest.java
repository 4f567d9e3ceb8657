/*
 * Adds an items field to VerifyCertRequestBase's cert and time and sends all three as a
 * URL-encoded form.
 */
package com.quasadex.base.server.request.qz;

import com.quasadex.base.server.request.UrlEncodedForm;
import com.quasadex.base.server.request.base.VerifyCertRequestBase;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class VerifyCertDetailRequest extends VerifyCertRequestBase implements UrlEncodedForm {
	private String items;

	public void setItems(String items) {
		this.items = items;
	}

	@Override
	public List<NameValuePair> getForm() {
		// A new list is built on each call, in the order cert, time, items. Unset fields go in as
		// pairs with null values.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("cert", cert));
		form.add(new BasicNameValuePair("time", time));
		form.add(new BasicNameValuePair("items", items));
		return form;
	}
}
