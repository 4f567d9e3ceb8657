/*
 * For version 2 seals only, checks a signature over the given bytes with the public key of a
 * Base64 certificate, using the BC3 provider and the named algorithm; every failure, from a bad
 * certificate to a mismatch, ends as the one seal-falsified code.
 */
package com.quasadex.seseal.verify.seal.impl.gm;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.verify.VerifyException;
import com.quasadex.seseal.verify.seal.ISealVerifyItemSignature;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org3.bouncycastle.util.encoders.Base64;

/**
 * Checks the signature of a GM v2 seal with its maker's certificate.
 */
public class SealVerifyItemSignatureGM implements ISealVerifyItemSignature {

	public boolean needVerify(ISealParser parser, int[] items) {
		return parser.getSealVersion() == 2;
	}

	public void verify(byte[] data, byte[] signatureValue, String cert, String algorithm) throws VerifyException {
		boolean ok;
		try {
			X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509", "BC3")
					.generateCertificate(new ByteArrayInputStream(Base64.decode(cert)));
			Signature sig = Signature.getInstance(algorithm, "BC3");
			// The key is read through the certificate parser from the DER of the already parsed
			// certificate.
			sig.initVerify(new com.tellafen.pki.CertParse(new com.tellafen.pki.Cert(x509.getEncoded()), "BC3").getPublicKey());
			sig.update(data);
			// Returns false on a mismatch; malformed signature bytes throw instead, and the catch
			// turns that into false too.
			ok = sig.verify(signatureValue);
		} catch (Exception e) {
			ok = false;
		}
		if (!ok) {
			throw new VerifyException(HSConstant.HSR_SEAL_FALSIFIED_CODE, HSConstant.HSR_SEAL_FALSIFIED_MSG);
		}
	}
}
