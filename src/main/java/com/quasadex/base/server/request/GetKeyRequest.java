/*
 * Builds a URL parameter string through BasicUrlParam from code then device. Fields never set are
 * passed to addParam as null.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;

public class GetKeyRequest implements UrlParam {
	private String code;
	private String device;

	public void setCode(String code) {
		this.code = code;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	@Override
	public String getParam() throws UnsupportedEncodingException {
		BasicUrlParam param = new BasicUrlParam();
		param.addParam("code", code);
		param.addParam("device", device);
		return param.getParam();
	}
}
