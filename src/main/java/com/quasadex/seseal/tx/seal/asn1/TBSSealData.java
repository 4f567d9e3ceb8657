/*
 * Models the to-be-signed part of a seal as a Bouncy Castle ASN1Object with thirteen mandatory
 * fields plus optional extensions, in the order of the SEQUENCE sketched below. An instance is
 * filled either by the setters or the full constructor when building, or by getInstance, which
 * reads an existing sequence element by element in schema order. toASN1Primitive writes the fields
 * back in that same order as a DER sequence and appends extensions only when present. The sequence
 * an instance was parsed from is kept separately and is not touched by the setters.
 */
package com.quasadex.seseal.tx.seal.asn1;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERUTF8String;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org3.bouncycastle.asn1.x509.Extensions;
import org3.bouncycastle.asn1.x509.Time;

// TBSSealData ::= SEQUENCE {
//     Version :                  -- 版本
//      INTEGER,
//     SealSerialNumber :         -- 印章的序列号
//      INTEGER,
//     AlgorithmIdentifier :      -- 印章证书的签名算法
//      SEQUENCE {
//     algorithm :
//         OBJECT IDENTIFIER,
//     parameters :
//         ANY DEFINED BY algorithm OPTIONAL
//     },
//     SealVersion :              -- 印章版本
//      INTEGER,
//     SealType :                 -- 印章类型
//      INTEGER,
//     SealIdentifier :           -- 印章唯一标识
//      UTF8String,
//     SealName :                 -- 印章名称
//      UTF8String,
//     SealIssuer :               -- 印章制作者DN
//      Name,
//     SealUser :                 -- 印章使用者DN
//      Name,
//     SealHolder :               -- 印章持有人DN
//      Name,
//     CertBinding :              -- 印章证书绑定信息
//      SEQUENCE {
//     CertBindingType :
//         INTEGER,
//     CertBindingValue :
//         OCTET STRING
//     },
//     IssuerTime :               -- 签发日期
//      Time,
//     SealPic :                  -- 印章图片
//      SEQUENCE {
//     Width :                    -- 图片宽度
//         INTEGER,
//     Height :                   -- 图片高度
//         INTEGER,
//     Type :                     -- 图片的编码类型
//         OBJECT IDENTIFIER,
//     Picture :                  -- 图片的二进制内容
//         OCTET STRING
//     },
//     Extensions :               -- 扩展内容
//      Extensions OPTIONAL
// }

public class TBSSealData extends ASN1Object {
    /**
     * First schema element, the structure's own version, which is separate from sealVersion
     * further down.
     */
    private ASN1Integer version;
    /**
     * 印章序列号
     */
    private ASN1Integer sealSerialNumber;
    /**
     * 印章证书的签名算法标识
     */
    private AlgorithmIdentifier algorithmIdentifier;
    /**
     * 印章版本号
     */
    private ASN1Integer sealVersion;
    /**
     * 印章类型
     */
    private ASN1Integer sealType;
    /**
     * 印章唯一标识
     */
    private DERUTF8String sealIdentifier;
    /**
     * 印章名称
     */
    private DERUTF8String sealName;
    /**
     * 印章制作者
     */
    private X500Name sealIssuer;
    /**
     * 印章使用者
     */
    private X500Name sealUser;
    /**
     * 印章持有人
     */
    private X500Name sealHolder;
    /**
     * 印章证书绑定信息
     */
    private SealCertBinding certBinding;
    /**
     * 印章签发时间
     */
    private Time issuerTime;
    /**
     * 印章图片
     */
    private SealPic sealPic;

    //扩展内容 --- 内容包括有证书信息、印章有效期
    private Extensions extensions;

    /**
     * Set only by the parsing constructor, so it stays null for objects built through the public
     * constructors. Setters do not update it, so after a change it no longer matches what
     * toASN1Primitive encodes.
     */
    private ASN1Sequence seq;

    /**
     * Leaves every field null. Every field except extensions has to be set before encoding,
     * because toASN1Primitive adds them without null checks.
     */
    public TBSSealData(){}
    /***************************GETS AND SETS*********************************/
    public void setVersion(ASN1Integer version) {
        this.version = version;
    }

    public void setSealSerialNumber(ASN1Integer sealSerialNumber) {
        this.sealSerialNumber = sealSerialNumber;
    }

    public void setAlgorithmIdentifier(AlgorithmIdentifier algorithmIdentifier) {
        this.algorithmIdentifier = algorithmIdentifier;
    }

    public void setSealVersion(ASN1Integer sealVersion) {
        this.sealVersion = sealVersion;
    }

    public void setSealType(ASN1Integer sealType) {
        this.sealType = sealType;
    }

    public void setSealIdentifier(DERUTF8String sealIdentifier) {
        this.sealIdentifier = sealIdentifier;
    }

    public void setSealName(DERUTF8String sealName) {
        this.sealName = sealName;
    }

    public void setSealIssuer(X500Name sealIssuer) {
        this.sealIssuer = sealIssuer;
    }

    public void setSealUser(X500Name sealUser) {
        this.sealUser = sealUser;
    }

    public void setSealHolder(X500Name sealHolder) {
        this.sealHolder = sealHolder;
    }

    public void setCertBinding(SealCertBinding certBinding) {
        this.certBinding = certBinding;
    }

