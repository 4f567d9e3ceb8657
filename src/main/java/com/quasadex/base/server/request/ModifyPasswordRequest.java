package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;

public class ModifyPasswordRequest implements UrlParam {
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
		BasicUrlParam param = new BasicUrlParam();
		param.addParam("cert", certBase64);
		param.addParam("oldPassword", oldPassword);
		param.addParam("newPassword", newPassword);
		return param.getParam();
	}
}
