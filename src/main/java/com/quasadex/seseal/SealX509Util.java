package com.quasadex.seseal;

import com.tellafen.ext3.asn1.SMObjectIdentifiers;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.HashMap;
import java.util.Map;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.DERNull;
import org3.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Signature algorithm names (JCA form, e.g. SHA1WithRSA, SM3WithSM2) and their identifiers; also the SM3 digest's name.
 */
public class SealX509Util {

	/**
	 * Keys are upper-cased so lookups ignore case; NAMES keeps the spelling passed to put.
	 */
	private static final Map<String, ASN1ObjectIdentifier> OIDS = new HashMap<String, ASN1ObjectIdentifier>();

	private static final Map<ASN1ObjectIdentifier, String> NAMES = new HashMap<ASN1ObjectIdentifier, String>();

	static {
		put("SM3WithSM2", SMObjectIdentifiers.SM3WithSM2);
		put("SHA1WithRSA", PKCSObjectIdentifiers.sha1WithRSAEncryption);
		put("SHA256WithRSA", PKCSObjectIdentifiers.sha256WithRSAEncryption);
		put("MD5WithRSA", PKCSObjectIdentifiers.md5WithRSAEncryption);
		// SM3 gets a name only. Since it is not in OIDS, getAlgorithmOID never resolves "SM3".
		NAMES.put(SMObjectIdentifiers.SM3, "SM3");
	}

	private static void put(String name, ASN1ObjectIdentifier oid) {
		OIDS.put(name.toUpperCase(), oid);
		NAMES.put(oid, name);
	}

	/**
	 * Returns null for an identifier not registered above.
	 */
	public static String getAlgorithmName(ASN1ObjectIdentifier oid) {
		return NAMES.get(oid);
	}

	/** The identifier of a signature algorithm name (any case); IllegalArgumentException if unknown. */
	public static ASN1ObjectIdentifier getAlgorithmOID(String name) {
		// A null name ends in the same exception as an unknown one.
		ASN1ObjectIdentifier oid = name == null ? null : OIDS.get(name.toUpperCase());
		if (oid == null) {
			throw new IllegalArgumentException("Unknown signature algorithm: " + name);
		}
		return oid;
	}

	/** RSA algorithms carry NULL parameters, SM2 none. */
	public static AlgorithmIdentifier getSigAlgID(ASN1ObjectIdentifier oid, String name) {
		// Any identifier other than SM3WithSM2 gets NULL parameters, registered or not.
		if (SMObjectIdentifiers.SM3WithSM2.equals(oid)) {
			return new AlgorithmIdentifier(oid);
		}
		return new AlgorithmIdentifier(oid, DERNull.INSTANCE);
	}

	/** The signature algorithm for the certificate's key: SHA1WithRSA for RSA keys, else (EC, SM2) SM3WithSM2. */
	public static String getSignAlgOfCertPubKey(Certificate cert) {
		try {
			// the key's algorithm as the certificate names it: BouncyCastle builds no sm2p256v1 public key
			ASN1ObjectIdentifier keyAlg = org3.bouncycastle.asn1.x509.Certificate.getInstance(cert.getEncoded())
					.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm();
			// Every non-RSA key, EC included, maps to SM3WithSM2; RSA keys always get SHA1WithRSA.
			return PKCSObjectIdentifiers.rsaEncryption.equals(keyAlg) ? "SHA1WithRSA" : "SM3WithSM2";
		} catch (CertificateEncodingException e) {
			// An encoding failure becomes unchecked, with the original exception as cause.
			throw new IllegalArgumentException(e);
		}
	}
}
