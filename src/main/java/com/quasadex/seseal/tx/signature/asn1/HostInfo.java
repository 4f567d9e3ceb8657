/*
 * Carries host details, an IP and a MAC address as IA5 strings and a computer name as a UTF-8
 * string, and converts them to and from an ASN.1 SEQUENCE of context-tagged fields. Each field is
 * optional and can be filled through the three-argument constructor, the setters, or decoding via
 * getInstance. toASN1Primitive then emits only the fields that are set.
 */
package com.quasadex.seseal.tx.signature.asn1;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERIA5String;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERTaggedObject;
import org3.bouncycastle.asn1.DERUTF8String;

public class HostInfo extends ASN1Object {

    private DERIA5String ip;
    private DERIA5String macAddress;
    private DERUTF8String computerName;

    public DERIA5String getIp() {
        return ip;
    }

    public DERIA5String getMacAddress() {
        return macAddress;
    }

    public DERUTF8String getComputerName() {
        return computerName;
    }

    public HostInfo() {
    }

    public void setIp(DERIA5String ip) {
        this.ip = ip;
    }

    public void setMacAddress(DERIA5String macAddress) {
        this.macAddress = macAddress;
    }

    public void setComputerName(DERUTF8String computerName) {
        this.computerName = computerName;
    }

    /**
     * Matches each element by tag number (0 IP, 1 MAC address, 2 computer name) in any order.
     * Untagged elements and other tag numbers are dropped silently, and a tag seen twice keeps the
     * last value.
     */
    private HostInfo(ASN1Sequence asn1Sequence) {
        Enumeration enumeration = asn1Sequence.getObjects();
        while (enumeration.hasMoreElements()) {
            ASN1Primitive temp = (ASN1Primitive) enumeration.nextElement();
            if (temp instanceof DERTaggedObject) {
                DERTaggedObject derTaggedObject = (DERTaggedObject) temp;
                if (derTaggedObject.getTagNo() == 0) {
                    this.ip = DERIA5String.getInstance(derTaggedObject, false);
                }
                if (derTaggedObject.getTagNo() == 1) {
                    this.macAddress = DERIA5String.getInstance(derTaggedObject, false);
                }
                if (derTaggedObject.getTagNo() == 2) {
                    this.computerName = DERUTF8String.getInstance(derTaggedObject, false);
                }
            }
        }
    }

    public HostInfo(DERIA5String ip, DERIA5String macAddress, DERUTF8String computerName) {
        this.ip = ip;
        this.macAddress = macAddress;
        this.computerName = computerName;
    }

    /**
     * Returns the argument unchanged when it is already a HostInfo and returns null for null.
     * Anything else must convert to an ASN1Sequence or the library call throws.
     */
    public static HostInfo getInstance(Object o) {
        if (o instanceof HostInfo) {
            return (HostInfo) o;
        }
        if (o != null) {
            return new HostInfo(ASN1Sequence.getInstance(o));
        }
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Tags follow the same numbering the parser reads. For example, with only ip set the
        // result is a one-element SEQUENCE holding tag 0.
        ASN1EncodableVector vector = new ASN1EncodableVector();
        if (this.ip != null) {
            vector.add(new DERTaggedObject(0, ip));
        }
        if (this.macAddress != null) {
            vector.add(new DERTaggedObject(1, macAddress));
        }
        if (this.computerName != null) {
            vector.add(new DERTaggedObject(2, computerName));
        }
        return new DERSequence(vector);
    }
}
