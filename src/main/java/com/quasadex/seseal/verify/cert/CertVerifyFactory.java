package com.quasadex.seseal.verify.cert;

/**
 * The certificate verifier in use: local chain checks from the configuration.
 */
public class CertVerifyFactory {

	public static ICertVerify getInstance() {
		// A new verifier is made on every call; nothing is cached or shared.
		return new CertVerifyLocal();
	}
}
