/*
 * Builds a URL parameter string through BasicUrlParam from two fields, added in the order code
 * then deviceID. Either one reaches addParam as null if it was never set.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;

public class GetKeyAndSealRequest implements UrlParam {
	private String code;
	private String deviceID;

	public void setCode(String code) {
		this.code = code;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	@Override
	public String getParam() throws UnsupportedEncodingException {
		BasicUrlParam param = new BasicUrlParam();
		param.addParam("code", code);
		param.addParam("deviceID", deviceID);
		return param.getParam();
	}
}
