/*
 * Holds up to nine optional signature attributes as DER OCTET STRING values, each keyed by an
 * object identifier from SealObjectIdentifiers, and converts them to and from ASN.1. getInstance
 * wraps its argument as a sequence and passes it to the private constructor. That constructor
 * walks each inner pair and stores the octet string in the field whose identifier matches.
 * toASN1Primitive does the reverse, emitting one two-element SEQUENCE for each non-null field in a
 * fixed order, so only attributes that were set or parsed appear in the output.
 */
package com.quasadex.seseal.gm.signature.asn1;

import com.quasadex.seseal.SealObjectIdentifiers;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;

/**
 * 签名属性<br>
 * 编码为 SEQUENCE OF SEQUENCE { OBJECT IDENTIFIER, OCTET STRING }
 *
 */
public class GMAttributes extends ASN1Object {

    /**
     *签名算法混合运算版本
     */
    private DEROctetString contentGenAlgVersion ;

    /**
     *  应用信息
     */
    private DEROctetString appInfo;

    /**
     * 签署的文件名称
     */
    private DEROctetString docName;

    /**
     * 产生签名的设备信息
     */
    private DEROctetString hostInfo;

    /**
     * 记录签章时间
     */
    private DEROctetString signTimeShow;

    /**
     * 记录签章制作软件版本
     */
    private DEROctetString sealSoftVersion;

    /**
     * 签章原文
     */
    private DEROctetString content;

    /**
     * 证书列表
     */
    private DEROctetString certificates;

    /**
     * crl
     */
    private DEROctetString crls;

    public DEROctetString getContentGenAlgVersion() {
        return contentGenAlgVersion;
    }

    /**
     * Any setter may be given null, which leaves that attribute out of the encoding built by
     * toASN1Primitive; the same holds for the other eight setters.
     */
    public void setContentGenAlgVersion(DEROctetString contentGenAlgVersion) {
        this.contentGenAlgVersion = contentGenAlgVersion;
    }

    public DEROctetString getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(DEROctetString appInfo) {
        this.appInfo = appInfo;
    }

    public DEROctetString getDocName() {
        return docName;
    }

    public void setDocName(DEROctetString docName) {
        this.docName = docName;
    }

    public DEROctetString getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(DEROctetString hostInfo) {
        this.hostInfo = hostInfo;
    }

    public DEROctetString getSignTimeShow() {
        return signTimeShow;
    }

    public void setSignTimeShow(DEROctetString signTimeShow) {
        this.signTimeShow = signTimeShow;
    }

    public DEROctetString getSealSoftVersion() {
        return sealSoftVersion;
    }

    public void setSealSoftVersion(DEROctetString sealSoftVersion) {
        this.sealSoftVersion = sealSoftVersion;
    }

    public DEROctetString getContent() {
        return content;
    }

    public void setContent(DEROctetString content) {
        this.content = content;
    }

    public DEROctetString getCertificates() {
        return certificates;
    }

    public void setCertificates(DEROctetString certificates) {
        this.certificates = certificates;
    }

    public DEROctetString getCrls() {
        return crls;
    }

    public void setCrls(DEROctetString crls) {
        this.crls = crls;
    }

    /**
     * Starts with every attribute null, so encoding it right away yields an empty SEQUENCE until
     * setters fill in fields.
     */
    public GMAttributes() {
    }

