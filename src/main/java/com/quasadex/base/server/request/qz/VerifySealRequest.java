/*
 * Sends the inherited seal and time fields as form pairs for seal verification, adding type only
 * when it is present.
 */
package com.quasadex.base.server.request.qz;

import com.quasadex.base.server.request.UrlEncodedForm;
import com.quasadex.base.server.request.base.VerifySealRequestBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VerifySealRequest extends VerifySealRequestBase implements UrlEncodedForm {
	@Override
	public List<NameValuePair> getForm(){
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("seal", seal));
		form.add(new BasicNameValuePair("time", time));
		// A null or empty type omits the pair, giving two entries instead of three.
		if (type != null && !type.isEmpty())
			form.add(new BasicNameValuePair("type", type));
		return form;
	}
}
