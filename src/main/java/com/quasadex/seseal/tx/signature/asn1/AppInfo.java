/*
 * Holds a name and a version as two optional UTF-8 strings and converts them to and from an ASN.1
 * SEQUENCE. Decoding goes through getInstance, which reuses an existing object, returns null for
 * null and otherwise builds one from a sequence. Encoding writes each string that is set under its
 * own context tag: 0 for name and 1 for version.
 */
package com.quasadex.seseal.tx.signature.asn1;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERTaggedObject;
import org3.bouncycastle.asn1.DERUTF8String;

/**
 * 印章系统信息
 */
public class AppInfo extends ASN1Object {

    private DERUTF8String name;
    private DERUTF8String version;

    public DERUTF8String getName() {
        return name;
    }

    public void setName(DERUTF8String name) {
        this.name = name;
    }

    public void setVersion(DERUTF8String version) {
        this.version = version;
    }

    public DERUTF8String getVersion() {
        return version;
    }

    public AppInfo() {
    }

    /**
     * Scans every element and keeps only context-tagged ones. Untagged elements and tag numbers
     * other than 0 and 1 are skipped, a field whose tag never appears stays null, and a repeated
     * tag overwrites the earlier value.
     */
    private AppInfo(ASN1Sequence asn1Sequence) {
        Enumeration enumeration = asn1Sequence.getObjects();
        while (enumeration.hasMoreElements()) {
            ASN1Primitive temp = (ASN1Primitive) enumeration.nextElement();
            if (temp instanceof DERTaggedObject) {
                DERTaggedObject derTaggedObject = (DERTaggedObject) temp;

                if (derTaggedObject.getTagNo() == 0) {
                    name = DERUTF8String.getInstance(derTaggedObject, false);
                }

                if (derTaggedObject.getTagNo() == 1) {
                    version = DERUTF8String.getInstance(derTaggedObject, false);
                }
            }
        }
    }

    public AppInfo(DERUTF8String name, DERUTF8String version) {
        this.name = name;
        this.version = version;
    }

    public static AppInfo getInstance(Object o) {
        if (o instanceof AppInfo) {
            return (AppInfo) o;
        }

        if (o != null) {
            return new AppInfo(ASN1Sequence.getInstance(o));
        }
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // A field that is not set is left out rather than encoded as empty, so an object with both
        // fields null encodes as an empty SEQUENCE.
        ASN1EncodableVector vector = new ASN1EncodableVector();
        if (name != null) {
            vector.add(new DERTaggedObject(0, name));
        }
        if (version != null) {
            vector.add(new DERTaggedObject(1, version));
        }
        return new DERSequence(vector);
    }
}
