/*
 * Holds the certificate binding, a type number plus its value bytes, and converts it to and from a
 * two-element DER sequence that is read by position.
 */
package com.quasadex.seseal.tx.seal.asn1;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1OctetString;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERSequence;

// CertBinding ::= SEQUENCE {
//     CertBindingType  INTEGER,
//     CertBindingValue OCTET STRING
// }
public class SealCertBinding extends ASN1Object {
    private ASN1Integer certBindingType;
    private ASN1OctetString certBindingValue;

    public SealCertBinding(ASN1Integer certBindingType, ASN1OctetString certBindingValue) {
        this.certBindingType = certBindingType;
        this.certBindingValue = certBindingValue;
    }

    /**
     * Null yields null, and an existing instance is returned as is. Otherwise element 0 must be an
     * INTEGER and element 1 an OCTET STRING, and any later elements are ignored.
     */
    public static SealCertBinding getInstance(Object obj) {
        if (obj instanceof SealCertBinding) return (SealCertBinding) obj;
        if (obj == null) return null;
        ASN1Sequence seq = ASN1Sequence.getInstance(obj);
        return new SealCertBinding(ASN1Integer.getInstance(seq.getObjectAt(0)), ASN1OctetString.getInstance(seq.getObjectAt(1)));
    }

    public ASN1Integer getCertBindingType() {
        return certBindingType;
    }

    public ASN1OctetString getCertBindingValue() {
        return certBindingValue;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The type comes before the value, in the order getInstance reads them.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(certBindingType);
        v.add(certBindingValue);
        return new DERSequence(v);
    }
}
