package com.quasadex.seseal.verify.signature;

import com.quasadex.seseal.DN;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.SESealParseFactory;
import com.quasadex.seseal.verify.VerifyException;
import com.quasadex.seseal.verify.cert.HSCertParse;

import java.util.Arrays;

import org3.bouncycastle.asn1.ASN1OctetString;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.util.encoders.Base64;
import org3.bouncycastle.util.encoders.Hex;

/**
 * 验证印章绑定数字证书: a seal that holds its user's certificate (GM) must hold the signer's; else the
 * seal's binding value must be the signer certificate's item it names (see SealCertBindingGenerator).
 */
public class SignatureVerfiyItemCertBinded implements ISignatureVerifyItem {

	public void verify(String signCert, String sealB64) throws VerifyException {
		boolean bound;
		// Any failure to parse the seal or the certificate, or a missing binding value, counts as
		// an unbound seal.
		try {
			ISealParser seal = SESealParseFactory.getInstance(sealB64);
			if (seal.getCert() != null) {
				// Compares the decoded bytes, so two Base64 texts of one certificate that differ
				// only in whitespace still match.
				bound = Arrays.equals(Base64.decode(seal.getCert()), Base64.decode(signCert));
			} else {
				bound = seal.getCertBindingValue().equals(bindingValue(seal, new HSCertParse(signCert)));
			}
		} catch (Exception e) {
			bound = false;
		}
		if (!bound) {
			throw new VerifyException(HSConstant.HSR_INVALID_SEAL_BINDING, HSConstant.HSR_INVALID_SEAL_BINDING_MSG);
		}
	}

	/** The signer's value in the form the seal parsers give the binding value. */
	private static String bindingValue(ISealParser seal, HSCertParse cert) throws Exception {
		switch (seal.getCertBindingType()) {
		case 1:
			return cert.getSubject(seal.getCertBindingName());
		case 3:
			return new DN(X500Name.getInstance(cert.getX509Certificate().getSubjectX500Principal().getEncoded())).toString();
		case 2:
			// "#" followed by the lower-case hex of the extension's inner octets, e.g. octets 0x01
			// 0xAB give "#01ab".
			return "#" + Hex.toHexString(ASN1OctetString.getInstance(cert.getExtensionValue(seal.getCertBindingName())).getOctets());
		default:
			byte[] ext = cert.getExtensionValue(seal.getCertBindingName());
			// Drops the first two bytes and reads the rest as text in the platform charset; a
			// value shorter than two bytes throws and counts as unbound.
			return new String(ext, 2, ext.length - 2);
		}
	}
}
