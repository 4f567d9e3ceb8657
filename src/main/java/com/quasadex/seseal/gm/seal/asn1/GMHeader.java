/*
 * Models a three-field ASN.1 header made of an IA5 ID, an integer version and an IA5 Vid. It can
 * be filled through setters and DER-encoded, or rebuilt from an ASN.1 sequence through
 * getInstance. The parsing constructor reads the elements in the same fixed order that
 * toASN1Primitive writes them, so the two must change together.
 */
package com.quasadex.seseal.gm.seal.asn1;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERIA5String;
import org3.bouncycastle.asn1.DERSequence;

public class GMHeader extends ASN1Object{
    private DERIA5String ID;
    private ASN1Integer version;
    private DERIA5String Vid;
    
    public GMHeader() {
        super();
    }
    
    /**
     * Takes exactly the first three elements by position and casts each one. A sequence whose
     * elements come in another order or have other types fails with a ClassCastException, and any
     * extra trailing elements are ignored.
     */
    private GMHeader(ASN1Sequence seq) {
        Enumeration en = seq.getObjects();
        this.ID = (DERIA5String) en.nextElement();
        this.version = (ASN1Integer) en.nextElement();
        this.Vid = (DERIA5String) en.nextElement();
    }
    
    public static GMHeader getInstance(Object obj) {
        if (obj instanceof GMHeader) {
            return (GMHeader)obj;
        } else {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            return new GMHeader(seq);
        }
    }
    
    
    
    public DERIA5String getID() {
        return ID;
    }

    
    public void setID(DERIA5String iD) {
        ID = iD;
    }

    
    public ASN1Integer getVersion() {
        return version;
    }

    
    public void setVersion(ASN1Integer version) {
        this.version = version;
    }

    
    public DERIA5String getVid() {
        return Vid;
    }

    
    public void setVid(DERIA5String vid) {
        Vid = vid;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.ID);
        v.add(this.version);
        v.add(this.Vid);
        return new DERSequence(v);
    }
}
