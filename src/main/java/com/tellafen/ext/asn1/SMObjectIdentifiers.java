package com.tellafen.ext.asn1;

import org2.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The GM/T OIDs as objects of the "BC2" BouncyCastle (org2); com.tellafen.ext3.asn1 holds the same
 * identifiers for "BC3" (org3).
 */
public interface SMObjectIdentifiers {
	/**
	 * Built from the org3 dotted strings, so both copies always hold the same values.
	 */
	ASN1ObjectIdentifier SM2 = new ASN1ObjectIdentifier(com.tellafen.ext3.asn1.SMObjectIdentifiers.SM2.getId());
	ASN1ObjectIdentifier SM3 = new ASN1ObjectIdentifier(com.tellafen.ext3.asn1.SMObjectIdentifiers.SM3.getId());
	ASN1ObjectIdentifier SM3WithSM2 = new ASN1ObjectIdentifier(com.tellafen.ext3.asn1.SMObjectIdentifiers.SM3WithSM2.getId());
}
