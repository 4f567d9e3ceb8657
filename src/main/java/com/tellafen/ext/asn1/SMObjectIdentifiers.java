package com.tellafen.ext.asn1;

import org2.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The GM/T 0006 identifiers of com.tellafen.ext3.asn1.SMObjectIdentifiers under the org2
 * BouncyCastle copy (same values).
 */
public interface SMObjectIdentifiers {
	ASN1ObjectIdentifier SM2 = new ASN1ObjectIdentifier(com.tellafen.ext3.asn1.SMObjectIdentifiers.SM2.getId());
	ASN1ObjectIdentifier SM3 = new ASN1ObjectIdentifier(com.tellafen.ext3.asn1.SMObjectIdentifiers.SM3.getId());
	ASN1ObjectIdentifier SM4 = new ASN1ObjectIdentifier(com.tellafen.ext3.asn1.SMObjectIdentifiers.SM4.getId());
	ASN1ObjectIdentifier SM3WithSM2 = new ASN1ObjectIdentifier(com.tellafen.ext3.asn1.SMObjectIdentifiers.SM3WithSM2.getId());
}
