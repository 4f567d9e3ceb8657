/*
 * Builds and reads electronic seal signature structures in ASN.1. SESignatureToBase64 fills a
 * SealResult with the version, optional content, certificates and CRLs, then a SignerInfo whose
 * authenticated attributes are DER encoded and passed to IDoSign for signing, plus an optional
 * unsigned time-display attribute; the whole structure is DER encoded and returned as Base64.
 * SESignatureToBytes reuses that path and decodes the text back to bytes, while parseSignature
 * reads a signature through TXSignatureParser and reports any failure as null. Base64 here is the
 * Bouncy Castle encoder from the imports, not the seal package class of the same name.
 */
package com.quasadex.seseal.tx.signature;

import com.tellafen.ext3.asn1.SMObjectIdentifiers;
import com.quasadex.seseal.IDoSign;
import com.quasadex.seseal.ISESignatureUtil;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.Signature;
import com.quasadex.seseal.tx.seal.asn1.SealData;
import com.quasadex.seseal.tx.seal.asn1.SealIssuerCertInfo;
import com.quasadex.seseal.tx.signature.asn1.AppInfo;
import com.quasadex.seseal.tx.signature.asn1.ContentDigest;
import com.quasadex.seseal.tx.signature.asn1.HostInfo;
import com.quasadex.seseal.tx.signature.asn1.SealIssuerAndSerialNumber;
import com.quasadex.seseal.tx.signature.asn1.SealResult;
import com.quasadex.seseal.tx.signature.asn1.SealSoftVersion;
import com.quasadex.seseal.tx.signature.asn1.SignTimeShow;
import com.quasadex.seseal.tx.signature.asn1.SignerInfo;
import com.quasadex.seseal.tx.signature.parse.TXSignatureParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERIA5String;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERSet;
import org3.bouncycastle.asn1.DERUTF8String;
import org3.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org3.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org3.bouncycastle.asn1.tsp.TimeStampResp;
import org3.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org3.bouncycastle.asn1.x509.Time;
import org3.bouncycastle.jce.X509Principal;
import org3.bouncycastle.util.encoders.Base64;

public class TXSignatureUtil implements ISESignatureUtil {

