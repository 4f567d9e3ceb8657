/*
 * For version 2 seals only, passes the maker's certificate to the shared certificate verifier and
 * maps its failures to seal codes: a date failure to the date-invalid code, anything else to the
 * chain code.
 */
package com.quasadex.seseal.verify.seal.impl.gm;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.verify.VerifyException;
import com.quasadex.seseal.verify.cert.CertVerifyFactory;
import com.quasadex.seseal.verify.seal.ISealVerifyItemIssuerCert;
import com.tellafen.pki.CertDateVerifyException;

import java.util.Date;

/**
 * Checks the seal maker's certificate (validity and chain) at the given time.
 */
public class SealVerifyItemIssuerCertGM implements ISealVerifyItemIssuerCert {

	public boolean needVerify(ISealParser parser, int[] items) {
		return parser.getSealVersion() == 2;
	}

	public void verify(String cert, Date verifyTime) throws VerifyException {
		try {
			CertVerifyFactory.getInstance().verify(cert, verifyTime);
		} catch (CertDateVerifyException e) {
			// Caught before the general handler so a date failure keeps its own code instead of
			// being reported as a chain failure.
			throw new VerifyException(HSConstant.HSR_CERT_VERIFY_DATE_INVALID, HSConstant.HSR_CERT_VERIFY_DATE_INVALID_MSG);
		} catch (Exception e) {
			throw new VerifyException(HSConstant.HSR_CERT_VERIFY_CHAIN, HSConstant.HSR_CERT_VERIFY_CHAIN_MSG);
		}
	}
}
