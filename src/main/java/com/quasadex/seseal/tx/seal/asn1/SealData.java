/*
 * Top-level seal structure holding the signed part, the algorithm applied to it and the resulting
 * bits, encoded as a three-element DER sequence. getInstance reads the same positions back and
 * hands the first to TBSSealData.getInstance. TXSealUtil builds a SealData after signing the TBS
 * encoding.
 */
package com.quasadex.seseal.tx.seal.asn1;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERBitString;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;

// SealData ::= SEQUENCE {
//     TBSSealData        TBSSealData,
//     SignatureAlgorithm AlgorithmIdentifier,  -- a digest (seal version 1) or signature algorithm
//     SignatureValue     BIT STRING
// }
public class SealData extends ASN1Object {
    private TBSSealData tbsSealData;
    private AlgorithmIdentifier signatureAlgorithm;
    private DERBitString signatureValue;

    public SealData(TBSSealData tbsSealData, AlgorithmIdentifier signatureAlgorithm, DERBitString signatureValue) {
        this.tbsSealData = tbsSealData;
        this.signatureAlgorithm = signatureAlgorithm;
        this.signatureValue = signatureValue;
    }

    /** null when the input is not a SealData. */
    public static SealData getInstance(Object obj) {
        if (obj instanceof SealData) return (SealData) obj;
        // The catch covers every failure inside and turns it into null. For example, a two-element
        // sequence makes getObjectAt(2) throw, and a wrongly typed element fails its getInstance.
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            return new SealData(TBSSealData.getInstance(seq.getObjectAt(0)), AlgorithmIdentifier.getInstance(seq.getObjectAt(1)),
                    DERBitString.getInstance(seq.getObjectAt(2)));
        } catch (Exception e) {
            return null;
        }
    }

    public TBSSealData getTbsSealData() {
        return tbsSealData;
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public DERBitString getSignatureValue() {
        return signatureValue;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order matches positions 0, 1 and 2 as getInstance reads them.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbsSealData);
        v.add(signatureAlgorithm);
        v.add(signatureValue);
        return new DERSequence(v);
    }
}
