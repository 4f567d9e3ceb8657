/*
 * Builds and reads seal-signature structures, using the BouncyCastle ASN.1 classes. Both builders
 * copy the fields of a Signature into an attribute block, then make a to-be-signed structure from
 * it. That structure holds the signer certificate, the data hash, the decoded seal, the Base64 of
 * the DER attributes, an algorithm OID, time info and the version. SESignatureToBase64 signs that
 * structure at once through IDoSign. TBSBase64 returns it unsigned, so the caller can sign it
 * elsewhere and join the two with buildSignature. Parsing is handed to GMSignatureParser, and the
 * static block registers the provider that the certificate factories ask for by name.
 */
package com.quasadex.seseal.gm.signature;

import android.os.Environment;

import com.quasadex.seseal.IDoSign;
import com.quasadex.seseal.ISESignatureUtil;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.SignAlgUtil;
import com.quasadex.seseal.Signature;
import com.quasadex.seseal.gm.seal.asn1.GMSESeal;
import com.quasadex.seseal.gm.signature.asn1.GMAttributes;
import com.quasadex.seseal.gm.signature.asn1.GMSESignature;
import com.quasadex.seseal.gm.signature.asn1.GMTBSSign;
import com.quasadex.seseal.gm.signature.asn1.TimeInfo;
import com.quasadex.seseal.gm.signature.parse.GMSignatureParser;
import com.quasadex.seseal.tx.signature.asn1.AppInfo;
import com.quasadex.seseal.tx.signature.asn1.HostInfo;
import com.quasadex.seseal.tx.signature.asn1.SealSoftVersion;
import com.quasadex.seseal.tx.signature.asn1.SignTimeShow;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERBitString;
import org3.bouncycastle.asn1.DERIA5String;
import org3.bouncycastle.asn1.DERInteger;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSet;
import org3.bouncycastle.asn1.DERUTF8String;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org3.bouncycastle.jce.provider.BouncyCastleProvider;
import org3.bouncycastle.util.encoders.Base64;

