/*
 * Holds a certificate and an old and a new password, all set once in the constructor. It renders
 * them either as "cert", "oldPassword" and "newPassword" query parameters or as a form body with
 * the same three keys.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPasswordRequest implements UrlParam, UrlEncodedForm {
	private String certBase64;
	private String oldPassword;
	private String newPassword;

	public ModifyPasswordRequest(String certBase64, String oldPassword,
			String newPassword) {
		super();
		this.certBase64 = certBase64;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public String getParam() throws UnsupportedEncodingException {
		// Goes through BasicUrlParam, so the three values are URL-encoded, null ones are left out,
		// and their order in the string is not fixed.
		BasicUrlParam param = new BasicUrlParam();
		param.addParam("cert", certBase64);
		param.addParam("oldPassword", oldPassword);
		param.addParam("newPassword", newPassword);
		return param.getParam();
	}

	/** The same fields as a form body, so that the passwords stay out of the address. */
	@Override
	public List<NameValuePair> getForm() {
		// Unlike the query string, this list keeps the order cert, oldPassword, newPassword and
		// keeps null values as pairs.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("cert", certBase64));
		form.add(new BasicNameValuePair("oldPassword", oldPassword));
		form.add(new BasicNameValuePair("newPassword", newPassword));
		return form;
	}
}
