/*
 * Holds two String fields with plain getters and setters. The fields are protected for subclasses
 * and start null.
 */
package com.quasadex.base.server.request.base;

public class LoginRequestBase {
	protected String signCert;
	protected String signature;

	public String getSignCert() {
		return signCert;
	}

	public void setSignCert(String signCert) {
		this.signCert = signCert;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

}
