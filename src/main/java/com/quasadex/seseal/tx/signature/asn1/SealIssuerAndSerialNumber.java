/*
 * Identifies a certificate by its issuer's X.500 name and its serial number, mapped to and from a
 * two-element ASN.1 SEQUENCE with the issuer first. getInstance returns an existing instance as
 * is, returns null for null, and otherwise decodes a sequence through the private constructor.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.x500.X500Name;

public class SealIssuerAndSerialNumber extends ASN1Object {

    //签章证书信息
    private X500Name issuer;
    private ASN1Integer SerialNumber;


    public X500Name getIssuer() {
        return issuer;
    }

    public ASN1Integer getSerialNumber() {
        return SerialNumber;
    }


    /**
     * Uses fixed positions. Element 0 must convert to an X500Name and element 1 must be an
     * ASN1Integer or the cast fails. Extra elements are ignored.
     */
    private SealIssuerAndSerialNumber(ASN1Sequence derEncoded) {
        issuer = X500Name.getInstance(derEncoded.getObjectAt(0));
        SerialNumber = (ASN1Integer) derEncoded.getObjectAt(1);
    }

    public SealIssuerAndSerialNumber(X500Name issuer,
                                     ASN1Integer SerialNumber) {

        this.issuer = issuer;
        this.SerialNumber = SerialNumber;
    }

    public static SealIssuerAndSerialNumber getInstance(
            Object obj) {
        if (obj instanceof SealIssuerAndSerialNumber) {
            return (SealIssuerAndSerialNumber) obj;
        }
        if (obj != null) {
            return new SealIssuerAndSerialNumber(ASN1Sequence.getInstance(obj));
        }

        return null;
    }


    @Override
    public ASN1Primitive toASN1Primitive() {

        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(issuer);
        v.add(SerialNumber);

        return new DERSequence(v);
    }
}
