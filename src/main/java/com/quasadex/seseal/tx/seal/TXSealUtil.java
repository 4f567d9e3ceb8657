/*
 * Builds a seal by filling a TBSSealData from a SealInfo, signing its DER encoding with the given
 * signer and wrapping both in a SealData; parsing goes the other way through TXSealParse. makeSeal
 * maps a seal record and a certificate onto a SealInfo and then calls the same writer. The
 * algorithm identifier is computed once and placed both inside the signed data and in the outer
 * SealData.
 */
package com.quasadex.seseal.tx.seal;

import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.IDoSign;
import com.quasadex.seseal.ISESealUtil;
import com.quasadex.seseal.SealCertBindingGenerator;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.SealX500NameUtil;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.tx.seal.asn1.SealCertBinding;
import com.quasadex.seseal.tx.seal.asn1.SealData;
import com.quasadex.seseal.tx.seal.asn1.SealIssuerCertInfo;
import com.quasadex.seseal.tx.seal.asn1.SealPic;
import com.quasadex.seseal.tx.seal.asn1.TBSSealData;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.quasadex.seseal.tx.seal.written.DoSignImpl;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;
import com.tellafen.pki.Cert;
import com.tellafen.pki.CertParse;

import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.DERBitString;
import org3.bouncycastle.asn1.DERIA5String;
import org3.bouncycastle.asn1.DERNull;
import org3.bouncycastle.asn1.DERUTCTime;
import org3.bouncycastle.asn1.DERUTF8String;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org3.bouncycastle.asn1.x509.ExtensionsGenerator;
import org3.bouncycastle.asn1.x509.Time;
import org3.bouncycastle.util.encoders.Base64;

/**
 * Writes and reads the vendor's "TX" seals (SealData). The signer's algorithm names the seal's
 * signature: a digest (seal version 1, e.g. DoSignImpl's SHA1) or a signature (version 2). The user's
 * certificate (SealInfo.getCert) gives the names and the binding; the maker's certificate, when
 * given, the sealIssuerCertInfo extension.
 */
public class TXSealUtil implements ISESealUtil {

	/** null when the data is not a TX seal. */
	@Override
	public SealInfo parseSeal(String base64Value) {
		// Any exception while parsing, such as bad Base64, bad ASN.1 or a missing field, becomes
		// null instead of being thrown.
		try {
			return new SealInfo(new TXSealParse(base64Value));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public SealInfo parseSeal(byte[] binaryValue) {
		// Encodes the bytes as Base64 so that both overloads share one parsing path.
		return parseSeal(new String(Base64.encode(binaryValue)));
	}

	@Override
	public String SESealToBase64(SealInfo sealInfo, IDoSign signMethod) throws Exception {
		return new String(Base64.encode(SESealToBinary(sealInfo, signMethod)));
	}

	@Override
	public byte[] SESealToBinary(SealInfo info, IDoSign signMethod) throws Exception {
		// For seal version 1 the name is looked up as a digest and gets NULL parameters. For any
		// other version it must be a signature name known to SealX509Util, whose lookup ignores
		// case and throws IllegalArgumentException for unknown names. For example, "sm3withsm2"
		// yields SM3WithSM2 with no parameters.
		String alg = signMethod.getSignAlgorithm();
		AlgorithmIdentifier algId = info.getSealVersion() == 1
				? new AlgorithmIdentifier(DigestAlgorithmUtil.getAlgorithmIdentifier(alg), DERNull.INSTANCE)
				: SealX509Util.getSigAlgID(SealX509Util.getAlgorithmOID(alg), alg);
		// The user's certificate supplies the fallback user and holder names and the data for the
		// certificate binding.
		CertParse user = new CertParse(new Cert(info.getCert()), "BC3");

		// The begin and end dates are always added. The maker extension is added only when a maker
		// certificate is set, and it carries that certificate's subject, serial number and expiry.
		ExtensionsGenerator ext = new ExtensionsGenerator();
		ext.addExtension(SealObjectIdentifiers.beginDate, false, new DERUTCTime(info.getBeginDate()));
		ext.addExtension(SealObjectIdentifiers.endDate, false, new DERUTCTime(info.getEndDate()));
		if (info.getSealMakerCert() != null) {
			CertParse maker = new CertParse(new Cert(info.getSealMakerCert()), "BC3");
			ext.addExtension(SealObjectIdentifiers.sealIssuerCertInfo, false, new SealIssuerCertInfo(
					SealX500NameUtil.getSealIssuer(maker), new ASN1Integer(maker.getSerialNumber()), new Time(maker.getNotAfter())));
		}

		// The seal serial number must be a decimal string within long range, or Long.parseLong
		// throws NumberFormatException. The picture is stored as the raw bytes decoded from its
		// Base64 form.
		TBSSealData tbs = new TBSSealData(new ASN1Integer(info.getVersion()),
				new ASN1Integer(Long.parseLong(info.getSealSerialNumber())), algId,
				new ASN1Integer(info.getSealVersion()), new ASN1Integer(info.getSealType()),
				new DERUTF8String(info.getSealIdentifier()), new DERUTF8String(info.getSealName()),
				new X500Name(info.getSealIssuer()),
				SealX500NameUtil.getSealUser(info.getSealType(), info.getSealUser(), user),
				SealX500NameUtil.getSealHolder(info.getSealHolder(), info.getSealHolderPhone(), info.getSealHolderId(), user),
				SealCertBinding.getInstance(SealCertBindingGenerator.generate(info.getCertBindingType(), info.getCertBindingName(), user)),
				new Time(info.getIssuerTime()),
				new SealPic(new ASN1Integer(info.getWidth()), new ASN1Integer(info.getHeight()),
						new DERIA5String(info.getPictureType()), new DERBitString(Base64.decode(info.getPicture()))),
				ext.generate());
		// The signer sees only the DER encoding of the TBS part, so a verifier must re-encode
		// exactly that structure.
		byte[] signature = signMethod.sign(tbs.getEncoded("DER"));
		return new SealData(tbs, algId, new DERBitString(signature)).getEncoded("DER");
	}

	/**
	 * A version 1 seal (SHA1 digest) of the seal record for the certificate's holder, bound by the
	 * certificate's unique item; the picture is Base64 of the given type ("png").
	 */
	public String makeSeal(String issuerDN, HSSeal seal, HSCert cert, String picture, int width, int height, String type)
			throws Exception {
		// Both the user and the holder come from the seal owner. Because sealVersion is 1, the
		// writer looks up DoSignImpl's algorithm name as a digest.
		SealInfo info = new SealInfo();
		info.setVersion(1);
		info.setSealVersion(1);
		info.setSealSerialNumber(seal.getSealSn());
		info.setSealType(seal.getSealType());
		info.setSealIdentifier(seal.getSealCn());
		info.setSealName(seal.getSealName());
		info.setSealIssuer(issuerDN);
		info.setSealUser(seal.getSealOwner());
		info.setSealHolder(seal.getSealOwner());
		info.setSealHolderPhone(seal.getSealOwnerPhone());
		info.setSealHolderId(seal.getSealOwnerId());
		info.setCertBindingType(cert.getUniqueType());
		info.setCertBindingName(cert.getUniqueName());
		info.setIssuerTime(seal.getSealIssueDate());
		info.setBeginDate(seal.getSealStartDate());
		info.setEndDate(seal.getSealExpiryDate());
		info.setWidth(width);
		info.setHeight(height);
		info.setPictureType(type);
		info.setPicture(picture);
		info.setCert(cert.getBase64());
		return SESealToBase64(info, new DoSignImpl());
	}
}