    /**
     * Decodes the outer SEQUENCE OF attribute pairs; it is reached only through getInstance, which
     * has already turned the argument into an ASN1Sequence.
     */
    private GMAttributes(ASN1Sequence seq) {
        Enumeration elements = seq.getObjects();
        while (elements.hasMoreElements()) {
            // Each element must itself be a SEQUENCE whose first item is an OBJECT IDENTIFIER and
            // whose second is an OCTET STRING; any other shape fails with a ClassCastException,
            // and a pair with fewer than two items fails when index 1 is read.
            ASN1Sequence attrs = (ASN1Sequence) elements.nextElement();
            ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) attrs.getObjectAt(0);
            // Identifiers are compared by their dotted-string form rather than by object identity.
            // Because these are independent ifs, an identifier matching none of the nine is
            // skipped without error, and a repeated identifier overwrites the value stored from
            // its earlier pair.
            if(oid.getId().equals(SealObjectIdentifiers.contentGenAlgVersion.getId())){
                setContentGenAlgVersion((DEROctetString) DEROctetString.getInstance(attrs.getObjectAt(1)));
            }
            if(oid.getId().equals(SealObjectIdentifiers.appInfo.getId())){
                setAppInfo((DEROctetString) DEROctetString.getInstance(attrs.getObjectAt(1)));
            }
            if(oid.getId().equals(SealObjectIdentifiers.docName.getId())){
                setDocName((DEROctetString) DEROctetString.getInstance(attrs.getObjectAt(1)));
            }
            if(oid.getId().equals(SealObjectIdentifiers.hostInfo.getId())){
                setHostInfo((DEROctetString) DEROctetString.getInstance(attrs.getObjectAt(1)));
            }
            if(oid.getId().equals(SealObjectIdentifiers.signTimeShow.getId())){
                setSignTimeShow((DEROctetString) DEROctetString.getInstance(attrs.getObjectAt(1)));
            }
            // The sealSoftVersion field is keyed by the sealSoftVeriosnAttribute identifier, the
            // same one toASN1Primitive writes, so this field survives a round trip.
            if(oid.getId().equals(SealObjectIdentifiers.sealSoftVeriosnAttribute.getId())){
                setSealSoftVersion((DEROctetString) DEROctetString.getInstance(attrs.getObjectAt(1)));
            }
            if(oid.getId().equals(SealObjectIdentifiers.content.getId())){
                setContent((DEROctetString) DEROctetString.getInstance(attrs.getObjectAt(1)));
            }
            if(oid.getId().equals(SealObjectIdentifiers.certificates.getId())){
                setCertificates((DEROctetString) DEROctetString.getInstance(attrs.getObjectAt(1)));
            }
            if(oid.getId().equals(SealObjectIdentifiers.crls.getId())){
                setCrls((DEROctetString) DEROctetString.getInstance(attrs.getObjectAt(1)));
            }
        }
    }

    /**
     * Returns the argument unchanged when it is already a GMAttributes, so callers share the same
     * mutable instance; any other input is converted to a sequence and parsed.
     */
    public static GMAttributes getInstance(Object obj) {
        if (obj instanceof GMAttributes) {
            return (GMAttributes) obj;
        }
        ASN1Sequence seq = ASN1Sequence.getInstance(obj);
        return new GMAttributes(seq);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Builds the outer sequence one attribute pair at a time, each pair holding the OID first
        // and the value second, which matches the positions the private constructor reads.
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Pairs are emitted in this fixed order whatever order they were parsed in. For example,
        // input listing docName before appInfo re-encodes with appInfo first, so re-encoded bytes
        // can differ from the input.
        if(contentGenAlgVersion != null){
            ASN1EncodableVector attr = new ASN1EncodableVector();
            attr.add(SealObjectIdentifiers.contentGenAlgVersion);
            attr.add(contentGenAlgVersion);
            v.add(new DERSequence(attr));
        }
        if(appInfo != null){
            ASN1EncodableVector attr = new ASN1EncodableVector();
            attr.add(SealObjectIdentifiers.appInfo);
            attr.add(appInfo);
            v.add(new DERSequence(attr));
        }
        if(docName != null){
            ASN1EncodableVector attr = new ASN1EncodableVector();
            attr.add(SealObjectIdentifiers.docName);
            attr.add(docName);
            v.add(new DERSequence(attr));
        }
        if(hostInfo != null){
            ASN1EncodableVector attr = new ASN1EncodableVector();
            attr.add(SealObjectIdentifiers.hostInfo);
            attr.add(hostInfo);
            v.add(new DERSequence(attr));
        }
        if(signTimeShow != null){
            ASN1EncodableVector attr = new ASN1EncodableVector();
            attr.add(SealObjectIdentifiers.signTimeShow);
            attr.add(signTimeShow);
            v.add(new DERSequence(attr));
        }
        if(sealSoftVersion != null){
            ASN1EncodableVector attr = new ASN1EncodableVector();
            attr.add(SealObjectIdentifiers.sealSoftVeriosnAttribute);
            attr.add(sealSoftVersion);
            v.add(new DERSequence(attr));
        }
        if(content != null){
            ASN1EncodableVector attr = new ASN1EncodableVector();
            attr.add(SealObjectIdentifiers.content);
            attr.add(content);
            v.add(new DERSequence(attr));
        }
        if(certificates != null){
            ASN1EncodableVector attr = new ASN1EncodableVector();
            attr.add(SealObjectIdentifiers.certificates);
            attr.add(certificates);
            v.add(new DERSequence(attr));
        }
        if(crls != null){
            ASN1EncodableVector attr = new ASN1EncodableVector();
            attr.add(SealObjectIdentifiers.crls);
            attr.add(crls);
            v.add(new DERSequence(attr));
        }
        return new DERSequence(v);
    }
}