    public void setIssuerTime(Time issuerTime) {
        this.issuerTime = issuerTime;
    }

    public void setSealPic(SealPic sealPic) {
        this.sealPic = sealPic;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    /**
     * Parameters follow the schema order. Pass null for extensions to leave it out of the
     * encoding.
     */
    public TBSSealData(ASN1Integer version, ASN1Integer sealSerialNumber, AlgorithmIdentifier algorithmIdentifier, ASN1Integer sealVersion, ASN1Integer sealType, DERUTF8String sealIdentifier, DERUTF8String sealName, X500Name sealIssuer, X500Name sealUser, X500Name sealHolder, SealCertBinding certBinding, Time issuerTime, SealPic sealPic, Extensions extensions) {
        this.version = version;
        this.sealSerialNumber = sealSerialNumber;
        this.algorithmIdentifier = algorithmIdentifier;
        this.sealVersion = sealVersion;
        this.sealType = sealType;
        this.sealIdentifier = sealIdentifier;
        this.sealName = sealName;
        this.sealIssuer = sealIssuer;
        this.sealUser = sealUser;
        this.sealHolder = sealHolder;
        this.certBinding = certBinding;
        this.issuerTime = issuerTime;
        this.sealPic = sealPic;
        this.extensions = extensions;
    }

    /**
     * Parsing is purely positional: the first thirteen elements are taken in schema order. Fewer
     * elements makes nextElement throw. A primitive of the wrong type, such as a PrintableString
     * where a UTF8String is expected, fails its cast. Elements after the fourteenth are ignored.
     */
    private TBSSealData(ASN1Sequence seq){
        this.seq = seq;
        Enumeration<?> en = seq.getObjects();

        this.version = (ASN1Integer)en.nextElement();
        this.sealSerialNumber = (ASN1Integer)en.nextElement();
        // Composite fields go through getInstance, so both raw sequences and already-typed objects
        // are accepted.
        this.algorithmIdentifier = AlgorithmIdentifier.getInstance(en.nextElement());
        this.sealVersion = (ASN1Integer)en.nextElement();
        this.sealType = (ASN1Integer)en.nextElement();
        this.sealIdentifier = (DERUTF8String)en.nextElement();
        this.sealName = (DERUTF8String)en.nextElement();
        this.sealIssuer = X500Name.getInstance(en.nextElement());
        this.sealUser = X500Name.getInstance(en.nextElement());
        this.sealHolder = X500Name.getInstance(en.nextElement());
        this.certBinding = SealCertBinding.getInstance(en.nextElement());
        this.issuerTime = Time.getInstance(en.nextElement());
        this.sealPic = SealPic.getInstance(en.nextElement());

        // Extensions is the only optional member. A sequence with exactly thirteen elements leaves
        // it null, and toASN1Primitive then omits it again.
        if(en.hasMoreElements()){
            this.extensions = Extensions.getInstance(en.nextElement());
        }
    }

    /**
     * Returns an existing TBSSealData unchanged and null for null. Anything else is coerced
     * through ASN1Sequence.getInstance, for example encoded bytes or a parsed sequence, and then
     * read positionally.
     */
    public static TBSSealData getInstance(Object obj){
        if(obj instanceof TBSSealData) return (TBSSealData)obj;
        if(obj != null) return new TBSSealData(ASN1Sequence.getInstance(obj));

        return null;
    }

    /**
     * Null unless the instance came from getInstance.
     */
    public ASN1Sequence getSeq() {
        return seq;
    }

    public ASN1Integer getVersion() {
        return version;
    }

    public ASN1Integer getSealSerialNumber() {
        return sealSerialNumber;
    }

    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return algorithmIdentifier;
    }

    public ASN1Integer getSealVersion() {
        return sealVersion;
    }

    public ASN1Integer getSealType() {
        return sealType;
    }

    public DERUTF8String getSealIdentifier() {
        return sealIdentifier;
    }

    public DERUTF8String getSealName() {
        return sealName;
    }

    public X500Name getSealIssuer() {
        return sealIssuer;
    }

    public X500Name getSealUser() {
        return sealUser;
    }

    public X500Name getSealHolder() {
        return sealHolder;
    }

    public SealCertBinding getCertBinding() {
        return certBinding;
    }

    public Time getIssuerTime() {
        return issuerTime;
    }

    public SealPic getSealPic() {
        return sealPic;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    /**
     * Encodes from the fields, not from seq, so a parsed and then modified object yields the
     * modified values. The add order must stay identical to the read order in the parsing
     * constructor, or a round trip would misplace fields. With extensions null the result has
     * thirteen elements.
     */
    @Override
    public ASN1Primitive toASN1Primitive(){
        ASN1EncodableVector object = new ASN1EncodableVector();
        object.add(version);
        object.add(sealSerialNumber);
        object.add(algorithmIdentifier);
        object.add(sealVersion);
        object.add(sealType);
        object.add(sealIdentifier);
        object.add(sealName);
        object.add(sealIssuer);
        object.add(sealUser);
        object.add(sealHolder);
        object.add(certBinding);
        object.add(issuerTime);
        object.add(sealPic);
        if(extensions != null){
            object.add(extensions);
        }
        return new DERSequence(object);
    }
}
