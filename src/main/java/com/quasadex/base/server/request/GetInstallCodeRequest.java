/*
 * Builds a URL parameter string from the one phone field through BasicUrlParam. An unset phone
 * reaches addParam as null.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;

public class GetInstallCodeRequest implements UrlParam {
	private String phone;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String getParam() throws UnsupportedEncodingException {
		BasicUrlParam param = new BasicUrlParam();
		param.addParam("phone", phone);
		return param.getParam();
	}
}
