/*
 * Records which certificate made the seal by its subject name, serial number and expiry, as a
 * three-element DER sequence. TXSealUtil fills it from the maker certificate and stores it as the
 * sealIssuerCertInfo extension.
 */
package com.quasadex.seseal.tx.seal.asn1;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x509.Time;

// SealIssuerCertInfo ::= SEQUENCE {
//     SealIssuerName Name,     -- subject of the certificate
//     SerialNumber   INTEGER,
//     NotAfter       Time
// }
public class SealIssuerCertInfo extends ASN1Object {
    private X500Name sealIssuerName;
    private ASN1Integer sn;
    private Time notAfter;

    public SealIssuerCertInfo(X500Name sealIssuerName, ASN1Integer sn, Time notAfter) {
        this.sealIssuerName = sealIssuerName;
        this.sn = sn;
        this.notAfter = notAfter;
    }

    /**
     * Reads positions 0 to 2 as a name, an integer and a time, and ignores any later elements.
     * Time.getInstance accepts either UTCTime or GeneralizedTime.
     */
    public static SealIssuerCertInfo getInstance(Object obj) {
        if (obj instanceof SealIssuerCertInfo) return (SealIssuerCertInfo) obj;
        ASN1Sequence seq = ASN1Sequence.getInstance(obj);
        return new SealIssuerCertInfo(X500Name.getInstance(seq.getObjectAt(0)), ASN1Integer.getInstance(seq.getObjectAt(1)),
                Time.getInstance(seq.getObjectAt(2)));
    }

    public X500Name getSealIssuerName() {
        return sealIssuerName;
    }

    public ASN1Integer getSn() {
        return sn;
    }

    public Time getNotAfter() {
        return notAfter;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order matches the positions getInstance reads.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(sealIssuerName);
        v.add(sn);
        v.add(notAfter);
        return new DERSequence(v);
    }
}
