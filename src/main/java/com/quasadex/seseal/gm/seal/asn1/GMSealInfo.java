/*
 * Represents the seal content that gets signed: a header, a seal ID string, property info, picture
 * info and an optional explicitly tagged extension block. One constructor builds every part from a
 * SealInfo, parsing the holder certificate and assembling the seal extensions. Another constructor
 * decodes an existing sequence. toASN1Primitive writes the fields in the order the decoder reads
 * them and leaves out the extension block when it is null.
 */
package com.quasadex.seseal.gm.seal.asn1;

import com.tellafen.pki.Cert;
import com.tellafen.pki.CertParse;
import com.quasadex.seseal.SealCertBindingGenerator;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.SealX500NameUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.ASN1TaggedObject;
import org3.bouncycastle.asn1.DERIA5String;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERTaggedObject;
import org3.bouncycastle.asn1.DERUTCTime;
import org3.bouncycastle.asn1.DERUTF8String;
import org3.bouncycastle.asn1.x509.ExtensionsGenerator;
import org3.bouncycastle.util.encoders.Base64;

public class GMSealInfo extends ASN1Object{
    private GMHeader header;
    private DERIA5String esID;
    private GMPropertyInfo property;
    private GMPictrueInfo picture;
    /**
     * Null when a decoded sequence had only four elements, and then left out of the encoding.
     */
    private ASN1TaggedObject extDatas;
    
    public GMSealInfo() {
        super();
    }
    
    /**
     * The first four elements are mandatory and read by position. A fifth element, if present, is
     * taken as the tagged extension block, and anything beyond it is ignored.
     */
    private GMSealInfo(ASN1Sequence seq) {
        Enumeration en = seq.getObjects();
        this.header = GMHeader.getInstance(en.nextElement());
        this.esID = (DERIA5String) en.nextElement();
        this.property = GMPropertyInfo.getInstance(en.nextElement());
        this.picture = GMPictrueInfo.getInstance(en.nextElement());
        if (en.hasMoreElements()) {
            this.extDatas = DERTaggedObject.getInstance(en.nextElement());
        }
    }
    
    /**
     * Builds the whole structure from a SealInfo. The header always carries the fixed ID "ES" and
     * Vid "SEALVENDOR", with the version taken from the info. Any failure in certificate parsing
     * or in building the extensions is thrown to the caller.
     */
    public GMSealInfo(SealInfo info) throws Exception {
        GMHeader header = new GMHeader();
        header.setID(new DERIA5String("ES"));
        header.setVersion(new ASN1Integer((long)info.getVersion()));
        header.setVid(new DERIA5String("SEALVENDOR"));
        this.setHeader(header);
        this.setEsID(new DERIA5String(info.getSealSerialNumber()));
        GMPropertyInfo property = new GMPropertyInfo();
        int type = info.getSealType();
        // The stored property type is the SealInfo seal type plus one, so a seal type of 0 is
        // encoded as 1. The unshifted value is still what gets passed to getSealUser below.
        type++;
        property.setType(new ASN1Integer((long) type));
        property.setName(new DERUTF8String(info.getSealName()));
        // 解析证书
        CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509", "BC");
        byte[] cert = Base64.decode(info.getCert().getBytes());
        ByteArrayInputStream in = new ByteArrayInputStream(cert);
        BufferedInputStream bis = new BufferedInputStream(in);
        Certificate certs = certificatefactory.generateCertificate(bis);
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DEROctetString(certs.getEncoded()));
        in.close();
        bis.close();
        property.setCertList(new DERSequence(v));
        // The issue time and the validity bounds become UTCTime values, which carry a two-digit
        // year.
        property.setCreateDate(new DERUTCTime(info.getIssuerTime()));
        property.setValidStart(new DERUTCTime(info.getBeginDate()));
        property.setValidEnd(new DERUTCTime(info.getEndDate()));
        this.setProperty(property);
        GMPictrueInfo pic = new GMPictrueInfo();
        pic.setType(new DERIA5String(info.getPictureType()));
        // The picture arrives Base64-encoded and is stored as raw bytes.
        pic.setData(new DEROctetString(Base64.decode(info.getPicture())));
        pic.setWidth(new ASN1Integer((long) info.getWidth()));
        pic.setHeight(new ASN1Integer((long) info.getHeight()));
        this.setPicture(pic);
        // The maker certificate supplies the issuer details. The holder certificate supplies the
        // user, holder and binding details for the extensions below.
        CertParse issuer = new CertParse(new Cert(info.getSealMakerCert()), "BC");
        CertParse user = new CertParse(new Cert(info.getCert()), "BC");
        ExtensionsGenerator extGen = new ExtensionsGenerator();
        // Only the seal identifier and certificate binding extensions are marked critical; the
        // other four are non-critical.
        extGen.addExtension(SealObjectIdentifiers.sealVeriosn, false, new ASN1Integer((long) info.getSealVersion()));
        extGen.addExtension(SealObjectIdentifiers.sealIdentifier, true, new DERUTF8String(info.getSealIdentifier()));
        extGen.addExtension(SealObjectIdentifiers.sealIssuer, false, SealX500NameUtil.getSealIssuer(issuer));
        extGen.addExtension(SealObjectIdentifiers.sealUser, false, SealX500NameUtil.getSealUser(info.getSealType(), info.getSealUser(), user));
        extGen.addExtension(SealObjectIdentifiers.sealHolder, false, SealX500NameUtil.getSealHolder(info.getSealHolder(), info.getSealHolderPhone(), info.getSealHolderId(), user));
        extGen.addExtension(SealObjectIdentifiers.certBinding, true, SealCertBindingGenerator.generate(info.getCertBindingType(), info.getCertBindingName(), user));
        // All extensions are wrapped in an explicit context tag 0, which is how the decoder
        // recognises the optional fifth element.
        this.setExtDatas(new DERTaggedObject(true, 0, extGen.generate()));
        
    }
    
    public static GMSealInfo getInstance(Object obj) {
        if (obj instanceof GMSealInfo) {
            return (GMSealInfo)obj;
        } else {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            return new GMSealInfo(seq);
        }
    }
    
    

    public GMHeader getHeader() {
        return header;
    }

    
    public void setHeader(GMHeader header) {
        this.header = header;
    }

    
    public DERIA5String getEsID() {
        return esID;
    }

    
    public void setEsID(DERIA5String esID) {
        this.esID = esID;
    }

    
    public GMPropertyInfo getProperty() {
        return property;
    }

    
    public void setProperty(GMPropertyInfo property) {
        this.property = property;
    }

    
    public GMPictrueInfo getPicture() {
        return picture;
    }

    
    public void setPicture(GMPictrueInfo picture) {
        this.picture = picture;
    }

    
    public ASN1TaggedObject getExtDatas() {
        return extDatas;
    }

    
    public void setExtDatas(ASN1TaggedObject extDatas) {
        this.extDatas = extDatas;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.header);
        v.add(this.esID);
        v.add(this.property);
        v.add(this.picture);
        if (this.extDatas != null) {
            v.add(this.extDatas);
        }
        return new DERSequence(v);
    }
}
