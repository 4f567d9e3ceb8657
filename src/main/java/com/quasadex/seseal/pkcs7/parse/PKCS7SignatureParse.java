/*
 * Reads a DER-encoded PKCS#7 signed-data message, given as bytes or Base64 text, and exposes its
 * fields and signer attributes through the ISignatureParser getters. The constructor splits the
 * outer structure by position into content type, version, digest algorithms, content info,
 * certificates, an optional CRL and the signer infos, and keeps these parts in fields. Each signer
 * getter parses the first SignerInfo again through getSignerInfo. Attribute getters look up an OID
 * in the authenticated attributes (index 3) or the unauthenticated attributes (index 6) and decode
 * the first value of the matching attribute. Nothing is written after construction, so the getters
 * can be called in any order.
 */
package com.quasadex.seseal.pkcs7.parse;

import com.tellafen.pki.CertCodingException;
import com.tellafen.pki.CertParsingException;
import com.quasadex.seseal.DN;
import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.ISignatureParser;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.tx.seal.asn1.SealData;
import com.quasadex.seseal.tx.signature.asn1.AppInfo;
import com.quasadex.seseal.tx.signature.asn1.HostInfo;
import com.quasadex.seseal.tx.signature.asn1.SealIssuerAndSerialNumber;
import com.quasadex.seseal.tx.signature.asn1.SealSoftVersion;
import com.quasadex.seseal.tx.signature.asn1.SignTimeShow;
import com.quasadex.seseal.verify.cert.HSCertParse;
import com.quasadex.tsp.TSParse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1GeneralizedTime;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1OctetString;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.ASN1Set;
import org3.bouncycastle.asn1.ASN1TaggedObject;
import org3.bouncycastle.asn1.ASN1UTCTime;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSet;
import org3.bouncycastle.asn1.DERUTF8String;
import org3.bouncycastle.asn1.DLSequence;
import org3.bouncycastle.asn1.DLSet;
import org3.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org3.bouncycastle.asn1.tsp.TimeStampResp;
import org3.bouncycastle.jce.X509Principal;
import org3.bouncycastle.jce.provider.BouncyCastleProvider;
import org3.bouncycastle.tsp.TSPException;
import org3.bouncycastle.util.encoders.Base64;

public class PKCS7SignatureParse implements ISignatureParser {

    static {
        // Adds the Bouncy Castle provider to the JCA provider list when the class loads; if a
        // provider with the same name is already installed, Security.addProvider leaves the list
        // as it is.
        Security.addProvider(new BouncyCastleProvider());
    }

    //编码规则
    private ASN1Sequence        pkcs7Sequence;
    /**
     * Outer content type OID, taken from element 0 of the outer sequence; the constructor reads it
     * but does not check it.
     */
    private ASN1ObjectIdentifier contentType;
    /**
     * Inner signed-data sequence, unwrapped from the tagged element 1 of the outer sequence. The
     * fields below are read from it by position.
     */
    private ASN1Sequence        content;

    private ASN1Integer      version;
    private ASN1Set          digestAlgorithms;
    private ASN1Sequence     contentInfo;
    /**
     * Contents of the tagged certificates field at index 3 of content, held as one sequence. This
     * field is read without checking whether it is present.
     */
    private ASN1Sequence     certificateChain;
    /**
     * Null when the element at index 4 is not a tagged object, meaning no CRL field was sent.
     */
    private ASN1Sequence     crl;
    /**
     * Set of SignerInfo structures. Its index is 5 when a CRL is present and 4 when it is not.
     */
    private ASN1Set          signerInfo;

    /**
     * Decodes the Base64 text to bytes and hands them to the byte-array constructor, which does
     * all the parsing.
     */
    public PKCS7SignatureParse(String p7Data) throws Exception {
        this(Base64.decode(p7Data));
    }

