/*
 * Pairs a seal system type integer with a UTF-8 version string and converts the pair to and from a
 * two-element ASN.1 SEQUENCE, type first. Values come from the two-argument constructor, the
 * setters, or getInstance, which reuses an existing instance, returns null for null and otherwise
 * decodes a sequence.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERUTF8String;

/**
 * 印章系统版本
 */
public class SealSoftVersion extends ASN1Object {

    //印章系统类型
    private ASN1Integer sealSoftType;

    //印章系统版本
    private DERUTF8String sealSoftVersion;

    public ASN1Integer getSealSoftType() {
        return sealSoftType;
    }

    public DERUTF8String getSealSoftVersion() {
        return sealSoftVersion;
    }

    public SealSoftVersion() {
    }

    public void setSealSoftType(ASN1Integer sealSoftType) {
        this.sealSoftType = sealSoftType;
    }

    public void setSealSoftVersion(DERUTF8String sealSoftVersion) {
        this.sealSoftVersion = sealSoftVersion;
    }

    /**
     * Reads strictly by position with direct casts. Element 0 must already be an ASN1Integer and
     * element 1 a DERUTF8String, so a different type at either position throws ClassCastException,
     * and a shorter sequence fails on getObjectAt.
     */
    private SealSoftVersion(ASN1Sequence asn1Sequence) {
        this.sealSoftType = (ASN1Integer) asn1Sequence.getObjectAt(0);
        this.sealSoftVersion = (DERUTF8String) asn1Sequence.getObjectAt(1);
    }

    public SealSoftVersion(ASN1Integer sealSoftType, DERUTF8String sealSoftVersion) {
        this.sealSoftType = sealSoftType;
        this.sealSoftVersion = sealSoftVersion;
    }

    public static SealSoftVersion getInstance(Object o) {
        if (o instanceof SealSoftVersion) {
            return (SealSoftVersion) o;
        }
        if (o != null) {
            return new SealSoftVersion(ASN1Sequence.getInstance(o));
        }
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(this.sealSoftType);
        vector.add(this.sealSoftVersion);
        return new DERSequence(vector);
    }
}
