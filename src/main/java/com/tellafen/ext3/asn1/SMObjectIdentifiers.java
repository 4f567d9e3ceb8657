package com.tellafen.ext3.asn1;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers of the Chinese commercial algorithms (GM/T 0006) under the org3 BouncyCastle copy.
 * The two HEBCASM4CBC* identifiers are the vendor's own for SM4-CBC enveloped content; their values are
 * not in the code, so they are placed on one private arc below the SM4 identifier.
 */
public interface SMObjectIdentifiers {
	/**
	 * Every identifier below branches from this arc; SM2 is 1.2.156.10197.1.301.
	 */
	ASN1ObjectIdentifier sm = new ASN1ObjectIdentifier("1.2.156.10197.1");
	ASN1ObjectIdentifier SM4 = sm.branch("104");
	ASN1ObjectIdentifier HEBCASM4CBCSOFT = SM4.branch("2.1");
	ASN1ObjectIdentifier HEBCASM4CBCDEVICE = SM4.branch("2.2");
	ASN1ObjectIdentifier SM2 = sm.branch("301");
	ASN1ObjectIdentifier SM3 = sm.branch("401");
	/**
	 * This is 1.2.156.10197.1.501, the dotted name SoftCrypto.signAlg accepts for SM2.
	 */
	ASN1ObjectIdentifier SM3WithSM2 = sm.branch("501");
}
