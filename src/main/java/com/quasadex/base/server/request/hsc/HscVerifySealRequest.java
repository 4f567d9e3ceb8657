/*
 * Sends the inherited seal and time fields as a two-pair form, in that order. Unlike the qz
 * VerifySealRequest, it never adds a type pair.
 */
package com.quasadex.base.server.request.hsc;

import com.quasadex.base.server.request.UrlEncodedForm;
import com.quasadex.base.server.request.base.VerifySealRequestBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HscVerifySealRequest extends VerifySealRequestBase implements UrlEncodedForm {
	
	@Override
	public List<NameValuePair> getForm(){
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("seal", seal));
		form.add(new BasicNameValuePair("time", time));
		return form;
	}
}
