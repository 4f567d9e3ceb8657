package com.quasadex.seal.app.interfaces;

import com.quasadex.seseal.IDoSign;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.exception.CertException;

/**
 * A device certificate that signs seals' signatures: SM3WithSM2 for an SM2 certificate, otherwise
 * SHA1WithRSA (the names SealApplication uses).
 */
public class SealCert implements IDoSign {
	private Cert cert;

	public SealCert(Cert cert) {
		this.cert = cert;
	}

	public Cert getCert() {
		return cert;
	}

	public String getCertBase64() throws CertException {
		return cert.getCertB64();
	}

	@Override
	public String getSignAlgorithm() {
		// Chosen from the certificate's key on every call; sign uses the same name, so the two
		// always agree.
		return cert.isSM2Cert() ? "SM3WithSM2" : "SHA1WithRSA";
	}

	@Override
	public byte[] sign(byte[] data) throws Exception {
		return cert.sign(getSignAlgorithm(), data);
	}
}
