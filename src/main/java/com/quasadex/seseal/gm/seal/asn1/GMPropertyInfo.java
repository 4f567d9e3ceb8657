/*
 * Holds a seal's property block as six ASN.1 fields that are read and written by position. Parsing
 * walks the sequence in order, and encoding appends the fields in that same order, so each must
 * mirror the other. Instances for writing come from the empty constructor plus the setters;
 * instances for reading come from getInstance.
 */
package com.quasadex.seseal.gm.seal.asn1;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.ASN1UTCTime;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERUTF8String;

/**
 * Seal properties: type, name, the users' certificates (SEQUENCE OF OCTET STRING), creation date and
 * validity, DER-encoded as a SEQUENCE in that order.
 */
public class GMPropertyInfo extends ASN1Object {
    private ASN1Integer type;
    private DERUTF8String name;
    private ASN1Sequence certList;
    private ASN1UTCTime createDate;
    private ASN1UTCTime validStart;
    private ASN1UTCTime validEnd;

    /**
     * Leaves every field null, so the setters must fill all six before toASN1Primitive, which adds
     * each field as it stands.
     */
    public GMPropertyInfo() {
        super();
    }

    /**
     * Reads six elements in a fixed order. A shorter sequence makes nextElement throw
     * NoSuchElementException, and any elements after the sixth are ignored.
     */
    private GMPropertyInfo(ASN1Sequence seq) {
        Enumeration en = seq.getObjects();
        this.type = ASN1Integer.getInstance(en.nextElement());
        this.name = DERUTF8String.getInstance(en.nextElement());
        this.certList = ASN1Sequence.getInstance(en.nextElement());
        this.createDate = ASN1UTCTime.getInstance(en.nextElement());
        this.validStart = ASN1UTCTime.getInstance(en.nextElement());
        this.validEnd = ASN1UTCTime.getInstance(en.nextElement());
    }

    /**
     * Returns an existing instance unchanged; anything else is parsed as a sequence.
     */
    public static GMPropertyInfo getInstance(Object obj) {
        if (obj instanceof GMPropertyInfo) {
            return (GMPropertyInfo) obj;
        }
        return new GMPropertyInfo(ASN1Sequence.getInstance(obj));
    }

    public ASN1Integer getType() {
        return type;
    }

    public void setType(ASN1Integer type) {
        this.type = type;
    }

    public DERUTF8String getName() {
        return name;
    }

    public void setName(DERUTF8String name) {
        this.name = name;
    }

    public ASN1Sequence getCertList() {
        return certList;
    }

    public void setCertList(ASN1Sequence certList) {
        this.certList = certList;
    }

    public ASN1UTCTime getCreateDate() {
        return createDate;
    }

    public void setCreateDate(ASN1UTCTime createDate) {
        this.createDate = createDate;
    }

    public ASN1UTCTime getValidStart() {
        return validStart;
    }

    public void setValidStart(ASN1UTCTime validStart) {
        this.validStart = validStart;
    }

    public ASN1UTCTime getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(ASN1UTCTime validEnd) {
        this.validEnd = validEnd;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order here must match the parsing constructor, because reading goes by position and
        // not by tag.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(type);
        v.add(name);
        v.add(certList);
        v.add(createDate);
        v.add(validStart);
        v.add(validEnd);
        return new DERSequence(v);
    }
}
