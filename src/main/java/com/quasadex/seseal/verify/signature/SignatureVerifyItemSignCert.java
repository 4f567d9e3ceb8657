/*
 * Checks the signer's certificate as of the seal time with the verifier from CertVerifyFactory,
 * and turns any failure into a VerifyException that carries HSR_CERT_VERIFY_ERROR and the cause's
 * message.
 */
package com.quasadex.seseal.verify.signature;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.verify.VerifyException;
import com.quasadex.seseal.verify.cert.CertVerifyFactory;
import com.quasadex.seseal.verify.cert.ICertVerify;

import java.util.Date;

/**
 * 验证签章人数字证书
 */
public class SignatureVerifyItemSignCert implements ISignatureVerifyItem {

	/**
	 * 
	 * @param signCert 签章人证书
	 * @param sealTime 签章时间
	 * @throws VerifyException 证书验证失败
	 */
	public void verify(String signCert, Date sealTime) throws VerifyException {

		ICertVerify itemCert = CertVerifyFactory.getInstance();

		try {
			itemCert.verify(signCert, sealTime);
		} catch (Exception e) {
			throw new VerifyException(HSConstant.HSR_CERT_VERIFY_ERROR, e.getMessage());
		}

	}

}
