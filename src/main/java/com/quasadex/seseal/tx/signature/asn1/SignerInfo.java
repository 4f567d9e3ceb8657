/*
 * Holds the signer block of a seal signature, mapped to and from an ASN.1 SEQUENCE: authenticated
 * attributes, the signing algorithm, the signature value and optional unauthenticated attributes.
 * The authenticated attributes come first and untagged, and the other three are carried under
 * context tags 0, 1 and 2. SealResult decodes its signer element through getInstance here, and the
 * setters let a caller fill an empty instance before encoding.
 */
package com.quasadex.seseal.tx.signature.asn1;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERTaggedObject;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class SignerInfo extends ASN1Object {

    //签名者信息
    private ASN1Sequence authenticatedAttributes;

    //签名算法
    private AlgorithmIdentifier signAlgorithm;

    //签名值
    private DEROctetString signature;

    //非签名者信息，扩展序列
    private ASN1Sequence unauthenticatedAttributes;


    public void setAuthenticatedAttributes(ASN1Sequence authenticatedAttributes) {
        this.authenticatedAttributes = authenticatedAttributes;
    }

    public void setSignAlgorithm(AlgorithmIdentifier signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }

    public void setSignature(DEROctetString signature) {
        this.signature = signature;
    }

    public void setUnauthenticatedAttributes(ASN1Sequence unauthenticatedAttributes) {
        this.unauthenticatedAttributes = unauthenticatedAttributes;
    }

    public ASN1Sequence getAuthenticatedAttributes() {
        return authenticatedAttributes;
    }

    public AlgorithmIdentifier getSignAlgorithm() {
        return signAlgorithm;
    }

    public DEROctetString getSignature() {
        return signature;
    }

    public ASN1Sequence getUnauthenticatedAttributes() {
        return unauthenticatedAttributes;
    }

    /**
     * The first element is read unconditionally as the authenticated-attributes SEQUENCE, so an
     * empty input sequence makes nextElement throw and a non-sequence first element makes the
     * conversion fail. The remaining elements are matched by tag number in any order, and untagged
     * ones and other tags are ignored.
     */
    private SignerInfo(ASN1Sequence asn1Sequence) {
        Enumeration enumeration = asn1Sequence.getObjects();
        this.authenticatedAttributes = ASN1Sequence.getInstance(enumeration.nextElement());
        while (enumeration.hasMoreElements()) {
            ASN1Primitive temp = (ASN1Primitive) enumeration.nextElement();
            if (temp instanceof DERTaggedObject) {
                DERTaggedObject derTaggedObject = (DERTaggedObject) temp;
                if (derTaggedObject.getTagNo() == 0) {
                    // Tags 0 and 1 are decoded from the inner object of the tagged value, while
                    // tag 2 is read as an implicitly tagged SEQUENCE.
                    this.signAlgorithm = AlgorithmIdentifier.getInstance(derTaggedObject.getObject());
                }

                if (derTaggedObject.getTagNo() == 1) {
                    this.signature = (DEROctetString) DEROctetString.getInstance(derTaggedObject.getObject());
                }

                if (derTaggedObject.getTagNo() == 2) {
                    this.unauthenticatedAttributes = ASN1Sequence.getInstance(derTaggedObject, false);
                }
            }
        }
    }

    public SignerInfo() {

    }

    public static SignerInfo getInstance(Object o) {
        if (o instanceof SignerInfo) {
            return (SignerInfo) o;
        }

        if (o != null) {
            return new SignerInfo(ASN1Sequence.getInstance(o));
        }

        return null;
    }


    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        //签名者信息
        v.add(this.authenticatedAttributes);
        //电子签名算法
        if (this.signAlgorithm != null) {
            // Only the algorithm object identifier is written under tag 0; any parameters held in
            // the AlgorithmIdentifier are not encoded.
            v.add(new DERTaggedObject(0, this.signAlgorithm.getAlgorithm()));
        }
        //电子签名值
        if (this.signature != null) {
            // false requests implicit tagging, so tag 1 replaces the OCTET STRING's own tag. Tag 2
            // below does the same for the unauthenticated SEQUENCE.
            v.add(new DERTaggedObject(false, 1, this.signature));
        }
        //非签名者信息，扩展序列
        if (this.unauthenticatedAttributes != null) {
            v.add(new DERTaggedObject(false, 2, this.unauthenticatedAttributes));
        }
        return new DERSequence(v);
    }
}
