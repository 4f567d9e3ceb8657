/*
 * Builds GM seals and parses them back into SealInfo. Building wraps the SealInfo as a GMSealInfo
 * and decodes the maker certificate from base64. It then resolves the signature algorithm OID and
 * DER-encodes those three parts in a fixed order. The caller's IDoSign signs the result, and the
 * signature, certificate and OID are packed into a GMSignInfo and joined with the header into a
 * GMSESeal. Output is raw DER or its base64 text, and parsing runs the base64 or binary form
 * through GMSealParser.
 */
package com.quasadex.seseal.gm.seal;

import com.quasadex.seseal.IDoSign;
import com.quasadex.seseal.ISESealUtil;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.gm.seal.asn1.GMSESeal;
import com.quasadex.seseal.gm.seal.asn1.GMSealInfo;
import com.quasadex.seseal.gm.seal.asn1.GMSignInfo;
import com.quasadex.seseal.gm.seal.parse.GMSealParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.DERBitString;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.jce.provider.BouncyCastleProvider;
import org3.bouncycastle.util.encoders.Base64;

public class GMSealUtil implements ISESealUtil {
    static {
        // Runs once when the class loads. It is needed because initSESeal asks for the X.509
        // factory by the BouncyCastle provider name, which throws NoSuchProviderException when the
        // provider is not installed. addProvider does nothing if a provider of that name is
        // already present.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Override
    public String SESealToBase64(SealInfo sealInfo, IDoSign doSign)
	    throws Exception {
	DERSequence signDataToEncrypt = initSESeal(sealInfo, doSign);

	byte[] availableFormat = signDataToEncrypt.getEncoded();

	// Base64 output is ASCII only, so decoding it with the platform default charset gives the same
	// text everywhere.
	return new String(Base64.encode(availableFormat));
    }

    @Override
    public byte[] SESealToBinary(SealInfo sealInfo, IDoSign doSign)
	    throws Exception {
	// The same DER bytes as SESealToBase64, before base64 encoding.
	return initSESeal(sealInfo, doSign).getEncoded();
    }

    /**
     * create DERSequence to write out.
     */
    private DERSequence initSESeal(SealInfo sealInfo, IDoSign doSign)
	    throws Exception {

	// init header;
	GMSealInfo gmSealInfo = new GMSealInfo(sealInfo);

	/*
	 * Seal sealMakerCert
	 */
	// cert factory
	CertificateFactory cf = CertificateFactory.getInstance("X.509",
		BouncyCastleProvider.PROVIDER_NAME);

	// seal cert
	byte[] bytesInBase64 = Base64.decode(sealInfo.getSealMakerCert()
		.getBytes());
	ByteArrayInputStream tis = new ByteArrayInputStream(bytesInBase64);
	BufferedInputStream bis = new BufferedInputStream(tis);

	// Throws CertificateException if the decoded bytes are not a valid X.509 certificate, which
	// aborts the whole seal build.
	Certificate cert = cf.generateCertificate(bis);

	// The same octet string object goes into both the signed sequence and GMSignInfo, so the
	// stored certificate bytes are exactly the ones that were signed.
	DEROctetString sealCertObj = new DEROctetString(cert.getEncoded());
	tis.close();
	bis.close();

	/*
	 * Signature algorithm, taken from SealInfo.
	 */

	String sigAlgName = sealInfo.getAlgorithmIdentifier();
	ASN1ObjectIdentifier sigOID;
	try {
	    // Any lookup failure, such as an unsupported name, is rethrown as IllegalArgumentException
	    // carrying the requested name.
	    sigOID = SealX509Util.getAlgorithmOID(sigAlgName);
	} catch (Exception e) {
	    throw new IllegalArgumentException(
		    "Unknown signature type requested: " + sigAlgName);
	}

	ASN1ObjectIdentifier sealTypedobj = SealX509Util.getSigAlgID(sigOID,
		sigAlgName).getAlgorithm();

	/*
	 * the GMSignInfo
	 */
	// the data to be signed
	ASN1EncodableVector v = new ASN1EncodableVector();
	// The signature covers exactly these three elements in this order. A verifier must rebuild the
	// sequence in the same order or the signature will not match.
	v.add(gmSealInfo);
	v.add(sealCertObj);
	v.add(sealTypedobj);

	DERSequence derObjSequence = new DERSequence(v);

	// DER encoding is deterministic, so the same header, certificate and OID always give the same
	// bytes to sign.
	byte bytesToSign[] = derObjSequence.getEncoded();

	// The DERBitString built from a byte array uses zero padding bits, so the signature bytes are
	// stored whole.
	DERBitString derBitString = new DERBitString(doSign.sign(bytesToSign));

	// signature part of the seal
	GMSignInfo gmSignInfo = new GMSignInfo();
	gmSignInfo.setCert(sealCertObj);
	gmSignInfo.setSignatureAlgorithm(sealTypedobj);
	gmSignInfo.setSignData(derBitString);

	// the DERSequence
	GMSESeal gmSeal = new GMSESeal(gmSealInfo,
		gmSignInfo);

	// The cast assumes GMSESeal encodes as a DERSequence; any other primitive would throw
	// ClassCastException here.
	return (DERSequence) gmSeal.toASN1Primitive();
    }

    @Override
    public SealInfo parseSeal(String sealBase64) {
	// Parsing happens inside the GMSealParser constructor, and SealInfo then copies its fields.
	GMSealParser gmSeal = new GMSealParser(sealBase64);
	return new SealInfo(gmSeal);
    }

    @Override
    public SealInfo parseSeal(byte[] seal) {
	GMSealParser gmSeal = new GMSealParser(seal);
	return new SealInfo(gmSeal);
    }

}
