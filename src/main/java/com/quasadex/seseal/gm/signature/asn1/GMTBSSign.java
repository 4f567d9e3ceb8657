/*
 * Models the to-be-signed seal data as a fixed seven-field ASN.1 SEQUENCE: version, seal, time
 * information, data hash, property information, certificate and signature algorithm identifier.
 * getInstance parses a sequence by position through the private constructor. toASN1Primitive
 * writes the same fields back in the same order, so the two must be changed together.
 */
package com.quasadex.seseal.gm.signature.asn1;

import com.quasadex.seseal.gm.seal.asn1.GMSESeal;

import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERBitString;
import org3.bouncycastle.asn1.DERIA5String;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;

/**
 * 待签名的签章信息<br>
TBSsign::= SEQUENCE {
  version INTEGER,
  eseal GMSESeal,
  timeInfo BIT STRING,
  dataHash BIT STRING,
  propertyInfo IA5String,
  cert OCTET STRING,
  signatureAlgorithm OBJECT IDENTIFIER
}
 *
 */
public class GMTBSSign extends ASN1Object {

    private ASN1Integer version ;

    private GMSESeal eseal;

    private DERBitString timeInfo;

    private DERBitString dataHash;

    private DERIA5String propertyInfo;

    private DEROctetString cert;

    private ASN1ObjectIdentifier signatureAlgorithm;

    public GMTBSSign() {
    }

    /**
     * Reads exactly seven elements in declaration order and casts each one to its expected type.
     * With fewer elements, nextElement throws NoSuchElementException; a wrongly typed element
     * throws ClassCastException; any elements past the seventh are ignored.
     */
    private GMTBSSign(ASN1Sequence seq) {
        Enumeration elements = seq.getObjects();
        setVersion((ASN1Integer) elements.nextElement());
        // The seal is the only element handed to a factory rather than cast, so
        // GMSESeal.getInstance decides how that nested structure is read.
        setEseal(GMSESeal.getInstance(elements.nextElement()));
        setTimeInfo((DERBitString) elements.nextElement());
        setDataHash((DERBitString) elements.nextElement());
        setPropertyInfo((DERIA5String) elements.nextElement());
        setCert((DEROctetString) elements.nextElement());
        setSignatureAlgorithm((ASN1ObjectIdentifier)elements.nextElement());
    }

    /**
     * An existing GMTBSSign is returned as is, not copied; anything else is turned into a sequence
     * first.
     */
    public static GMTBSSign getInstance(Object obj) {
        if (obj instanceof GMTBSSign) {
            return (GMTBSSign) obj;
        }
        ASN1Sequence seq = ASN1Sequence.getInstance(obj);
        return new GMTBSSign(seq);
    }

    public ASN1Integer getVersion() {
        return version;
    }

    public void setVersion(ASN1Integer version) {
        this.version = version;
    }

    public GMSESeal getEseal() {
        return eseal;
    }

    public void setEseal(GMSESeal eseal) {
        this.eseal = eseal;
    }

    public DERBitString getTimeInfo() {
        return timeInfo;
    }

    public void setTimeInfo(DERBitString timeInfo) {
        this.timeInfo = timeInfo;
    }

    public DERBitString getDataHash() {
        return dataHash;
    }

    public void setDataHash(DERBitString dataHash) {
        this.dataHash = dataHash;
    }

    public DERIA5String getPropertyInfo() {
        return propertyInfo;
    }

    public void setPropertyInfo(DERIA5String propertyInfo) {
        this.propertyInfo = propertyInfo;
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

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The field order here mirrors the constructor's reads; moving one line changes the
        // encoding and stops this class from decoding what this method produces.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(eseal);
        v.add(timeInfo);
        v.add(dataHash);
        v.add(propertyInfo);
        v.add(cert);
        v.add(signatureAlgorithm);
        return new DERSequence(v);
    }
}