    /**
     * Parses by fixed position and casts each element to its expected ASN.1 type. A message with a
     * missing or differently typed field fails here with a runtime exception, so getters never see
     * a half-built object. No signature or digest is checked.
     */
    public PKCS7SignatureParse(byte[] p7Data) {
        pkcs7Sequence = ASN1Sequence.getInstance(p7Data);
        contentType = (ASN1ObjectIdentifier) pkcs7Sequence.getObjectAt(0);
        content = (ASN1Sequence) ASN1TaggedObject
                .getInstance(pkcs7Sequence.getObjectAt(1)).getObject();

        this.version = (ASN1Integer) content.getObjectAt(0);
        this.digestAlgorithms = (ASN1Set) content.getObjectAt(1);
        this.contentInfo = ASN1Sequence.getInstance(content.getObjectAt(2));
        this.certificateChain = (ASN1Sequence) ASN1TaggedObject.getInstance(content.getObjectAt(3)).getObject();
        // 可选的CRL字段为带标签对象，存在时signerInfo后移一位
        if(content.getObjectAt(4) instanceof ASN1TaggedObject) {
            this.crl = (ASN1Sequence) ASN1TaggedObject.getInstance(content.getObjectAt(4)).getObject();
            this.signerInfo = (ASN1Set) content.getObjectAt(5);
        } else {
            this.crl = null;
            this.signerInfo = (ASN1Set) content.getObjectAt(4);
        }
    }

    /**
     * Converts the version INTEGER with BigInteger.intValue, which keeps only the low 32 bits of
     * the value.
     */
    @Override
    public Integer getVersion() {
        return this.version.getValue().intValue();
    }

