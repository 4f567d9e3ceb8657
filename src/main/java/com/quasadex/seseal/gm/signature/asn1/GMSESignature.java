/*
 * Pairs the structure to be signed with its signature bits and encodes them as a two-element DER
 * sequence. getInstance and the private constructor read the same two positions back, and the
 * first is parsed through GMTBSSign.getInstance.
 */
package com.quasadex.seseal.gm.signature.asn1;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERBitString;
import org3.bouncycastle.asn1.DERSequence;

/**
 * A GM seal signature: the signed structure and the signature over its DER encoding.
 */
public class GMSESignature extends ASN1Object {
    private GMTBSSign toSign;
    private DERBitString signature;

    public GMSESignature() {
        super();
    }

    /**
     * Takes the first two elements in order. A one-element sequence makes nextElement throw
     * NoSuchElementException, and extra elements are ignored.
     */
    private GMSESignature(ASN1Sequence seq) {
        Enumeration en = seq.getObjects();
        this.toSign = GMTBSSign.getInstance(en.nextElement());
        this.signature = DERBitString.getInstance(en.nextElement());
    }

    public static GMSESignature getInstance(Object obj) {
        if (obj instanceof GMSESignature) {
            return (GMSESignature) obj;
        }
        return new GMSESignature(ASN1Sequence.getInstance(obj));
    }

    public GMTBSSign getToSign() {
        return toSign;
    }

    public void setToSign(GMTBSSign toSign) {
        this.toSign = toSign;
    }

    public DERBitString getSignature() {
        return signature;
    }

    public void setSignature(DERBitString signature) {
        this.signature = signature;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The signed structure must come first, in the order the parsing constructor expects.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(toSign);
        v.add(signature);
        return new DERSequence(v);
    }
}
