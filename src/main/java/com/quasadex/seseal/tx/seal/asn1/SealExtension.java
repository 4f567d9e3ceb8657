/*
 * Pairs an extension identifier with a value of any ASN.1 type and encodes them as a two-element
 * DER sequence. Unlike an X.509 extension, it has no critical flag.
 */
package com.quasadex.seseal.tx.seal.asn1;

import org3.bouncycastle.asn1.ASN1Encodable;
import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERSequence;

// SealExtension ::= SEQUENCE {
//     extnID   OBJECT IDENTIFIER,
//     extValue ANY DEFINED BY extnID
// }
public class SealExtension extends ASN1Object {
    private ASN1ObjectIdentifier extnID;
    private ASN1Encodable extValue;

    public SealExtension(ASN1ObjectIdentifier extnID, ASN1Encodable extValue) {
        this.extnID = extnID;
        this.extValue = extValue;
    }

    /**
     * Accepts only a sequence that is already parsed. The value is kept as the raw element, with
     * no decoding chosen by extnID, and any elements after the second are ignored.
     */
    public static SealExtension getInstance(ASN1Sequence seq) {
        return new SealExtension(ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0)), seq.getObjectAt(1));
    }

    public ASN1Encodable getExtValue() {
        return extValue;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(extnID);
        v.add(extValue);
        return new DERSequence(v);
    }
}