public class GMSignatureUtil implements ISESignatureUtil {
	static {
		// Runs once when the class loads, so the named provider lookups in the builders can find a
		// BouncyCastle provider.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * The parser takes the Base64 text as given; any decoding or format errors come from
	 * GMSignatureParser.
	 */
	public Signature parseSignature(String sealTbsBase64) throws Exception {
		GMSignatureParser gmSESignatureParser = new GMSignatureParser(sealTbsBase64);
		return new Signature(gmSESignatureParser);
	}

	/**
	 * Input is checked in order: a null signature, then the version, then the signer certificate,
	 * data hash, seal and time info further down. So the first missing item decides which
	 * exception is thrown. The attribute fields below are all optional and are left out when null,
	 * empty or zero.
	 */
	public String SESignatureToBase64(Signature signature, IDoSign doSign) throws
			Exception {
		if (signature == null)
			throw new Exception("signature is null");
		GMAttributes gmAttributes = new GMAttributes();

		// A version of 0 or less stops the build here, before any attribute is written.
		if (signature.getVersion() <= 0)
			throw new Exception("Version is 0");
		// The version is first DER-encoded as an INTEGER, and those bytes become the content of
		// the octet string.
		gmAttributes.setContentGenAlgVersion(new DEROctetString(new
				DERInteger(signature.getVersion()).getEncoded()));
		// App info is written only when both name and version are non-empty; a name without a
		// version is dropped.
		if (signature.getAppName() != null && !signature.getAppName().isEmpty()
				&& signature.getAppVersion() != null &&
				!signature.getAppVersion().isEmpty()) {
			AppInfo appInfo = new AppInfo();
			appInfo.setName(new DERUTF8String(signature.getAppName()));
			appInfo.setVersion(new DERUTF8String(signature.getAppVersion()));
			gmAttributes.setAppInfo(new DEROctetString(appInfo.getEncoded()));
		}
		if (signature.getDocName() != null && !signature.getDocName().isEmpty()) {
			gmAttributes.setDocName(new DEROctetString(new
					DERUTF8String(signature.getDocName())));
		}
		// HostInfo is created by whichever of IP, MAC or computer name is set first, so it holds
		// only the fields that were given. With none set, no host info attribute is written.
		HostInfo hostInfo = null;
		if (signature.getHostIp() != null && !signature.getHostIp().isEmpty()) {
			hostInfo = new HostInfo();
			hostInfo.setIp(new DERIA5String(signature.getHostIp()));
		}
		if (signature.getHostMac() != null && !signature.getHostMac().isEmpty())
		{
			if (hostInfo == null)
				hostInfo = new HostInfo();
			hostInfo.setMacAddress(new DERIA5String(signature.getHostMac()));
		}
		if (signature.getComputerName() != null &&
				!signature.getComputerName().isEmpty()) {
			if (hostInfo == null)
				hostInfo = new HostInfo();
			hostInfo.setComputerName(new DERUTF8String(signature.getComputerName()));
		}
		if (hostInfo != null) {
			gmAttributes.setHostInfo(new DEROctetString(hostInfo));
		}
		// The time-display block is written if any one field is set. A null font name or position
		// is written as an empty UTF8 string in that case.
		if (signature.getFormat() != 0 || signature.getFontName() != null ||
				signature.getFontSize() != 0 || signature.getColor() != 0
				|| signature.getPosition() != null) {
			// The argument order is format, font name, font size, colour, position. For example,
			// only fontSize 12 gives format 0, an empty font name, size 12, colour 0 and an empty
			// position.
			SignTimeShow signTimeShow = new
					SignTimeShow(new DERInteger(BigInteger.valueOf(Long.valueOf(signature.getFormat()))),
					new DERUTF8String(signature.getFontName() != null ? signature.getFontName() : ""),
					new DERInteger(BigInteger.valueOf(Long.valueOf(signature.getFontSize()))),
					new DERInteger(BigInteger.valueOf(Long.valueOf(signature.getColor()))),
					new DERUTF8String(signature.getPosition() != null ? signature.getPosition() : ""));
			gmAttributes.setSignTimeShow(new DEROctetString(signTimeShow));
		}
		SealSoftVersion sealSoftVersion = null;
		// A soft version type of 0 or below counts as unset. With it unset and an empty version
		// string, no SealSoftVersion attribute is written.
		if (signature.getSoftVersionType() > 0) {
			sealSoftVersion = new SealSoftVersion();
			sealSoftVersion.setSealSoftType(new DERInteger(signature.getSoftVersionType()));
		}
		if (signature.getSoftVersion() != null && !signature.getSoftVersion().isEmpty()) {
			if (sealSoftVersion == null)
				sealSoftVersion =  new SealSoftVersion();
			sealSoftVersion.setSealSoftVersion(new DERUTF8String(signature.getSoftVersion()));
		}
		if (sealSoftVersion != null) {
			gmAttributes.setSealSoftVersion(new DEROctetString(sealSoftVersion));
		}
		if (signature.getContent() != null && signature.getContent().length >
				0) {
			gmAttributes.setContent(new
					DEROctetString(signature.getContent()));
		}
		// Asks for the provider registered under the name "BC3"; getInstance throws if no provider
		// of that name is present.
		CertificateFactory x509CFPem = CertificateFactory.getInstance("X.509", "BC3");

		if (signature.getCertificates() != null && signature.getCertificates().size() > 0) {
			ASN1EncodableVector cerVec = new ASN1EncodableVector();
			for (int i = 0; i < signature.getCertificates().size(); i++)
			{




				String cerBase64 = signature.getCertificates().get(i);
				// Each list entry must be Base64 of a DER or PEM certificate. A bad entry throws
				// out of the method, and no partial result is kept.
				byte[] CertData = Base64.decode(cerBase64.getBytes());

				ByteArrayInputStream binary = new ByteArrayInputStream(CertData);
				BufferedInputStream bufBase64Cert = new BufferedInputStream(binary);
				Certificate xcert = x509CFPem.generateCertificate(bufBase64Cert);
				// Each certificate is parsed through the factory and then re-read from its
				// encoding as a plain ASN.1 sequence for the set.
				cerVec.add(ASN1Sequence.getInstance(xcert.getEncoded()));

				binary.close();
				bufBase64Cert.close();



			}
			// DERSet sorts its elements by their encoding, so the stored order may differ from the
			// list order.
			gmAttributes.setCertificates(new DEROctetString(new
					DERSet(cerVec)));
		}
		// CRLs go through the same decode, parse and re-encode steps as the certificates above.
		if (signature.getCrls() != null &&
				signature.getCrls().size() > 0) {
			ASN1EncodableVector crlVec = new ASN1EncodableVector();
			for (int i = 0; i < signature.getCrls().size(); i++) {
				String crlBase64 = signature.getCrls().get(i);
				byte[] crlData = Base64.decode(crlBase64.getBytes());

				ByteArrayInputStream binary = new ByteArrayInputStream(crlData);
				BufferedInputStream bufBase64 = new BufferedInputStream(binary);
				X509CRL crl =
						(X509CRL)x509CFPem.generateCRL(bufBase64);
				crlVec.add(ASN1Sequence.getInstance(crl.getEncoded()));

				binary.close();
				bufBase64.close();
			}
			gmAttributes.setCrls(new DEROctetString(new
					DERSet(crlVec)));
		}


		GMTBSSign toSign = new GMTBSSign();
		// Both a null and an empty signer certificate string stop the build.
		if (signature.getCert() == null || signature.getCert().isEmpty()) throw new Exception("Cert is null");





		byte[] CertData = Base64.decode(signature.getCert().getBytes());
		ByteArrayInputStream binary = new ByteArrayInputStream(CertData);
		BufferedInputStream bufBase64 = new BufferedInputStream(binary);

		// Parsing here makes sure the signer certificate is well formed. The same parsed object is
		// used below to choose the signature algorithm.
		Certificate xcert = x509CFPem.generateCertificate(bufBase64);

		toSign.setCert(new DEROctetString(xcert.getEncoded()));




		// Only null is rejected; an empty hash array is still written as a bit string.
		if (signature.getDataHash() == null)
			throw new Exception("DataHash is null");
		toSign.setDataHash(new DERBitString(signature.getDataHash()));
		if (signature.getSealBase64() == null || signature.getSealBase64().isEmpty())
			throw new Exception("SealBase64 is null");
		// The seal is decoded from Base64 and parsed as a GMSESeal, so malformed seal bytes throw
		// here.
		toSign.setEseal(GMSESeal.getInstance(Base64.decode(signature.getSealBase64())));
		// The whole attribute block is DER-encoded, then Base64-encoded and stored as an IA5
		// string, since Base64 output is plain ASCII.
		toSign.setPropertyInfo(new DERIA5String(new String(Base64.encode(gmAttributes.getEncoded("DER")))));
		// The algorithm OID comes from the signer certificate through SignAlgUtil and
		// SealX509Util; only the OID part of the identifier is kept.
		toSign.setSignatureAlgorithm(AlgorithmIdentifier.getInstance(SealX509Util.getAlgorithmOID(SignAlgUtil.getSignAlg(xcert))).getAlgorithm());
		TimeInfo timeinfo = null;
		// Ready-made time info is used first; the Base64 timestamp is used only when time info is
		// null. If neither is set, the build fails below.
		if (signature.getTimeInfo() != null) {
			timeinfo = new TimeInfo(signature.getTimeInfo());
		} else if (signature.getTimestamp() != null) {
			timeinfo = new TimeInfo(Base64.decode(signature.getTimestamp()));
		}
		if (timeinfo == null) throw new Exception("TimeInfo is null");
		// Only the encoding of the chosen time object is stored, wrapped as a bit string.
		toSign.setTimeInfo(new DERBitString(timeinfo.getChoiceObj().getEncoded()));
		toSign.setVersion(new DERInteger(signature.getVersion()));

		GMSESignature gmSignature = new GMSESignature();
		gmSignature.setToSign(toSign);
		// The IDoSign callback gets the DER encoding of the to-be-signed structure. Whatever bytes
		// it returns become the signature bit string as they are.
		gmSignature.setSignature(new DERBitString(doSign.sign(toSign.getEncoded())));
		return new String(Base64.encode(gmSignature.getEncoded()));
	}

	/**
	 * Builds the Base64 form and decodes it straight back, so it has the same checks and
	 * exceptions.
	 */
	public byte[] SESignatureToBytes(Signature signature, IDoSign doSign) throws
			Exception {
		return Base64.decode(SESignatureToBase64(signature, doSign));
	}

	/**
	 * Runs the same checks and attribute steps as SESignatureToBase64, up to the unsigned
	 * structure. It returns that structure as Base64 for signing elsewhere.
	 */
	public String TBSBase64(Signature signature) throws
			Exception {
		if (signature == null)
			throw new Exception("signature is null");
		GMAttributes gmAttributes = new GMAttributes();

		if (signature.getVersion() <= 0)
			throw new Exception("Version is 0");
		// Here the INTEGER object itself goes into the octet string.
		gmAttributes.setContentGenAlgVersion(new DEROctetString(new
				DERInteger(signature.getVersion())));
		if (signature.getAppName() != null && !signature.getAppName().isEmpty()
				&& signature.getAppVersion() != null &&
				!signature.getAppVersion().isEmpty()) {
			AppInfo appInfo = new AppInfo();
			appInfo.setName(new DERUTF8String(signature.getAppName()));
			appInfo.setVersion(new DERUTF8String(signature.getAppVersion()));
			// The AppInfo object is passed to the octet string directly.
			gmAttributes.setAppInfo(new DEROctetString(appInfo));
		}
		if (signature.getDocName() != null && !signature.getDocName().isEmpty()) {
			gmAttributes.setDocName(new DEROctetString(new
					DERUTF8String(signature.getDocName())));
		}
		HostInfo hostInfo = null;
		if (signature.getHostIp() != null && !signature.getHostIp().isEmpty()) {
			hostInfo = new HostInfo();
			hostInfo.setIp(new DERIA5String(signature.getHostIp()));
		}
		if (signature.getHostMac() != null && !signature.getHostMac().isEmpty())
		{
			if (hostInfo == null)
				hostInfo = new HostInfo();
			hostInfo.setMacAddress(new DERIA5String(signature.getHostMac()));
		}
		if (signature.getComputerName() != null &&
				!signature.getComputerName().isEmpty()) {
			if (hostInfo == null)
				hostInfo = new HostInfo();
			hostInfo.setComputerName(new DERUTF8String(signature.getComputerName()));
		}
		if (hostInfo != null) {
			gmAttributes.setHostInfo(new DEROctetString(hostInfo));
		}
		if (signature.getFormat() != 0 || signature.getFontName() != null ||
				signature.getFontSize() != 0 || signature.getColor() != 0
				|| signature.getPosition() != null) {
			SignTimeShow signTimeShow = new
					SignTimeShow(new DERInteger(BigInteger.valueOf(Long.valueOf(signature.getFormat()))),
					new DERUTF8String(signature.getFontName() != null ? signature.getFontName() : ""),
					new DERInteger(BigInteger.valueOf(Long.valueOf(signature.getFontSize()))),
					new DERInteger(BigInteger.valueOf(Long.valueOf(signature.getColor()))),
					new DERUTF8String(signature.getPosition() != null ? signature.getPosition() : ""));
			gmAttributes.setSignTimeShow(new DEROctetString(signTimeShow));
		}
		SealSoftVersion sealSoftVersion = null;
		if (signature.getSoftVersionType() > 0) {
			sealSoftVersion = new SealSoftVersion();
			sealSoftVersion.setSealSoftType(new DERInteger(signature.getSoftVersionType()));
		}
		if (signature.getSoftVersion() != null && !signature.getSoftVersion().isEmpty()) {
			if (sealSoftVersion == null)
				sealSoftVersion =  new SealSoftVersion();
			sealSoftVersion.setSealSoftVersion(new DERUTF8String(signature.getSoftVersion()));
		}
		if (sealSoftVersion != null) {
			gmAttributes.setSealSoftVersion(new DEROctetString(sealSoftVersion));
		}
		if (signature.getContent() != null && signature.getContent().length >
				0) {
			gmAttributes.setContent(new
					DEROctetString(signature.getContent()));
		}
		CertificateFactory x509CF = null;
		// This builder asks for the provider named "BC", which is the name BouncyCastleProvider
		// registers under.
		x509CF = CertificateFactory.getInstance("X.509", "BC");

		if (signature.getCertificates() != null && signature.getCertificates().size() > 0) {
			ASN1EncodableVector cerVec = new ASN1EncodableVector();
			for (int i = 0; i < signature.getCertificates().size(); i++)
			{
				String cerBase64 = signature.getCertificates().get(i);
				byte[] CertData = Base64.decode(cerBase64.getBytes());
				ByteArrayInputStream binary = new ByteArrayInputStream(CertData);
				BufferedInputStream bufBase64Cert = new BufferedInputStream(binary);
				Certificate xcert = x509CF.generateCertificate(bufBase64Cert);
				cerVec.add(ASN1Sequence.getInstance(xcert.getEncoded()));

				binary.close();
				bufBase64Cert.close();
			}
			gmAttributes.setCertificates(new DEROctetString(new
					DERSet(cerVec)));
		}
		if (signature.getCrls() != null &&
				signature.getCrls().size() > 0) {
			ASN1EncodableVector crlVec = new ASN1EncodableVector();
			for (int i = 0; i < signature.getCrls().size(); i++) {
				String crlBase64 = signature.getCrls().get(i);
				byte[] crlData = Base64.decode(crlBase64.getBytes());

				ByteArrayInputStream binary = new ByteArrayInputStream(crlData);
				BufferedInputStream bufBase64 = new BufferedInputStream(binary);
				X509CRL crl =
						(X509CRL)x509CF.generateCRL(bufBase64);
				crlVec.add(ASN1Sequence.getInstance(crl.getEncoded()));

				binary.close();
				bufBase64.close();
			}
			gmAttributes.setCrls(new DEROctetString(new
					DERSet(crlVec)));
		}
		GMTBSSign toSign = new GMTBSSign();
		if (signature.getCert() == null || signature.getCert().isEmpty()) throw new Exception("Cert is null");
		byte[] CertData = Base64.decode(signature.getCert().getBytes());
		ByteArrayInputStream binary = new ByteArrayInputStream(CertData);
		BufferedInputStream bufBase64 = new BufferedInputStream(binary);
		// The parsed certificate sets both the stored encoding and the algorithm OID below.
		Certificate xcert = x509CF.generateCertificate(bufBase64);

		toSign.setCert(new DEROctetString(xcert.getEncoded()));
		if (signature.getDataHash() == null)
			throw new Exception("DataHash is null");
		toSign.setDataHash(new DERBitString(signature.getDataHash()));
		if (signature.getSealBase64() == null || signature.getSealBase64().isEmpty())
			throw new Exception("SealBase64 is null");
		toSign.setEseal(GMSESeal.getInstance(Base64.decode(signature.getSealBase64())));
		toSign.setPropertyInfo(new DERIA5String(new String(Base64.encode(gmAttributes.getEncoded("DER")))));
		toSign.setSignatureAlgorithm(AlgorithmIdentifier.getInstance(SealX509Util.getAlgorithmOID(SignAlgUtil.getSignAlg(xcert))).getAlgorithm());
		TimeInfo timeinfo = null;
		if (signature.getTimeInfo() != null) {
			timeinfo = new TimeInfo(signature.getTimeInfo());
		} else if (signature.getTimestamp() != null) {
			timeinfo = new TimeInfo(Base64.decode(signature.getTimestamp()));
		}
		if (timeinfo == null) throw new Exception("TimeInfo is null");
		toSign.setTimeInfo(new DERBitString(timeinfo.getChoiceObj().getEncoded()));
		toSign.setVersion(new DERInteger(signature.getVersion()));
		// The result has no signature. Its signed value must later be passed to buildSignature
		// with this same Base64 text.
		return new String(Base64.encode(toSign.getEncoded()));
	}
	/**
	 * Joins to-be-signed bytes, such as the Base64 returned by TBSBase64, with a signature made
	 * over them elsewhere. The Signature object argument is not read.
	 */
	public String buildSignature(String toSignBase64, String signature, Signature signatureobject) throws Exception {
		byte[] tosign = Base64.decode(toSignBase64);
		byte[] sign = Base64.decode(signature);

		GMSESignature gmSignature = new GMSESignature();
		// Parsing the to-be-signed bytes here means text that is not Base64 of such a structure
		// throws before any output is built.
		gmSignature.setToSign(GMTBSSign.getInstance(tosign));
		// The signature bytes are not checked against the to-be-signed data; they are stored as
		// given.
		gmSignature.setSignature(new DERBitString(sign));
		return new String(Base64.encode(gmSignature.getEncoded()));
	}
}
