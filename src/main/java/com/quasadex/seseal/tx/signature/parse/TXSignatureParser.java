/*
 * Decodes a seal signature result and serves its fields through the ISignatureParser getters. The
 * constructor parses the DER bytes once into a SealResult and caches the authenticated attributes
 * as a list of attribute sequences. Each attribute getter finds its attribute by OID through
 * getAuthAttribute or getUnAuthAttribute, takes the OCTET STRING value, and parses its content
 * bytes as the matching ASN.1 structure again on every call. The getters only read what the
 * constructor stored, so they can be called in any order and as often as needed. Several methods
 * return null as a fixed answer.
 */
package com.quasadex.seseal.tx.signature.parse;

import com.quasadex.seseal.DN;
import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.ISignatureParser;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.tx.seal.asn1.SealData;
import com.quasadex.seseal.tx.seal.asn1.SealIssuerCertInfo;
import com.quasadex.seseal.tx.signature.asn1.AppInfo;
import com.quasadex.seseal.tx.signature.asn1.ContentDigest;
import com.quasadex.seseal.tx.signature.asn1.HostInfo;
import com.quasadex.seseal.tx.signature.asn1.SealIssuerAndSerialNumber;
import com.quasadex.seseal.tx.signature.asn1.SealResult;
import com.quasadex.seseal.tx.signature.asn1.SealSoftVersion;
import com.quasadex.seseal.tx.signature.asn1.SignTimeShow;
import com.quasadex.seseal.verify.cert.HSCertParse;
import com.quasadex.tsp.TSParse;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org3.bouncycastle.asn1.ASN1GeneralizedTime;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.ASN1Set;
import org3.bouncycastle.asn1.ASN1UTCTime;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERUTF8String;
import org3.bouncycastle.asn1.tsp.TimeStampResp;
import org3.bouncycastle.tsp.TSPException;
import org3.bouncycastle.util.encoders.Base64;

/**
 * Getters usually answer null when the attribute they need is absent, but a malformed attribute
 * value can still throw from the ASN.1 getInstance calls.
 */
public class TXSignatureParser implements ISignatureParser {

    /**
     * Decoded top-level structure; the signer info, content, certificates and CRLs are all read
     * from here.
     */
    private SealResult sealResult;

    /**
     * Each element is expected to be an attribute sequence with the OID at index 0 and an OCTET
     * STRING at index 1, because getAuthAttribute casts both without checking.
     */
    private List<ASN1Sequence> authAttributeList;
    private ASN1Sequence unauthAttributeList;

    /**
     * Decoding failures from SealResult.getInstance or the casts below reach the caller as
     * exceptions, so a built parser always holds a decoded result.
     */
    public TXSignatureParser(byte[] signature) throws Exception {
        try{
            sealResult = SealResult.getInstance(signature);
            ASN1Sequence as = sealResult.getSignerInfo().getAuthenticatedAttributes();
            List<ASN1Sequence> list = new ArrayList<ASN1Sequence>();
            // Elements keep their encoded order, which matters because getAuthAttribute returns
            // the first match when an OID appears more than once.
            Enumeration e = as.getObjects();
            while (e.hasMoreElements()) {
                // An authenticated attribute that is not a sequence makes this cast throw
                // ClassCastException, which ends the constructor.
                list.add((ASN1Sequence)e.nextElement());
            }
            authAttributeList = list;
            unauthAttributeList = sealResult.getSignerInfo().getUnauthenticatedAttributes();
        }catch (Exception exception){
            throw exception;
        }
    }

    public TXSignatureParser(String signature) throws Exception{
        // Expects standard Base64 of the same DER bytes the byte-array constructor takes.
        this(Base64.decode(signature));
    }

    /**
     * 获取版本
     * @return
     */
    @Override
    public Integer getVersion() {
        // An encoded version of 0 is reported as null, and any other value is returned as is; for
        // example 0 gives null and 4 gives 4.
        if(sealResult.getVersion().getValue().intValue()==0)
            return null;
        return sealResult.getVersion().getValue().intValue();
    }

