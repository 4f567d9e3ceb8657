/*
 * Carries the seal image with its width, height and format name as a four-element DER sequence
 * that is read and written by position. TXSealUtil fills it from SealInfo and stores the
 * Base64-decoded picture bytes as a BIT STRING with no pad bits, so a 3-byte picture becomes 24
 * bits.
 */
package com.quasadex.seseal.tx.seal.asn1;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERBitString;
import org3.bouncycastle.asn1.DERIA5String;
import org3.bouncycastle.asn1.DERSequence;

// SealPic ::= SEQUENCE {
//     Width   INTEGER,
//     Height  INTEGER,
//     Type    IA5String,   -- the picture's format name ("png"), as GMPictrueInfo keeps it
//     Picture BIT STRING
// }
public class SealPic extends ASN1Object {
    private ASN1Integer width;
    private ASN1Integer height;
    private DERIA5String type;
    private DERBitString picture;

    public SealPic(ASN1Integer width, ASN1Integer height, DERIA5String type, DERBitString picture) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.picture = picture;
    }

    /**
     * An existing instance is returned unchanged. Otherwise elements 0 to 3 are read as two
     * integers, an IA5String and a BIT STRING, and later elements are ignored. Width and height
     * are not checked to be positive.
     */
    public static SealPic getInstance(Object obj) {
        if (obj instanceof SealPic) return (SealPic) obj;
        ASN1Sequence seq = ASN1Sequence.getInstance(obj);
        return new SealPic(ASN1Integer.getInstance(seq.getObjectAt(0)), ASN1Integer.getInstance(seq.getObjectAt(1)),
                DERIA5String.getInstance(seq.getObjectAt(2)), DERBitString.getInstance(seq.getObjectAt(3)));
    }

    public ASN1Integer getWidth() {
        return width;
    }

    public ASN1Integer getHeight() {
        return height;
    }

    public DERIA5String getType() {
        return type;
    }

    public DERBitString getPicture() {
        return picture;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order matches the positions getInstance reads.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(width);
        v.add(height);
        v.add(type);
        v.add(picture);
        return new DERSequence(v);
    }
}
