package com.quasadex.seal.app.bean;

/**
 * A raw signature (Base64) and the signing certificate (Base64).
 */
public class SignResult {
	/**
	 * Both values are Base64 text.
	 */
	private String signature;
	private String certB64;

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setCertB64(String certB64) {
		this.certB64 = certB64;
	}
}
