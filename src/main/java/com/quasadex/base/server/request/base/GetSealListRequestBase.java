/*
 * Holds two String fields with plain getters and setters. The fields are protected for subclasses'
 * form building and start null.
 */
package com.quasadex.base.server.request.base;

public class GetSealListRequestBase {
	protected String certId;
	protected String certB64;

	public String getCertId() {
		return certId;
	}

	public void setCertId(String certId) {
		this.certId = certId;
	}

	public String getCertB64() {
		return certB64;
	}

	public void setCertB64(String certB64) {
		this.certB64 = certB64;
	}

}
