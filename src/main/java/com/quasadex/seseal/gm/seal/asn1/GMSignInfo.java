/*
 * Carries the signature part of a seal as a three-element DER sequence: the signer certificate as
 * an octet string, the signature algorithm identifier and the signature value as a bit string.
 * getInstance returns an existing instance unchanged or decodes a sequence. toASN1Primitive writes
 * the fields in the same order the decoder reads them.
 */
package com.quasadex.seseal.gm.seal.asn1;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERBitString;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;

public class GMSignInfo extends ASN1Object{
    private DEROctetString cert;
    private ASN1ObjectIdentifier signatureAlgorithm;
    /**
     * This is a bit string rather than an octet string, so its encoding includes a leading
     * unused-bits count before the signature bytes.
     */
    private DERBitString signData;
    
    public GMSignInfo() {
        super();
    }
    
    /**
     * Elements are read by position and cast directly. A sequence with another layout fails with a
     * ClassCastException, and any elements after the third are ignored.
     */
    private GMSignInfo(ASN1Sequence seq) {
        Enumeration en = seq.getObjects();
        this.cert = (DEROctetString) en.nextElement();
        this.signatureAlgorithm = (ASN1ObjectIdentifier) en.nextElement();
        this.signData = (DERBitString) en.nextElement();
    }
    
    public static GMSignInfo getInstance(Object obj) {
        if (obj instanceof GMSignInfo) {
            return (GMSignInfo)obj;
        } else {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            return new GMSignInfo(seq);
        }
    }

    
    public DEROctetString getCert() {
        return cert;
    }

    
    public void setCert(DEROctetString cert) {
        this.cert = cert;
    }

    
    public ASN1ObjectIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    
    public void setSignatureAlgorithm(ASN1ObjectIdentifier signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    
    public DERBitString getSignData() {
        return signData;
    }

    
    public void setSignData(DERBitString signData) {
        this.signData = signData;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.cert);
        v.add(this.signatureAlgorithm);
        v.add(this.signData);
        return new DERSequence(v);
    }
}
