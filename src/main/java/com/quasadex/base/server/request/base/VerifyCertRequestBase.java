/*
 * Holds two protected String fields with plain accessors. VerifyCertDetailRequest reads them
 * directly in its getForm.
 */
package com.quasadex.base.server.request.base;

public class VerifyCertRequestBase {
	protected String cert;
	protected String time;

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
