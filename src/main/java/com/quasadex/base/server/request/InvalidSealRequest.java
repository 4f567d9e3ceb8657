/*
 * Builds a URL parameter string through BasicUrlParam from three fields in the order sealSN, cert,
 * signature. Each is set separately and is passed as null if it was never set.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;

public class InvalidSealRequest implements UrlParam {
	private String sealSN;
	private String cert;
	private String signature;

	public void setSealSN(String sealSN) {
		this.sealSN = sealSN;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public String getParam() throws UnsupportedEncodingException {
		BasicUrlParam param = new BasicUrlParam();
		param.addParam("sealSN", sealSN);
		param.addParam("cert", cert);
		param.addParam("signature", signature);
		return param.getParam();
	}
}
