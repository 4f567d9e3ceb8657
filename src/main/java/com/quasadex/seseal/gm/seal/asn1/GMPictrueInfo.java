/*
 * Holds picture data as a four-element ASN.1 sequence: the type string, the raw image bytes, the
 * width and the height. toASN1Primitive DER-encodes it and getInstance decodes it. Both directions
 * rely on the same positional order, so reordering the fields in one place breaks round-tripping
 * with the other.
 */
package com.quasadex.seseal.gm.seal.asn1;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERIA5String;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;

public class GMPictrueInfo extends ASN1Object{
    private DERIA5String type;
    private DEROctetString data;
    private ASN1Integer width;
    private ASN1Integer height;
    
    public GMPictrueInfo() {
        super();
    }
    
    /**
     * Elements are taken strictly by position, with casts and no tag checks. A wrong type in any
     * slot raises a ClassCastException, and anything after the fourth element is left unread.
     */
    private GMPictrueInfo(ASN1Sequence seq) {
        Enumeration en = seq.getObjects();
        this.type = (DERIA5String) en.nextElement();
        this.data = (DEROctetString) en.nextElement();
        this.width = (ASN1Integer) en.nextElement();
        this.height = (ASN1Integer) en.nextElement();
    }
    
    /**
     * An existing instance is returned as is, with no copy made. Anything else goes through
     * ASN1Sequence.getInstance, which accepts either a sequence object or its encoded bytes.
     */
    public static GMPictrueInfo getInstance(Object obj) {
        if (obj instanceof GMPictrueInfo) {
            return (GMPictrueInfo)obj;
        } else {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            return new GMPictrueInfo(seq);
        }
    }
    
    public DERIA5String getType() {
        return type;
    }

    
    public void setType(DERIA5String type) {
        this.type = type;
    }

    
    public DEROctetString getData() {
        return data;
    }

    
    public void setData(DEROctetString data) {
        this.data = data;
    }

    
    public ASN1Integer getWidth() {
        return width;
    }

    
    public void setWidth(ASN1Integer width) {
        this.width = width;
    }

    
    public ASN1Integer getHeight() {
        return height;
    }

    
    public void setHeight(ASN1Integer height) {
        this.height = height;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.type);
        v.add(this.data);
        v.add(this.width);
        v.add(this.height);
        return new DERSequence(v);
    }
}
