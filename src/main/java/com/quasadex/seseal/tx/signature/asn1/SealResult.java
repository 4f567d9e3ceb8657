/*
 * Models the seal signature structure described in the class comment: a version integer, optional
 * original content, certificate and revocation-list sets, and a SignerInfo, mapped to and from an
 * ASN.1 SEQUENCE. An instance is filled either through the setters after the no-argument
 * constructor or by getInstance decoding a sequence. toASN1Primitive writes the fields back in the
 * schema's order. Decoding of the nested signer data is handed to SignerInfo.getInstance.
 */
package com.quasadex.seseal.tx.signature.asn1;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.ASN1Set;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERTaggedObject;

/**
 * 签名格式
 * SESeal:=SEQUENCE{
 * --印章签名版本号
 * SESealVersion                 INTEGER,
 * --原文
 * content                       [0] IMPLICIT OCTET STRING          OPTIONAL,
 * --一组证书
 * certificates                  [1] IMPLICIT SET OF Certificate    OPTIONAL,
 * --证书撤消列表
 * crls                          [2] IMPLICIT SET OF CertificateList OPTIONAL,
 * --印章签名信息
 * sealSignerInfo                       SignerInfo
 * }
 */
public class SealResult extends ASN1Object {

    private ASN1Integer version;

    private DEROctetString content;

    private ASN1Set certificates;

    private ASN1Set crls;

    private SignerInfo signerInfo;

    public void setVersion(ASN1Integer version) {
        this.version = version;
    }

    public void setContent(DEROctetString content) {
        this.content = content;
    }

    public void setCertificates(ASN1Set certificates) {
        this.certificates = certificates;
    }

    public void setCrls(ASN1Set crls) {
        this.crls = crls;
    }

    public void setSignerInfo(SignerInfo signerInfo) {
        this.signerInfo = signerInfo;
    }

    public ASN1Integer getVersion() {
        return version;
    }

    public DEROctetString getContent() {
        return content;
    }

    public ASN1Set getCertificates() {
        return certificates;
    }

    public ASN1Set getCrls() {
        return crls;
    }

    public SignerInfo getSignerInfo() {
        return signerInfo;
    }

    /**
     * Classifies each element by its type instead of its position. An INTEGER becomes the version,
     * a context-tagged object is routed by tag number, and any untagged SEQUENCE is taken as the
     * signer info. No order is enforced, so a later element of the same kind replaces an earlier
     * one, and anything else, such as a bare SET, is ignored.
     */
    private SealResult(ASN1Sequence asn1Sequence) {
        Enumeration enumeration = asn1Sequence.getObjects();
        while (enumeration.hasMoreElements()) {
            ASN1Primitive temp = (ASN1Primitive) enumeration.nextElement();
            if (temp instanceof ASN1Integer) {
                this.version = (ASN1Integer) temp;
            }

            if (temp instanceof DERTaggedObject) {
                DERTaggedObject derTaggedObject = (DERTaggedObject) temp;
                if (derTaggedObject.getTagNo() == 0) {
                    // The content is taken from the tagged object's inner object, whereas tags 1
                    // and 2 are read as implicitly tagged sets.
                    this.content = (DEROctetString) DEROctetString.getInstance(derTaggedObject.getObject());
                }

                if (derTaggedObject.getTagNo() == 1) {
                    this.certificates = ASN1Set.getInstance(derTaggedObject, false);
                }

                if (derTaggedObject.getTagNo() == 2) {
                    this.crls = ASN1Set.getInstance(derTaggedObject, false);
                }
            }

            if (temp instanceof ASN1Sequence) {
                this.signerInfo = SignerInfo.getInstance(temp);
            }
        }
    }


    public SealResult() {

    }


    public static SealResult getInstance(Object o) {
        if (o instanceof SealResult) {
            return (SealResult) o;
        }

        if (o != null) {
            return new SealResult(ASN1Sequence.getInstance(o));
        }

        return null;
    }


    @Override
    public ASN1Primitive toASN1Primitive() {
        // Version and signer info are added every time, while tags 0 to 2 appear only when set.
        // For instance, with content and signer info set but no certificates or CRLs, the result
        // has three elements: version, [0] content, signer info.
        ASN1EncodableVector v = new ASN1EncodableVector();
        //签名版本号
        v.add(this.version);

        //原文
        if (this.content != null) {
            // false selects implicit tagging, so the context tag replaces the element's own
            // universal tag, matching IMPLICIT in the schema.
            v.add(new DERTaggedObject(false, 0, this.content));
        }

        //证书
        if (this.certificates != null) {
            v.add(new DERTaggedObject(false, 1, this.certificates));
        }
        //证书撤消列表
        if (this.crls != null) {
            v.add(new DERTaggedObject(false, 2, this.crls));
        }

        //印章签名信息
        v.add(this.signerInfo);

        return new DERSequence(v);
    }

}