  /**
   * sign2Base64
   * 
   * @param signature
   *            Signature
   * @param doSign
   *            IDoSign
   * @throws Exception
   * @return String
   */
  public String SESignatureToBase64( Signature signature, IDoSign doSign ) throws Exception {
    SealResult signedData = new SealResult();
    signedData.setVersion( new ASN1Integer( signature.getVersion() ) );
    if ( signature.getContent() != null ) {
      // Content is optional; when it is null the SealResult is encoded without it.
      signedData.setContent( new DEROctetString( signature.getContent() ) );
    }
    // 添加数字证书
    if ( signature.getCertificates() != null ) {
      // Each Base64 certificate is decoded, parsed and re-encoded, so malformed input throws out
      // of this method and nothing is returned.
      ASN1EncodableVector certificates = new ASN1EncodableVector();

      for ( String base64 : signature.getCertificates() ) {
        // The provider named BC3 must already be registered with the JCA; otherwise getInstance
        // throws NoSuchProviderException.
        CertificateFactory cf = CertificateFactory.getInstance( "X.509", "BC3" );
        byte[] certByte = Base64.decode( base64 );
        ByteArrayInputStream bIn = new ByteArrayInputStream( certByte );
        BufferedInputStream in = new BufferedInputStream( bIn );
        certificates.add( ASN1Sequence.getInstance( cf.generateCertificate( in ).getEncoded() ) );
        bIn.close();
        in.close();
      }
      // DERSet sorts its members by their encoding, so the stored order need not match the order
      // of getCertificates.
      signedData.setCertificates( new DERSet( certificates ) );
    }
    // 添加crl
    if ( signature.getCrls() != null ) {
      // CRLs go through the same decode, parse and re-encode steps as certificates and are also
      // stored in a sorted DERSet.
      ASN1EncodableVector crls = new ASN1EncodableVector();
      for ( String base64 : signature.getCrls() ) {
        CertificateFactory cf = CertificateFactory.getInstance( "X.509", "BC3" );
        byte[] crlByte = Base64.decode( base64 );
        ByteArrayInputStream bIn = new ByteArrayInputStream( crlByte );
        BufferedInputStream in = new BufferedInputStream( bIn );
        X509CRL crl = (X509CRL) cf.generateCRL( in );
        crls.add( ASN1Sequence.getInstance( crl.getEncoded() ) );
        bIn.close();
        in.close();
      }
      signedData.setCrls( new DERSet( crls ) );
    }

    SignerInfo signerInfo = new SignerInfo();
    // 设置签名算法
    ASN1ObjectIdentifier idDigestAlg;
    // The match is exact and case-sensitive: only SHA1WithRSA selects RSA with SHA-1, and any
    // other name, such as SHA1, selects SM3WithSM2 with SM3 as the digest algorithm.
    if ( doSign.getSignAlgorithm().equals( "SHA1WithRSA" ) ) {
      signerInfo.setSignAlgorithm(
          AlgorithmIdentifier.getInstance( PKCSObjectIdentifiers.sha1WithRSAEncryption ) );
      idDigestAlg = OIWObjectIdentifiers.idSHA1;
    } else {
      signerInfo.setSignAlgorithm( AlgorithmIdentifier.getInstance( SMObjectIdentifiers.SM3WithSM2 ) );
      idDigestAlg = SMObjectIdentifiers.SM3;
    }
    // The order in this vector is kept both in the stored sequence and in the bytes that get
    // signed, so only what is added here before signing is covered.
    ASN1EncodableVector attributes = new ASN1EncodableVector();
    // 消息摘要
    ContentDigest contentDigest = new ContentDigest( idDigestAlg, new DEROctetString(signature.getDigest()) );
    // The digest is taken as already computed from the Signature and is only labelled with
    // idDigestAlg; each attribute value is wrapped as an OCTET STRING of its encoding.
    attributes
        .add( new AttributeTypeAndValue( SealObjectIdentifiers.contentDigest, new DEROctetString(contentDigest) ) );
    // 签章时的印章颁发者证书信息
    SealIssuerCertInfo issuerCertInfo = new SealIssuerCertInfo(
        X500Name.getInstance( new X509Principal( signature.getSignCertDN().toString() ).getEncoded() ),
        new ASN1Integer( Long.valueOf( signature.getSignCertSN() ).longValue() ),
        new Time( signature.getSignCertNotAfter() ) );
    // The certificate DN passes through toString and X509Principal, and the serial through
    // Long.valueOf, so the serial must fit a signed 64-bit value.
    attributes.add(
        new AttributeTypeAndValue( SealObjectIdentifiers.sealIssuerCertInfo, new DEROctetString(issuerCertInfo) ) );
    // 印章数据或印章信息
    if ( signature.getSealBase64() != null ) {
      // When seal Base64 is present, the seal is embedded after being parsed as SealData, so bytes
      // that are not a SealData fail the call; otherwise only the issuer and serial number
      // identify the seal.
      attributes.add( new AttributeTypeAndValue( SealObjectIdentifiers.seal,
          new DEROctetString( SealData.getInstance( Base64.decode( signature.getSealBase64() ) ) ) ) );
    } else {
      SealIssuerAndSerialNumber sealIssuerAndSerialNumber = new SealIssuerAndSerialNumber(
          X500Name.getInstance( new X509Principal( signature.getSealIssuer().toString() ).getEncoded() ),
          new ASN1Integer( Long.valueOf( signature.getSealSn() ).longValue() ) );
      attributes.add( new AttributeTypeAndValue( SealObjectIdentifiers.sealIssuerAndSerialNumber,
          new DEROctetString(sealIssuerAndSerialNumber) ) );
    }
    // 签章时间
    if ( signature.getTimeInfo() != null ) {
      // Exactly one of the time and timeStamp attributes is added: the plain time wins when it is
      // set, and otherwise the timestamp text must hold a TimeStampResp.
      attributes.add(
          new AttributeTypeAndValue( SealObjectIdentifiers.time, new DEROctetString( new Time( signature.getTimeInfo() ) ) ) );
    } else {
      attributes.add(
          new AttributeTypeAndValue( SealObjectIdentifiers.timeStamp, new DEROctetString( TimeStampResp.getInstance( Base64.decode( signature.getTimestamp() ) ) ) ) );
    }
    // 生成数字摘要的并行算法版本
    if ( signature.getContentGenAlgVersion() != 0 ) {
      // A version of 0 counts as absent and is left out.
      attributes.add( new AttributeTypeAndValue( SealObjectIdentifiers.contentGenAlgVersion,
          new DEROctetString( new ASN1Integer( signature.getContentGenAlgVersion() ) ) ) );
    }
    // 签章应用信息
    if ( signature.getAppName() != null || signature.getAppVersion() != null ) {
      // Either field alone is enough, and a missing one becomes an empty string; for example, name
      // app with a null version encodes AppInfo(app, "").
      attributes.add( new AttributeTypeAndValue( SealObjectIdentifiers.appInfo,
          new DEROctetString( new AppInfo( new DERUTF8String( signature.getAppName() == null ? "" : signature.getAppName() ),
              new DERUTF8String( signature.getAppVersion() == null ? "" : signature.getAppVersion() ) ) ) ) );
    }
    // 被签文档名称
    if ( signature.getDocName() != null ) {
      attributes.add( new AttributeTypeAndValue( SealObjectIdentifiers.docName,
          new DEROctetString( new DERUTF8String( signature.getDocName() ) ) ) );
    }
    // 主机信息
    if ( signature.getHostIp() != null || signature.getHostMac() != null
        || signature.getComputerName() != null ) {
      // IP and MAC are encoded as IA5String, which holds only ASCII, while the computer name is a
      // UTF8String; each missing value becomes empty.
      HostInfo hostInfo = new HostInfo( new DERIA5String( signature.getHostIp() == null ? "" : signature.getHostIp() ),
          new DERIA5String( signature.getHostMac() == null ? "" : signature.getHostMac() ),
          new DERUTF8String( signature.getComputerName() == null ? "" : signature.getComputerName() ) );
      attributes.add(
          new AttributeTypeAndValue( SealObjectIdentifiers.hostInfo, new DEROctetString( hostInfo ) ) );
    }
    // 签章软件系统版本说明
    if ( signature.getSoftVersionType() != 0 || signature.getSoftVersion() != null ) {
      // Added when the type is nonzero or the version text is set; missing text becomes empty.
      attributes.add( new AttributeTypeAndValue( SealObjectIdentifiers.sealSoftVeriosnAttribute,
          new DEROctetString( new SealSoftVersion(
              new ASN1Integer( BigInteger.valueOf( Long.valueOf( signature.getSoftVersionType() ).longValue() ) ),
              new DERUTF8String( signature.getSoftVersion() == null ? "" : signature.getSoftVersion() ) ) ) ) );
    }

    // The stored sequence and the signed bytes are built from the same vector, so they encode the
    // same attributes in the same order.
    signerInfo.setAuthenticatedAttributes( new DERSequence( attributes ) );
    try {
      // 签名前先对attributes做der编码
      signerInfo.setSignature( new DEROctetString(
          doSign.sign( new DERSequence( attributes ).getEncoded( "DER" ) ) ) );
    } catch ( Exception e ) {
      // The cause is printed to stderr but not chained, so callers see only the generic message.
      e.printStackTrace();
      throw new Exception( "签名失败" );
    }
    // 签章时间显示属性
    if ( signature.getFormat() != 0 || signature.getFontName() != null
        || signature.getFontSize() != 0 || signature.getColor() != 0
        || signature.getPosition() != null ) {
      // Any of these non-default display settings adds SignTimeShow as an unauthenticated
      // attribute; it is set after signing and so is not covered by the signature, with missing
      // strings becoming empty.
      SignTimeShow signTimeShow = new SignTimeShow(
          new ASN1Integer( BigInteger.valueOf( Long.valueOf( signature.getFormat() ).longValue() ) ),
          new DERUTF8String( signature.getFontName() == null ? "" : signature.getFontName() ),
          new ASN1Integer( BigInteger.valueOf( Long.valueOf( signature.getFontSize() ).longValue() ) ),
          new ASN1Integer( BigInteger.valueOf( Long.valueOf( signature.getColor() ).longValue() ) ),
          new DERUTF8String( signature.getPosition() == null ? "" : signature.getPosition() ) );
      ASN1EncodableVector unauthenticatedAttributes = new ASN1EncodableVector();
      unauthenticatedAttributes.add( new AttributeTypeAndValue( SealObjectIdentifiers.signTimeShow,
          new DEROctetString(signTimeShow) ) );
      signerInfo.setUnauthenticatedAttributes( new DERSequence( unauthenticatedAttributes ) );
    }
    signedData.setSignerInfo( signerInfo );
    return new String(Base64.encode(signedData.getEncoded("DER")));
  }

  /**
   * parseSignature
   * 
   * @param signatureBase64
   *            String
   * @return Signature
   */
  public Signature parseSignature( String signatureBase64 ) {

    // Any parse failure is printed and turned into a null return, so callers must check for null.
    try {
      TXSignatureParser signatureParser = new TXSignatureParser(signatureBase64);
      return new Signature( signatureParser );
    } catch ( Exception e ) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public byte[] SESignatureToBytes(Signature signature, IDoSign doSign) throws Exception {
    
    // Builds the Base64 form and decodes it again, which returns the DER bytes of the SealResult.
    return Base64.decode(SESignatureToBase64( signature, doSign ));
  }
}
