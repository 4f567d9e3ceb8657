/*
 * Pairs a digest algorithm object identifier with the digest bytes and maps the pair to and from a
 * two-element ASN.1 SEQUENCE, with the identifier first and the digest second. No setters exist,
 * so the fields only change through construction or decoding.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;

/**
 * 内容摘要
 */
public class ContentDigest extends ASN1Object {

    //摘要算法标识
    private ASN1ObjectIdentifier digestAlgorithm;

    //摘要
    private DEROctetString digest;

    public ASN1ObjectIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public DEROctetString getDigest() {
        return digest;
    }

    /**
     * Reads by position only. Element 0 must convert to an object identifier and element 1 must
     * already be a DEROctetString, otherwise the conversion or cast throws. Elements beyond index
     * 1 are ignored.
     */
    private ContentDigest(ASN1Sequence asn1Sequence) {
        this.digestAlgorithm = ASN1ObjectIdentifier.getInstance(asn1Sequence.getObjectAt(0));
        this.digest = (DEROctetString) asn1Sequence.getObjectAt(1);
    }

    public ContentDigest(ASN1ObjectIdentifier digestAlgorithm, DEROctetString digest) {
        this.digestAlgorithm = digestAlgorithm;
        this.digest = digest;
    }

    public static ContentDigest getInstance(Object o) {
        if (o instanceof ContentDigest) {
            return (ContentDigest) o;
        }
        if (o != null) {
            return new ContentDigest(ASN1Sequence.getInstance(o));
        }
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(this.digestAlgorithm);
        vector.add(this.digest);
        return new DERSequence(vector);
    }
}
