/*
 * Turns the ten inherited log fields into form pairs named after the fields, in a fixed order from
 * opType to sealResult. HscLogRequest exposes the same keys as a map.
 */
package com.quasadex.base.server.request.qz;

import com.quasadex.base.server.request.UrlEncodedForm;
import com.quasadex.base.server.request.base.LogRequestBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogRequest extends LogRequestBase implements UrlEncodedForm {
	@Override
	public List<NameValuePair> getForm() throws HttpException, UnsupportedEncodingException {
			// Every pair is added even when its value is null, so the list always holds ten
			// entries.
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("opType", opType));
			param.add(new BasicNameValuePair("sealSN", sealSN));
			param.add(new BasicNameValuePair("hostIp", hostIp));
			param.add(new BasicNameValuePair("hostMac", hostMac));
			param.add(new BasicNameValuePair("hostName", hostName));
			param.add(new BasicNameValuePair("appName", appName));
			param.add(new BasicNameValuePair("appVersion", appVersion));
			param.add(new BasicNameValuePair("docName", docName));
			param.add(new BasicNameValuePair("docDigest", docDigest));
			param.add(new BasicNameValuePair("sealResult", sealResult));
			return param;
	}

}