    /**
     * 获取原文
     * @return
     */
    @Override
    public byte[] getContent() {
        // The content field is optional in the structure, so a signature without embedded content
        // gives null.
        if(sealResult.getContent()==null)
            return null;
        return sealResult.getContent().getOctets();
    }

    /**
     * 获取证书列表
     * @return
     */
    @Override
    public String[] getCertificates() {
        // Each entry is re-encoded to DER and Base64, joined with ";" and then split again; Base64
        // never contains ";", so the split recovers the entries.
        ASN1Set certs = sealResult.getCertificates();
        if(certs!=null){
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<certs.size();i++) {
                try {
                    // Two certificates give "A;B;", and split drops the trailing empty piece to
                    // yield ["A","B"]; an empty set gives "" which splits to a single empty
                    // string.
                    sb.append(new String(Base64.encode(certs.getObjectAt(i).toASN1Primitive().getEncoded())));
                    sb.append(";");
                } catch (IOException e) {
                    // An entry that fails to encode is left out of the result, so the array can be
                    // shorter than the set.
                    e.printStackTrace();
                }
            }
            return sb.toString().split(";");
        }
        return null;
    }

    /**
     * 获取证书吊销列表
     * @return
     */
    @Override
    public String[] getCrls() {
        // Same joining and splitting as getCertificates, applied to the CRL set.
        ASN1Set crls = sealResult.getCrls();
        if(crls!=null){
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<crls.size();i++) {
                try {
                    sb.append(new String(Base64.encode(crls.getObjectAt(i).toASN1Primitive().getEncoded())));
                    sb.append(";");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString().split(";");
        }
        return null;
    }

    /**
     * 获取签章人证书dn
     * @return
     */
    @Override
    public DN getSignCertDN() {
        // The attribute's OCTET STRING wraps the DER encoding of a SealIssuerCertInfo sequence,
        // which is parsed again on each call.
        DEROctetString authSealIssuerCertInfo = getAuthAttribute(SealObjectIdentifiers.sealIssuerCertInfo);
        if(authSealIssuerCertInfo==null)
            return null;
        SealIssuerCertInfo issuerCertInfo = SealIssuerCertInfo.getInstance(ASN1Sequence.getInstance(authSealIssuerCertInfo.getOctets()));
        if(issuerCertInfo!=null)
            return new DN(issuerCertInfo.getSealIssuerName());
        return null;
    }

    /**
     * 获取签名证书序列号
     * @return
     */
    @Override
    public String getSignCertSN() {
        DEROctetString authSealIssuerCertInfo = getAuthAttribute(SealObjectIdentifiers.sealIssuerCertInfo);
        if(authSealIssuerCertInfo==null)
            return null;
        SealIssuerCertInfo issuerCertInfo = SealIssuerCertInfo.getInstance(ASN1Sequence.getInstance(authSealIssuerCertInfo.getOctets()));
        if(issuerCertInfo!=null)
            return ""+issuerCertInfo.getSn().getValue().longValue();
        return null;
    }

    /**
     * 获取签名证书有效期
     * @return
     */
    @Override
    public Date getSignCertNotAfter() {
        DEROctetString authSealIssuerCertInfo = getAuthAttribute(SealObjectIdentifiers.sealIssuerCertInfo);
        if(authSealIssuerCertInfo==null)
            return null;
        SealIssuerCertInfo issuerCertInfo = SealIssuerCertInfo.getInstance(ASN1Sequence.getInstance(authSealIssuerCertInfo.getOctets()));
        // Only the notAfter date is taken from the cert info; no notBefore is exposed here.
        if(issuerCertInfo!=null)
            return issuerCertInfo.getNotAfter().getDate();
        return null;
    }

    /**
     * 自动匹配签名证书
     * @return
     */
    @Override
    public String getSignCert(){
        // Walks the embedded certificates in order and returns the first one whose serial number,
        // converted like getSignCertSN, equals the serial in the signer cert info attribute.
        String[] certs = getCertificates();
        if(certs!=null){
            for(int i=0;i<certs.length;i++){
                HSCertParse hsCertParse;
                try {
                    // A certificate that HSCertParse cannot parse stops the whole search with null
                    // instead of moving on to the next certificate.
                    hsCertParse = new HSCertParse(certs[i]);
                }catch (Exception e){
                    return null;
                }

                // The serial, expiry and DN attributes must all be present even though only the
                // serial is compared; each call here parses the attribute afresh.
                if(getSignCertSN()==null||getSignCertNotAfter()==null||getSignCertDN()==null)
                    return null;
                if(getSignCertSN().equals(""+hsCertParse.getSerialNumber().longValue())){
                    return certs[i];
                }
            }
        }
        return null;
    }

    /**
     * 获取签名算法
     * @return
     */
    @Override
    public String getAuthSignAlg() {
        // The signature algorithm OID from the signer info is turned into a name by SealX509Util.
        return SealX509Util.getAlgorithmName(sealResult.getSignerInfo().getSignAlgorithm().getAlgorithm());
    }

    /**
     * 获取签名值
     * @return
     */
    @Override
    public byte[] getSignedValue() {
        // Returns the same bytes as getAuthSignature.
        return sealResult.getSignerInfo().getSignature().getOctets();
    }

    /**
     * 获取摘要算法
     * @return
     */
    @Override
    public String getDigestAlgorithm() {
        DEROctetString authContentDigest = getAuthAttribute(SealObjectIdentifiers.contentDigest);
        if(authContentDigest==null)
            return null;
        // The contentDigest attribute wraps a ContentDigest sequence that holds both the algorithm
        // identifier and the digest value; getDigest reads the value from the same attribute.
        ContentDigest contentDigest = ContentDigest.getInstance(ASN1Sequence.getInstance(authContentDigest.getOctets()));
        if(contentDigest!=null)
            return DigestAlgorithmUtil.getAlgorithmName(contentDigest.getDigestAlgorithm());
        return null;
    }

    /**
     * 获取摘要值
     * @return
     */
    @Override
    public byte[] getDigest() {
        DEROctetString authContentDigest = getAuthAttribute(SealObjectIdentifiers.contentDigest);
        if(authContentDigest==null)
            return null;
        ContentDigest contentDigest = ContentDigest.getInstance(ASN1Sequence.getInstance(authContentDigest.getOctets()));
        if(contentDigest!=null)
            return contentDigest.getDigest().getOctets();
        return null;
    }

    /**
     * 获取印章数据
     * @return
     */
    @Override
    public byte[] getSeal() {
        DEROctetString authSeal = getAuthAttribute(SealObjectIdentifiers.seal);
        if(authSeal==null)
            return null;
        // The SealData is rebuilt from the attribute bytes and encoded again, so the output is the
        // library's re-encoding and not a slice of the input.
        SealData seal = SealData.getInstance(ASN1Sequence.getInstance(authSeal.getOctets()));
        try {
            return seal.getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 获取印章数据既getSeal()的base64后结果
     * @return
     */
    @Override
    public String getSealB64() {
        DEROctetString authSeal = getAuthAttribute(SealObjectIdentifiers.seal);
        if(authSeal==null)
            return null;
        SealData seal = SealData.getInstance(ASN1Sequence.getInstance(authSeal.getOctets()));
        try {
            // Same decoding as getSeal, with the re-encoded bytes turned into Base64.
            return new String(Base64.encode(seal.getEncoded()));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 签名时印章颁发者
     * @return
     */
    @Override
    public DN getSealIssuerName() {
        DEROctetString authSealIssuerAndSerialNumber = getAuthAttribute(SealObjectIdentifiers.sealIssuerAndSerialNumber);
        if(authSealIssuerAndSerialNumber==null)
            return null;
        // The sealIssuerAndSerialNumber attribute identifies the seal used at signing time, apart
        // from the signer certificate described by sealIssuerCertInfo.
        SealIssuerAndSerialNumber issuerAndSerialNumber = SealIssuerAndSerialNumber.getInstance(ASN1Sequence.getInstance(authSealIssuerAndSerialNumber.getOctets()));
        return new DN(issuerAndSerialNumber.getIssuer());
    }

    /**
     * 签名时印章序列号
     * @return
     */
    @Override
    public String getSealSerialNumber() {
        DEROctetString authSealIssuerAndSerialNumber = getAuthAttribute(SealObjectIdentifiers.sealIssuerAndSerialNumber);
        if(authSealIssuerAndSerialNumber==null)
            return null;
        SealIssuerAndSerialNumber issuerAndSerialNumber = SealIssuerAndSerialNumber.getInstance(ASN1Sequence.getInstance(authSealIssuerAndSerialNumber.getOctets()));
        // Decimal text of the serial's low 64 bits, as with getSignCertSN.
        return ""+issuerAndSerialNumber.getSerialNumber().getValue().longValue();
    }

    /**
     * 获取签章时间
     * @return
     */
    @Override
    public Date getTime() {
        // A time attribute takes priority over the time stamp; only when it is absent does the
        // method fall back to the generation time inside the time stamp response.
        DEROctetString authTime = getAuthAttribute(SealObjectIdentifiers.time);
        TSParse tsParse = null;
        Date time=null;
        if(authTime!=null){
            try{
                // The attribute content is tried as GeneralizedTime first; any exception from that
                // parse switches to reading the same bytes as UTCTime.
                ASN1GeneralizedTime generalizedTime = ASN1GeneralizedTime.getInstance(authTime.getOctets());
                time = generalizedTime.getDate();
            }catch (Exception e){
                ASN1UTCTime utcTime = ASN1UTCTime.getInstance(authTime.getOctets());
                try {
                    // If the UTCTime text also fails to parse, time stays null and null is
                    // returned.
                    time = utcTime.getDate();
                } catch (ParseException e1) {
                }
            }
            return time;
        }else {
            // The time stamp is fetched as Base64 because TSParse is built here from a String.
            String timeStamp = getTimeStampB64();
            if(timeStamp == null)
                return null;
            try {
                tsParse = new TSParse(timeStamp);
            } catch (TSPException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A TSPException or IOException leaves tsParse null, so a bad time stamp gives null
            // rather than an exception.
            return tsParse == null ? null : tsParse.getGenTime();
        }

    }

    /**
     * 获取时间戳
     * @return
     */
    @Override
    public byte[] getTimeStamp() {
        DEROctetString authTimeStamp = getAuthAttribute(SealObjectIdentifiers.timeStamp);
        if(authTimeStamp==null)
            return null;
        // The time stamp attribute wraps a full TimeStampResp, and the returned bytes are its DER
        // re-encoding.
        TimeStampResp timeStampResp = TimeStampResp.getInstance(ASN1Sequence.getInstance(authTimeStamp.getOctets()));
        if(timeStampResp!=null) {
            try {
                return timeStampResp.getEncoded();
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取时间戳String base64后的
     * @return
     */
    @Override
    public String getTimeStampB64() {
        DEROctetString authTimeStamp = getAuthAttribute(SealObjectIdentifiers.timeStamp);
        if(authTimeStamp==null)
            return null;
        TimeStampResp timeStampResp = TimeStampResp.getInstance(ASN1Sequence.getInstance(authTimeStamp.getOctets()));
        if(timeStampResp!=null) {
            try {
                // Same decoding as getTimeStamp, with the result Base64 encoded for TSParse and
                // other callers that want text.
                return new String(Base64.encode(timeStampResp.getEncoded()));
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取原文生成算法版本
     * @return
     */
    @Override
    public Integer getContentGenAlgVersion() {
        DEROctetString authContentGenAlgVersion = getAuthAttribute(SealObjectIdentifiers.contentGenAlgVersion);
        if(authContentGenAlgVersion==null)
            return null;
        // The attribute content is the DER encoding of a bare INTEGER, not a sequence.
        ASN1Integer contentGenAlgVersion = ASN1Integer.getInstance(authContentGenAlgVersion.getOctets());
        if(contentGenAlgVersion!=null)
            return contentGenAlgVersion.getValue().intValue();
        return null;
    }

    /**
     * 获取客户端软件名称
     * @return
     */
    @Override
    public String getAppInfoName() {
        DEROctetString authAppInfo = getAuthAttribute(SealObjectIdentifiers.appInfo);
        if(authAppInfo==null)
            return null;
        // The appInfo attribute holds both the name and the version that getAppInfoVersion reads.
        AppInfo appInfo = AppInfo.getInstance(ASN1Sequence.getInstance(authAppInfo.getOctets()));
        if(appInfo!=null)
            return appInfo.getName().getString();
        return null;
    }

    /**
     * 获取客户端软件版本
     * @return
     */
    @Override
    public String getAppInfoVersion() {
        DEROctetString authAppInfo = getAuthAttribute(SealObjectIdentifiers.appInfo);
        if(authAppInfo==null)
            return null;
        AppInfo appInfo = AppInfo.getInstance(ASN1Sequence.getInstance(authAppInfo.getOctets()));
        if(appInfo!=null)
            return appInfo.getVersion().getString();
        return null;
    }

    /**
     * 获取文档名称
     * @return
     */
    @Override
    public String getDocName() {
        DEROctetString authDocName = getAuthAttribute(SealObjectIdentifiers.docName);
        if(authDocName==null)
            return null;
        // The document name is stored as a DER UTF8String directly inside the OCTET STRING.
        DERUTF8String docName = DERUTF8String.getInstance(authDocName.getOctets());
        if(docName!=null)
            return docName.getString();
        return null;
    }

    /**
     * 获取主机IP
     * @return
     */
    @Override
    public String getHostInfoIp() {
        DEROctetString authHostInfo = getAuthAttribute(SealObjectIdentifiers.hostInfo);
        if(authHostInfo==null)
            return null;
        // One hostInfo attribute supplies the IP, MAC address and computer name; each of the three
        // getters decodes it separately.
        HostInfo hostInfo = HostInfo.getInstance(ASN1Sequence.getInstance(authHostInfo.getOctets()));
        if(hostInfo!=null)
            return hostInfo.getIp().getString();
        return null;
    }

    /**
     * 获取主机MAC地址
     * @return
     */
    @Override
    public String getHostInfoMacAddress() {
        DEROctetString authHostInfo = getAuthAttribute(SealObjectIdentifiers.hostInfo);
        if(authHostInfo==null)
            return null;
        HostInfo hostInfo = HostInfo.getInstance(ASN1Sequence.getInstance(authHostInfo.getOctets()));
        if(hostInfo!=null)
            return hostInfo.getMacAddress().getString();
        return null;
    }

    /**
     * 获取主机名称
     * @return
     */
    @Override
    public String getHostInfoComputerName() {
        DEROctetString authHostInfo = getAuthAttribute(SealObjectIdentifiers.hostInfo);
        if(authHostInfo==null)
            return null;
        HostInfo hostInfo = HostInfo.getInstance(ASN1Sequence.getInstance(authHostInfo.getOctets()));
        if(hostInfo!=null)
            return hostInfo.getComputerName().getString();
        return null;
    }

    /**
     * 获取签章时间显示格式
     * @return
     */
    @Override
    public Integer getSignTimeShowFormat() {
        // The time display settings come from the unauthenticated attributes, so getTbsSign, which
        // encodes only the authenticated ones, does not include them.
        DEROctetString unauthSignTime =getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(unauthSignTime==null)
            return null;
        // Format, font name, font size, color and position all come from this one SignTimeShow
        // structure; getSignTimeShow returns the whole of it.
        SignTimeShow signTime = SignTimeShow.getInstance(ASN1Sequence.getInstance(unauthSignTime.getOctets()));
        if(signTime!=null)
            return signTime.getFormat().getValue().intValue();
        return null;
    }

    /**
     * 获取签章时间显示字形
     * @return
     */
    @Override
    public String getSignTimeFontName() {
        DEROctetString unauthSignTime =getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(unauthSignTime==null)
            return null;
        SignTimeShow signTime = SignTimeShow.getInstance(ASN1Sequence.getInstance(unauthSignTime.getOctets()));
        if(signTime!=null)
            return signTime.getFontName().getString();
        return null;
    }

    /**
     * 获取签章时间显示字号
     * @return
     */
    @Override
    public Integer getSignTimeFontSize() {
        DEROctetString unauthSignTime =getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(unauthSignTime==null)
            return null;
        SignTimeShow signTime = SignTimeShow.getInstance(ASN1Sequence.getInstance(unauthSignTime.getOctets()));
        if(signTime!=null)
            return signTime.getFontSize().getValue().intValue();
        return null;
    }

    /**
     * 获取签章时间显示字色
     * @return
     */
    @Override
    public Integer getSignTimeColor() {
        DEROctetString unauthSignTime =getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(unauthSignTime==null)
            return null;
        SignTimeShow signTime = SignTimeShow.getInstance(ASN1Sequence.getInstance(unauthSignTime.getOctets()));
        if(signTime!=null)
            return signTime.getColor().getValue().intValue();
        return null;
    }

    /**
     * 获取签章时间显示位置
     * @return
     */
    @Override
    public String getSignTimePosition() {
        DEROctetString unauthSignTime =getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(unauthSignTime==null)
            return null;
        SignTimeShow signTime = SignTimeShow.getInstance(ASN1Sequence.getInstance(unauthSignTime.getOctets()));
        if(signTime!=null)
            return signTime.getPosition().getString();
        return null;
    }

    /**
     * 获取印章客户端类型
     * @return
     */
    @Override
    public Integer getSealSoftVersionType() {
        // The attribute OID constant is used under its declared name, sealSoftVeriosnAttribute.
        DEROctetString authSealSoftVersion = getAuthAttribute(SealObjectIdentifiers.sealSoftVeriosnAttribute);
        if(authSealSoftVersion==null)
            return null;
        // Type and version come from the same SealSoftVersion sequence, decoded again on each
        // call.
        SealSoftVersion sealSoftVersion = SealSoftVersion.getInstance(ASN1Sequence.getInstance(authSealSoftVersion.getOctets()));
        if(sealSoftVersion!=null)
            return sealSoftVersion.getSealSoftType().getValue().intValue();
        return null;
    }

    /**
     * 获取印章客户端版本
     * @return
     */
    @Override
    public String getSealSoftVersion() {
        DEROctetString authSealSoftVersion = getAuthAttribute(SealObjectIdentifiers.sealSoftVeriosnAttribute);
        if(authSealSoftVersion==null)
            return null;
        SealSoftVersion sealSoftVersion = SealSoftVersion.getInstance(ASN1Sequence.getInstance(authSealSoftVersion.getOctets()));
        if(sealSoftVersion!=null)
            return sealSoftVersion.getSealSoftVersion().getString();
        return null;
    }

    /**
     * 获取签名原值的签名
     * @return
     */
    @Override
    public byte[] getAuthSignature() {
        // Same bytes as getSignedValue, read from the signer info signature.
        return sealResult.getSignerInfo().getSignature().getOctets();
    }

    /**
     * 获取认证属性原值
     * @return
     */
    @Override
    public byte[] getTbsSign() {
        try {
            // Encodes the whole authenticated attribute sequence from the signer info as DER,
            // including every attribute in its original order.
            return sealResult.getSignerInfo().getAuthenticatedAttributes().getEncoded("DER");
        } catch (IOException e) {
            // An encoding failure is printed and turned into null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取签章时间显示信息
     * @return
     */
    @Override
    public SignTimeShow getSignTimeShow() {
        // Returns the decoded structure so a caller can read all display settings from one decode.
        DEROctetString unauthSignTime =getUnAuthAttribute(SealObjectIdentifiers.signTimeShow);
        if(unauthSignTime==null)
            return null;
        SignTimeShow signTime = SignTimeShow.getInstance(ASN1Sequence.getInstance(unauthSignTime.getOctets()));
        if(signTime!=null)
            return signTime;
        return null;
    }

    /**
     * 获取印章验证类型，此处固定为0（常规验章）
     * @return
     */
    @Override
    public Integer getSealAuthType() {
        // Fixed at 0 for this signature format regardless of the parsed data.
        return 0;
    }

    /**
     * 获取手写签名图片
     * @return
     */
    @Override
    public byte[] getHandSignPic() {
        // This format carries no hand-written signature data, so this getter and the next two
        // always return null.
        return null;
    }

    /**
     * 获取手写签名图片摘要
     * @return
     */
    @Override
    public String getHandSignPicMD() {
        return null;
    }

    /**
     * 获取手写签名认证数据
     * @return
     */
    @Override
    public String getSealAuthDataSum() {
        return null;
    }

    /**
     * Text signature picture data is not read from this format; the result is always null.
     */
    @Override
    public String getTextSignPic() {
        return null;
    }

    /**
     * Always null, matching getTextSignPic.
     */
    @Override
    public String getTextSignPicMD() {
        return null;
    }


    /**
     * 获取认证属性
     *
     * @param attribute
     * @return
     */
    private DEROctetString getAuthAttribute(ASN1ObjectIdentifier attribute) {
        // Linear scan over the cached attributes; the first sequence whose OID equals the one
        // asked for wins, and a value that is not a DEROctetString throws ClassCastException.
        for(ASN1Sequence ss : authAttributeList) {
            if (((ASN1ObjectIdentifier) ss.getObjectAt(0)).equals(attribute)) {
                return (DEROctetString) ss.getObjectAt(1);
            }
        }
        return null;
    }

    /**
     * 获取非认证属性
     * @param attribute
     * @return
     */
    private DEROctetString getUnAuthAttribute(ASN1ObjectIdentifier attribute) {
        // The unauthenticated attributes are read in one of two shapes. In the first, element 0 is
        // itself an attribute sequence, and each attribute is compared in turn. In the second,
        // the outer sequence is the attribute, with the OID at 0 and the value at 1.
        ASN1Sequence as = sealResult.getSignerInfo().getUnauthenticatedAttributes();
        // A signer info without unauthenticated attributes gives null for every such lookup.
        if(as==null)
            return null;
        // The shape is chosen only from element 0, so a mixed sequence is read by whichever shape
        // its first element suggests.
        if(as.getObjectAt(0) instanceof ASN1Sequence){
            for (Enumeration e = as.getObjects(); e.hasMoreElements();) {
                ASN1Sequence s = ASN1Sequence.getInstance(e.nextElement());
                // Here element 0 is compared without a cast, so an inner sequence whose first
                // element is not an OID simply never matches.
                if(s.getObjectAt(0).equals(attribute)) {
                    return (DEROctetString) s.getObjectAt(1);
                }
            }
            return null;
        }
        // In this shape only the single attribute is checked, and a first element that is not an
        // OID makes the cast throw.
        if(((ASN1ObjectIdentifier)as.getObjectAt(0)).equals(attribute)){
            return (DEROctetString)as.getObjectAt(1);
        }
        return null;
    }
}
