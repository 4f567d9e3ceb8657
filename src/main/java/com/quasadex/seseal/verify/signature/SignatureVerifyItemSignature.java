/*
 * Checks a signature over given bytes with the public key of an X.509 certificate passed as
 * Base64, using the BouncyCastle provider registered under the name "BC3". The certificate is
 * parsed once through CertificateFactory to choose the JCA signature algorithm, and again through
 * CertParse to get the public key. Every failure, a mismatched signature included, ends as a
 * VerifyException with HSR_SEAL_FALSIFIED_CODE.
 */
package com.quasadex.seseal.verify.signature;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.verify.VerifyException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org3.bouncycastle.jce.provider.BouncyCastleProvider;
import org3.bouncycastle.util.encoders.Base64;

public class SignatureVerifyItemSignature implements ISignatureVerifyItem {

	static {
		//添加BC3服务提供者
		BouncyCastleProvider BC3 = new BouncyCastleProvider();
		// The provider is registered once when the class loads, and the "BC3" lookups below depend
		// on it; Security.addProvider ignores a provider whose name is already installed.
		Security.addProvider(BC3);
	}

	/**
	 * 
	 * @param unsignedValue 签名原文
	 * @param signature 签名值
	 * @param signCert 签名证书base64字符串
	 * @param algorithmIdentifier_authSign 签名算法
	 * @throws VerifyException 验证失败时抛出
	 */
	public void verify(byte []unsignedValue,byte []signature,String signCert,String algorithmIdentifier_authSign) throws VerifyException {

		ByteArrayInputStream bais = null;
		BufferedInputStream bis = null;

		try{
			CertificateFactory cf;

			cf = CertificateFactory.getInstance("X.509","BC3");

			byte[] cert=Base64.decode(signCert);
			// 读取证书
			bais = new ByteArrayInputStream(cert);
			bis = new BufferedInputStream(bais);

			X509Certificate certificate = (X509Certificate)cf.generateCertificate(bis);

			java.security.Signature sig;

			//获取证书签名值算法
			String jdkSigAlgName = SealX509Util.getSignAlgOfCertPubKey(certificate);
			// The algorithm name comes from the certificate's public key through SealX509Util, so
			// it must also be known to the BC3 provider.
			sig = java.security.Signature.getInstance(jdkSigAlgName, "BC3");
			sig.initVerify(new com.tellafen.pki.CertParse(new com.tellafen.pki.Cert(cert), "BC3").getPublicKey());
			sig.update(unsignedValue);
			// 验证签名是否正确
			if (!sig.verify(signature)) {
				throw new VerifyException(HSConstant.HSR_SEAL_FALSIFIED_CODE, "印章已被篡改");
			}

			return;

		}catch(Exception e){
			e.printStackTrace();
			// This catch also receives the VerifyException thrown just above, so bad Base64, an
			// unparsable certificate, an unknown algorithm and a plain mismatch all give the same
			// code and message.
			throw new VerifyException(HSConstant.HSR_SEAL_FALSIFIED_CODE, "印章已被篡改");			
		}
		finally {
			try {
				if (bais != null) {
					bais.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}

	}


}