    /**
     * Returns the embedded data only when the content type is the PKCS#7 data OID and the optional
     * tagged content element follows it. Detached signatures, with the content type alone, and
     * other content types both give null.
     */
    @Override
    public byte[] getContent() {
        Enumeration cis = this.contentInfo.getObjects();
        ASN1ObjectIdentifier contentType = ASN1ObjectIdentifier.getInstance(cis.nextElement());
        // Compares dotted OID strings, so an encoded OID with the same value matches whatever
        // object instance it came from.
        if(contentType.getId().equals(PKCSObjectIdentifiers.data.getId())) {
            if(cis.hasMoreElements()) {
                // The content sits inside an explicit tag, so the tag is removed before the octet
                // string is read.
                ASN1OctetString octet = DEROctetString.getInstance(ASN1TaggedObject.getInstance((ASN1Primitive) cis.nextElement()).getObject());
                return octet.getOctets();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Tries to read the whole certificates sequence as one X.509 certificate. If that works, the
     * whole sequence is returned as a single Base64 entry. If it fails, each element is
     * Base64-encoded separately. Returns null only when certificateChain is null.
     */
    @Override
    public String[] getCertificates() {
        ASN1Sequence cs = this.certificateChain;
        if(cs != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(cs.getEncoded());
                BufferedInputStream bis = new BufferedInputStream(bais);
                CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC3");
                X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(bis);
                bais.close();
                bis.close();
                // Encodes cs itself, not x509Cert, so the string is the received DER bytes without
                // a round trip through the certificate factory.
                return new String[]{new String(Base64.encode(cs.toASN1Primitive().getEncoded()))};
            } catch (Exception e){
                // Fallback path: an element whose encoding throws is logged and skipped, so the
                // array can be shorter than cs.size().
                StringBuilder certsB = new StringBuilder();
                for (int i = 0; i < cs.size(); i++) {
                    try {
                        certsB.append(new String(Base64.encode(cs.getObjectAt(i).toASN1Primitive().getEncoded())));
                        certsB.append(";");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // The Base64 alphabet has no ';', so splitting on it gives back exactly the
                // entries appended above. For example, two encoded certificates give the string
                // "A;B;", which splits into {"A", "B"} because Java drops trailing empty strings.
                return certsB.toString().split(";");
            }
        }
        return null;
    }



    /**
     * Same two-stage approach as getCertificates, with generateCRL in place of
     * generateCertificate. Returns null when the message had no CRL field.
     */
    @Override
    public String[] getCrls() {
        ASN1Sequence cs = this.crl;
        if(cs != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(cs.getEncoded());
                BufferedInputStream bis = new BufferedInputStream(bais);
                CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC3");
                X509CRL x509Crl = (X509CRL) cf.generateCRL(bis);
                bais.close();
                bis.close();

                return new String[]{new String(Base64.encode(cs.toASN1Primitive().getEncoded()))};
            } catch (Exception e){
                StringBuilder certsB = new StringBuilder();
                for (int i = 0; i < cs.size(); i++) {
                    try {
                        certsB.append(new String(Base64.encode(cs.getObjectAt(i).toASN1Primitive().getEncoded())));
                        certsB.append(";");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                return certsB.toString().split(";");
            }
        }
        return null;
    }

    /**
     * Reads element 0 of the signer's issuer-and-serial-number field (SignerInfo index 1), so the
     * DN returned is the issuer name stored there. It is then formatted through X509Principal's
     * string form.
     */
    @Override
    public DN getSignCertDN() {
        ASN1Sequence sisn = ASN1Sequence.getInstance(getSignerInfo().getObjectAt(1));

        X509Principal x509 = null;
        try {
            x509 = new X509Principal(sisn.getObjectAt(0).toASN1Primitive().getEncoded());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new DN(x509.toString());
    }

    /**
     * Takes only the first SignerInfo of the set, so every signer getter describes that signer
     * alone. Parsing is repeated on each call, and an empty signer set throws here.
     */
    private ASN1Sequence getSignerInfo() {
        ASN1Sequence signInfo = ASN1Sequence.getInstance(ASN1Set.getInstance(this.signerInfo).getObjectAt(0));
        return ASN1Sequence.getInstance(signInfo);
    }

    /**
     * Element 1 of the issuer-and-serial-number field, returned as a decimal string with no loss
     * of precision.
     */
    @Override
    public String getSignCertSN() {
        ASN1Sequence sisn = ASN1Sequence.getInstance(getSignerInfo().getObjectAt(1));
        ASN1Integer serialNumber = (ASN1Integer) sisn.getObjectAt(1);
        return serialNumber.getValue().toString();
    }

    /**
     * Parses the certificate chosen by getSignCert with HSCertParse. Either parse exception is
     * logged and gives null.
     */
    @Override
    public Date getSignCertNotAfter() {
        String certs = getSignCert();
        try {
            HSCertParse certCoder = new HSCertParse(certs);
            return certCoder.getNotAfter();
        } catch (CertParsingException e) {
            e.printStackTrace();
        } catch (CertCodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first entry of getCertificates in whichever of its two forms that method
     * produced.
     */
    @Override
    public String getSignCert() {
        return getCertificates()[0];
    }

    /**
     * SignerInfo index 4 holds the signature algorithm identifier. Its OID is mapped to a name by
     * SealX509Util.
     */
    @Override
    public String getAuthSignAlg() {
        ASN1Sequence alg = ASN1Sequence.getInstance(getSignerInfo().getObjectAt(4));
        ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(alg.getObjectAt(0));
        return SealX509Util.getAlgorithmName(oid);
    }

    /**
     * SignerInfo index 5 holds the signature bytes. getSignedValue reads the same element.
     */
    @Override
    public byte[] getAuthSignature() {
        return DEROctetString.getInstance(getSignerInfo().getObjectAt(5)).getOctets();
    }

    /**
     * SignerInfo index 2 holds the digest algorithm identifier. Its OID is mapped to a name by
     * DigestAlgorithmUtil.
     */
    @Override
    public String getDigestAlgorithm() {
        ASN1Sequence alg = ASN1Sequence.getInstance(getSignerInfo().getObjectAt(2));
        ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(alg.getObjectAt(0));
        return DigestAlgorithmUtil.getAlgorithmName(oid);
    }

    /**
     * The messageDigest attribute value is itself an octet string, so its octets are the digest
     * bytes. The custom seal attributes instead carry a further DER encoding inside their octets.
     * This throws when the attribute is absent.
     */
    @Override
    public byte[] getDigest() {
        return getAuthAttribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest).getOctets();
    }

    /**
     * The attribute octets are decoded as a SealData structure and encoded again. Null when the
     * seal attribute is absent or the encoding fails.
     */
    @Override
    public byte[] getSeal() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.seal);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        SealData sd  = SealData.getInstance(asn1);
        try {
            return sd.getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Unlike getSeal, encodes the decoded sequence directly without going through SealData, so the
     * bytes are not shaped by that class.
     */
    @Override
    public String getSealB64() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.seal);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        try {
            return new String(Base64.encode(asn1.getEncoded()));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the issuer from the seal when one is embedded. getSealSerialNumber uses the same
     * fallback, so issuer and serial number always come from the same attribute.
     */
    @Override
    public DN getSealIssuerName() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.seal);
        if(as == null) {
            //无印章属性时，读取印章签发者和序列号属性
            ASN1OctetString as2 = getAuthAttribute(SealObjectIdentifiers.sealIssuerAndSerialNumber);
            ASN1Sequence asn2 = ASN1Sequence.getInstance(as2.getOctets());
            SealIssuerAndSerialNumber sisn = SealIssuerAndSerialNumber.getInstance(asn2);
            return new DN(sisn.getIssuer());
        } else {
            ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
            SealData sd  = SealData.getInstance(asn1);
            return new DN(sd.getTbsSealData().getSealIssuer());
        }
    }

    /**
     * Returns 0 rather than null when the authentication-type attribute is absent. Otherwise the
     * attribute octets hold a DER INTEGER.
     */
    @Override
    public Integer getSealAuthType() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.authDataType);
        if(as == null) {
            return 0;
        }
        ASN1Integer asn1 = ASN1Integer.getInstance(as.getOctets());
        return asn1.getValue().intValue();
    }

    /**
     * Returns an empty string rather than null when the attribute is absent. Otherwise the octets
     * hold a DER UTF8String.
     */
    @Override
    public String getSealAuthDataSum() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.authDataSum);
        if(as == null) {
            return "";
        }
        DERUTF8String str = DERUTF8String.getInstance(as.getOctets());
        return str.getString();
    }

    /**
     * Searches the hand-sign info sequence for the picture entry and returns the raw bytes of its
     * value. Null when the attribute or the entry is missing.
     */
    @Override
    public byte[] getHandSignPic() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.handSignInfo);
        if(as == null) {
            return null;
        } else {
            ASN1Sequence seq = ASN1Sequence.getInstance(as.getOctets());
            for (Enumeration es = seq.getObjects(); es.hasMoreElements();) {
                ASN1Sequence ss = (ASN1Sequence) es.nextElement();
                // Hand-sign entries carry one more level of nesting than text-sign entries: the
                // (OID, value) pair is the first element of each entry.
                ss = (ASN1Sequence) ss.getObjectAt(0);
                if (((ASN1ObjectIdentifier) ss.getObjectAt(0)).equals(SealObjectIdentifiers.handSignPic)) {
                    return ((ASN1OctetString) ss.getObjectAt(1)).getOctets();
                }

            }
            return null;
        }
    }

    /**
     * Finds the picture digest entry in the hand-sign info and returns the Bouncy Castle text form
     * of its value set, not the raw bytes.
     */
    @Override
    public String getHandSignPicMD() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.handSignInfo);
        if(as == null) {
            return null;
        } else {
            ASN1Sequence seq = ASN1Sequence.getInstance(as.getOctets());
            for (Enumeration es = seq.getObjects(); es.hasMoreElements();) {
                ASN1Sequence ss = (ASN1Sequence) es.nextElement();
                ss = (ASN1Sequence) ss.getObjectAt(0);
                if (((ASN1ObjectIdentifier) ss.getObjectAt(0)).equals(SealObjectIdentifiers.handSignPicMD)) {
                    ASN1Set derSet = DERSet.getInstance(ss.getObjectAt(1));
                    return derSet.toString();
                }

            }
            return null;
        }
    }

    /**
     * Searches the text-sign info for the picture entry and returns the text form of its value
     * set. Here each entry is the (OID, value) pair itself.
     */
    @Override
    public String getTextSignPic() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.textSignInfo);
        if(as == null) {
            return null;
        } else {
            ASN1Sequence seq = ASN1Sequence.getInstance(as.getOctets());
            for (Enumeration es = seq.getObjects(); es.hasMoreElements();) {
                ASN1Sequence ss = (ASN1Sequence) es.nextElement();
                if (((ASN1ObjectIdentifier) ss.getObjectAt(0)).equals(SealObjectIdentifiers.textSignPic)) {
                    ASN1Set derSet = DERSet.getInstance(ss.getObjectAt(1));
                    return derSet.toString();
                }

            }
            return null;
        }
    }

    /**
     * Same search as getTextSignPic, but for the picture digest OID.
     */
    @Override
    public String getTextSignPicMD() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.textSignInfo);
        if(as == null) {
            return null;
        } else {
            ASN1Sequence seq = ASN1Sequence.getInstance(as.getOctets());
            for (Enumeration es = seq.getObjects(); es.hasMoreElements();) {
                ASN1Sequence ss = (ASN1Sequence) es.nextElement();
                if (((ASN1ObjectIdentifier) ss.getObjectAt(0)).equals(SealObjectIdentifiers.textSignPicMD)) {
                    ASN1Set derSet = DERSet.getInstance(ss.getObjectAt(1));
                    return derSet.toString();
                }

            }
            return null;
        }
    }

    /**
     * Returns the seal serial number as a decimal string, from the seal or from the
     * issuer-and-serial-number attribute.
     */
    @Override
    public String getSealSerialNumber() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.seal);
        if(as == null) {
            //无印章属性时，读取印章签发者和序列号属性
            ASN1OctetString as2 = getAuthAttribute(SealObjectIdentifiers.sealIssuerAndSerialNumber);
            ASN1Sequence asn2 = ASN1Sequence.getInstance(as2.getOctets());
            SealIssuerAndSerialNumber sisn = SealIssuerAndSerialNumber.getInstance(asn2);
            // BigInteger.longValue keeps only the low 64 bits, so a serial of 2^64 + 5 is returned
            // as "5".
            return sisn.getSerialNumber().getValue().longValue() + "";
        } else {
            ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
            SealData sd  = SealData.getInstance(asn1);
            return sd.getTbsSealData().getSealSerialNumber().getValue().longValue() + "";
        }
    }

    /**
     * Returns the signing time from the time attribute, or from the time-stamp token when that
     * attribute is absent.
     */
    @Override
    public Date getTime() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.time);
        String b64 = null;
        // When there is no time attribute, the generation time of the embedded time-stamp token is
        // used instead. Without a usable time-stamp attribute, null is returned.
        if(as == null) {
            b64 = getTimeStampB64();
            if(b64 == null) {
                return null;
            }
            TSParse tp = null;
            try {
                tp = new TSParse(b64);
            } catch (TSPException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return tp == null ? null : tp.getGenTime();
        } else {
            Date d = null;
            try {
                // The time attribute is first read as GeneralizedTime. Any failure there falls
                // back to UTCTime, and if UTCTime cannot be parsed either, d stays null.
                ASN1GeneralizedTime agt = ASN1GeneralizedTime.getInstance(as.getOctets());
                d = agt.getDate();
            } catch (Exception e) {
                ASN1UTCTime agt = ASN1UTCTime.getInstance(as.getOctets());
                try {
                    d = agt.getDate();
                } catch (ParseException e1) {

                }
            }
            return d;
        }
    }

    /**
     * The time-stamp attribute octets hold a full TimeStampResp. It is decoded and encoded again.
     * Null when the attribute is absent or encoding fails.
     */
    @Override
    public byte[] getTimeStamp() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.timeStamp);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        TimeStampResp tsr = TimeStampResp.getInstance(asn1);
        if(tsr != null) {
            try {
                return tsr.getEncoded();
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same decoding as getTimeStamp, returned as Base64. getTime passes this text to TSParse.
     */
    @Override
    public String getTimeStampB64() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.timeStamp);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        TimeStampResp tsr = TimeStampResp.getInstance(asn1);
        if(tsr != null) {
            try {
                return new String(Base64.encode(tsr.getEncoded()));
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Decodes the application info attribute as an AppInfo sequence and returns its name.
     * getAppInfoVersion differs only in the field it reads.
     */
    @Override
    public String getAppInfoName() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.appInfo);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        AppInfo ai = AppInfo.getInstance(asn1);
        if(ai != null) {
            return ai.getName().getString();
        } else {
            return null;
        }
    }

    @Override
    public String getAppInfoVersion() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.appInfo);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        AppInfo ai = AppInfo.getInstance(asn1);
        if(ai != null) {
            return ai.getVersion().getString();
        } else {
            return null;
        }
    }

    /**
     * The document name attribute octets hold a DER UTF8String. Null when the attribute is absent.
     */
    @Override
    public String getDocName() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.docName);
        if(as == null) {
            return null;
        }
        DERUTF8String dn = DERUTF8String.getInstance(as.getOctets());
        if(dn != null) {
            return dn.getString();
        } else {
            return null;
        }
    }

    /**
     * Decodes the host info attribute as a HostInfo sequence. The IP, MAC address and computer
     * name getters each decode it again and read one field.
     */
    @Override
    public String getHostInfoIp() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.hostInfo);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        HostInfo hi = HostInfo.getInstance(asn1);
        if(hi != null) {
            return hi.getIp().getString();
        } else {
            return null;
        }
    }

    @Override
    public String getHostInfoMacAddress() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.hostInfo);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        HostInfo hi = HostInfo.getInstance(asn1);
        if(hi != null) {
            return hi.getMacAddress().getString();
        } else {
            return null;
        }
    }

    @Override
    public String getHostInfoComputerName() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.hostInfo);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        HostInfo hi = HostInfo.getInstance(asn1);
        if(hi != null) {
            return hi.getComputerName().getString();
        } else {
            return null;
        }
    }

    /**
     * The sign-time display settings are in the unauthenticated attributes, so they come through
     * getUnAuthAttribute. The five getters that follow each decode the whole SignTimeShow
     * structure and return one field.
     */
    @Override
    public Integer getSignTimeShowFormat() {
        ASN1OctetString as = getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        SignTimeShow sts = SignTimeShow.getInstance(asn1);
        if(sts != null) {
            return sts.getFormat().getValue().intValue();
        } else {
            return null;
        }
    }

    @Override
    public String getSignTimeFontName() {
        ASN1OctetString as = getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        SignTimeShow sts = SignTimeShow.getInstance(asn1);
        if(sts != null) {
            return sts.getFontName().getString();
        } else {
            return null;
        }
    }

    @Override
    public Integer getSignTimeFontSize() {
        ASN1OctetString as = getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        SignTimeShow sts = SignTimeShow.getInstance(asn1);
        if(sts != null) {
            return sts.getFontSize().getValue().intValue();
        } else {
            return null;
        }
    }

    @Override
    public Integer getSignTimeColor() {
        ASN1OctetString as = getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        SignTimeShow sts = SignTimeShow.getInstance(asn1);
        if(sts != null) {
            return sts.getColor().getValue().intValue();
        } else {
            return null;
        }
    }

    @Override
    public String getSignTimePosition() {
        ASN1OctetString as = getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        SignTimeShow sts = SignTimeShow.getInstance(asn1);
        if(sts != null) {
            return sts.getPosition().getString();
        } else {
            return null;
        }
    }

    /**
     * The seal software version attribute holds a SealSoftVersion sequence. This getter returns
     * its type, and getSealSoftVersion returns its version string.
     */
    @Override
    public Integer getSealSoftVersionType() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.sealSoftVeriosnAttribute);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        SealSoftVersion sv = SealSoftVersion.getInstance(asn1);
        if(sv != null) {
            return sv.getSealSoftType().getValue().intValue();
        } else {
            return null;
        }
    }

    @Override
    public String getSealSoftVersion() {
        ASN1OctetString as = getAuthAttribute(SealObjectIdentifiers.sealSoftVeriosnAttribute);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        SealSoftVersion sv = SealSoftVersion.getInstance(asn1);
        if(sv != null) {
            return sv.getSealSoftVersion().getString();
        } else {
            return null;
        }
    }

    /**
     * Re-encodes the contents of the tagged authenticated attributes as a SET, the form a PKCS#7
     * signature over attributes covers, in place of the implicit tag. DLSet keeps the elements in
     * the order received and does not re-sort them as DERSet would.
     */
    @Override
    public byte[] getTbsSign() {
        DLSequence ds = (DLSequence) ASN1TaggedObject.getInstance(getSignerInfo().getObjectAt(3)).getObject();
        DLSet acs = new DLSet(ds.toArray());
        try {
            return acs.getEncoded();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same element as getAuthSignature: the signature bytes at SignerInfo index 5.
     */
    @Override
    public byte[] getSignedValue() {
        return DEROctetString.getInstance(getSignerInfo().getObjectAt(5)).getOctets();
    }

    /**
     * Returns the decoded SignTimeShow as a whole, or null when the unauthenticated attribute is
     * missing.
     */
    @Override
    public SignTimeShow getSignTimeShow() {
        ASN1OctetString as = getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(as == null) {
            return null;
        }
        ASN1Sequence asn1 = ASN1Sequence.getInstance(as.getOctets());
        SignTimeShow sts = SignTimeShow.getInstance(asn1);
        if(sts != null) {
            return sts;
        } else {
            return null;
        }
    }

    /**
     * Walks the authenticated attributes in order and returns the first value of the first
     * attribute whose OID matches. Returns null when no attribute matches. Each value is cast to
     * DEROctetString.
     */
    private DEROctetString getAuthAttribute(ASN1ObjectIdentifier obj) {
        ASN1Sequence ds = ASN1Sequence.getInstance(ASN1TaggedObject.getInstance(getSignerInfo().getObjectAt(3)).getObject());
        for (Enumeration es = ds.getObjects(); es.hasMoreElements();) {
            ASN1Sequence ss = (ASN1Sequence) es.nextElement();
            if (((ASN1ObjectIdentifier) ss.getObjectAt(0)).equals(obj)) {
                // Only the first value of the attribute's value set is read; any further values
                // are ignored.
                return (DEROctetString)  DERSet.getInstance(ss.getObjectAt(1)).getObjectAt(0);
            }
        }
        return null;
    }

    /**
     * Unauthenticated attributes are optional, so any failure, including a missing index 6 or an
     * unexpected type, gives null rather than an exception.
     */
    private DEROctetString getUnAuthAttribute(ASN1ObjectIdentifier obj) {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(ASN1TaggedObject.getInstance(getSignerInfo().getObjectAt(6)).getObject());
            // If the tagged content starts with an OID, it is a single attribute rather than a set
            // of attributes. Wrapping it in a one-element sequence lets the loop below handle both
            // forms.
            if (seq.getObjectAt(0) instanceof ASN1ObjectIdentifier) {
                seq = new DLSequence(seq);
            }
            for (Enumeration es = seq.getObjects(); es.hasMoreElements();) {
                ASN1Sequence ss = ASN1Sequence.getInstance(es.nextElement());
                if (ASN1ObjectIdentifier.getInstance(ss.getObjectAt(0)).equals(obj)) {
                    ASN1Set ds = DERSet.getInstance(ss.getObjectAt(1));
                    DEROctetString des = (DEROctetString) ds.getObjectAt(0);
                    return des;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * No content generation algorithm version is read from this format, so this always returns
     * null.
     */
    @Override
    public Integer getContentGenAlgVersion() {
        return null;
    }
}
