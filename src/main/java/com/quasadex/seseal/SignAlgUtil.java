package com.quasadex.seseal;

import java.security.cert.Certificate;

/**
 * The signature algorithm a signer's certificate signs with.
 */
public class SignAlgUtil {

	/**
	 * Gives the same answer as SealX509Util.getSignAlgOfCertPubKey: SHA1WithRSA or SM3WithSM2.
	 */
	public static String getSignAlg(Certificate cert) {
		return SealX509Util.getSignAlgOfCertPubKey(cert);
	}
}
