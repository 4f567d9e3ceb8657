/*
 * Pairs the seal content with its signature as a two-element DER sequence. Parsing hands each
 * element to GMSealInfo.getInstance and GMSignInfo.getInstance, so nested decoding follows their
 * positional rules.
 */
package com.quasadex.seseal.gm.seal.asn1;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERSequence;

public class GMSESeal extends ASN1Object{
    private GMSealInfo sealInfo;
    private GMSignInfo signInfo;
    
    public GMSESeal(GMSealInfo sealInfo, GMSignInfo signInfo) {
        super();
        this.sealInfo = sealInfo;
        this.signInfo = signInfo;
    }
    
    /**
     * This constructor is public, so a caller can pass a sequence directly. In that case, errors
     * from nested parsing are thrown as exceptions instead of being turned into null.
     */
    public GMSESeal(ASN1Sequence seq) {
        Enumeration en = seq.getObjects();
        this.sealInfo = GMSealInfo.getInstance(en.nextElement());
        this.signInfo = GMSignInfo.getInstance(en.nextElement());
    }
    
    /**
     * Unlike the nested types, any failure while decoding is swallowed and reported as null,
     * including a malformed nested structure. A null argument also yields null, so callers must
     * check the result.
     */
    public static GMSESeal getInstance(Object obj) {
        if (obj instanceof GMSESeal) {
            return (GMSESeal)obj;
        }
        if (obj != null) {
            try {
                ASN1Sequence seq = ASN1Sequence.getInstance(obj);
                return new GMSESeal(seq);
            } catch (Exception e) {}
        }
        return null;
    }

    public GMSealInfo getSealInfo() {
        return sealInfo;
    }

    public void setSealInfo(GMSealInfo sealInfo) {
        this.sealInfo = sealInfo;
    }

    public GMSignInfo getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(GMSignInfo signInfo) {
        this.signInfo = signInfo;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.sealInfo);
        v.add(this.signInfo);
        return new DERSequence(v);
    }
}
