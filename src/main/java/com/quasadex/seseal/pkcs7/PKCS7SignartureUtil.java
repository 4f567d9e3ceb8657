/*
 * Builds a PKCS#7 SignedData structure for a seal signature, serialises it to DER bytes or Base64,
 * and parses such a structure back through PKCS7SignatureParse. generatePKCS7 adds the SignedData
 * fields in order: version, digest algorithm set, encapsulated content info, signer certificate
 * and one SignerInfo. It then wraps them in a ContentInfo. genCertificateChain stores the decoded
 * certificate in signCert and genSignerInfo reads it, so the certificate step must run first. The
 * SignerInfo signature comes from the caller's IDoSign, run over the DER encoding of the
 * authenticated attributes. Those attributes carry the message digest, seal or authorisation data,
 * time, and application, host and software details.
 */
package com.quasadex.seseal.pkcs7;

import android.annotation.SuppressLint;

import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.IDoSign;
import com.quasadex.seseal.ISESignatureUtil;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.Signature;
import com.quasadex.seseal.pkcs7.parse.PKCS7SignatureParse;
import com.quasadex.seseal.tx.signature.asn1.AppInfo;
import com.quasadex.seseal.tx.signature.asn1.HostInfo;
import com.quasadex.seseal.tx.signature.asn1.SealIssuerAndSerialNumber;
import com.quasadex.seseal.tx.signature.asn1.SealSoftVersion;
import com.quasadex.seseal.tx.signature.asn1.SignTimeShow;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org3.bouncycastle.asn1.ASN1Encodable;
import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1InputStream;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1OutputStream;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.ASN1TaggedObject;
import org3.bouncycastle.asn1.DERBitString;
import org3.bouncycastle.asn1.DERIA5String;
import org3.bouncycastle.asn1.DERNull;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERSet;
import org3.bouncycastle.asn1.DERTaggedObject;
import org3.bouncycastle.asn1.DERUTF8String;
import org3.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org3.bouncycastle.asn1.tsp.TimeStampResp;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x509.Time;
import org3.bouncycastle.jce.X509Principal;
import org3.bouncycastle.util.encoders.Base64;

public class PKCS7SignartureUtil implements ISESignatureUtil{
	
	/**
	 * Written as the SignedData version INTEGER, so every output states version 1.
	 */
	private int version = 1;
	/**
	 * Optional content for the encapsulated content info; while null, only the data OID is written
	 * and the SignedData carries no content.
	 */
	private byte[] RSAdata;
	private int signerversion = 1;

	/**
	 * Set by genCertificateChain and read by genSignerInfo for the issuer, serial number and
	 * signature algorithm; each generatePKCS7 call replaces it.
	 */
	private X509Certificate signCert;
	/**
	 * Rebuilt on every genDigestalgos call; being a set, it lists a repeated algorithm name once.
	 */
	private Set<String> digestalgos ;
	
	/**
	 * The steps must keep this order because the SignedData SEQUENCE is positional and
	 * genSignerInfo depends on signCert set by genCertificateChain. A failure in certificate
	 * decoding, attribute building or the signer propagates, and no bytes are returned.
	 */
	public byte[] generatePKCS7(Signature sig,IDoSign dosigner) throws Exception{
		
		ASN1EncodableVector signedData = new ASN1EncodableVector();

		ASN1Integer algorithmVersion = new ASN1Integer(version);
		signedData.add(algorithmVersion);
		
		
		ASN1EncodableVector digest_algorithms = genDigestalgos(sig.getDigestAlgorithm());
		signedData.add(new DERSet(digest_algorithms));
		
		DERSequence encapContentInfo = genContentInfo();

		signedData.add(encapContentInfo);

		// Must run before genSignerInfo, which dereferences signCert.
		DERSet certificates =  genCertificateChain(sig.getCert());
		// Implicit tag [0] marks this as the optional certificates field of SignedData.
		signedData.add(new DERTaggedObject(false, 0, certificates));

		// The SignerInfos SET holds exactly one SignerInfo, for the one signing certificate.
		DERSet signerInfos = new DERSet(new DERSequence(genSignerInfo(sig, dosigner)));
		signedData.add(signerInfos);
		
		// PKCS7
		ASN1EncodableVector contentInfo = new ASN1EncodableVector();
		// This is the signedData content type; the SignedData SEQUENCE follows it under explicit
		// tag [0].
		contentInfo.add(new ASN1ObjectIdentifier("1.2.840.113549.1.7.2"));
		contentInfo.add(new DERTaggedObject(0, new DERSequence(signedData)));
		
		
		ByteArrayOutputStream bAOutputStream = new ByteArrayOutputStream();
		ASN1OutputStream aSN1OutputStream = new ASN1OutputStream(bAOutputStream);
        // The whole ContentInfo is written as a DER SEQUENCE into the in-memory buffer; closing
        // flushes it before the bytes are taken.
        aSN1OutputStream.writeObject(new DERSequence(contentInfo));
        aSN1OutputStream.close();
        
        byte[] PKCS7data = bAOutputStream.toByteArray();
        
		return PKCS7data;
	}
	
	/**
	 * Gives the same result as SESignatureToBase64: the DER bytes of generatePKCS7 as a Base64
	 * string.
	 */
	public String generatePKCS7Base64(Signature sig,IDoSign dosigner) throws Exception{
		byte[] PKCS7data = generatePKCS7(sig,dosigner);
		return new String(Base64.encode(PKCS7data));
	}
	
	/**
	 * Only the one algorithm passed in is listed. Each entry is an AlgorithmIdentifier SEQUENCE of
	 * the OID from DigestAlgorithmUtil and explicit NULL parameters, matching the form
	 * genSignerInfo uses for the same algorithm.
	 */
	private ASN1EncodableVector genDigestalgos(String digestAlgoritm){
		digestalgos = new HashSet<String>();
		digestalgos.add(digestAlgoritm);
		ASN1EncodableVector digest_algorithms = new ASN1EncodableVector();
		
		for(Object adigestAlgoritm : digestalgos){
			ASN1EncodableVector digest_algorithm = new ASN1EncodableVector();
			digest_algorithm.add(DigestAlgorithmUtil.getAlgorithmIdentifier((String)adigestAlgoritm));
			digest_algorithm.add(DERNull.INSTANCE);
			digest_algorithms.add(new DERSequence(digest_algorithm));
		}
		
		return digest_algorithms;
	}
	
	
	/**
	 * The data content type OID is always written; the [0] content follows only when RSAdata is
	 * set.
	 */
	private DERSequence genContentInfo(){
		ASN1EncodableVector encapContentInfo = new ASN1EncodableVector();
		encapContentInfo.add(new ASN1ObjectIdentifier("1.2.840.113549.1.7.1"));
		if(RSAdata!=null){
			encapContentInfo.add(new DERTaggedObject(0, new DEROctetString(RSAdata)));
		}
		return new DERSequence(encapContentInfo);
	}
	
	/**
	 * The cert string must be Base64 of a DER X.509 certificate. The factory is requested from the
	 * provider named "BC3", so that provider must be registered or NoSuchProviderException is
	 * thrown.
	 */
	private DERSet genCertificateChain(String cert) throws CertificateException, NoSuchProviderException, IOException{
		
		CertificateFactory cF = CertificateFactory.getInstance("X.509", "BC3");		
		 
        byte[] certdata = Base64.decode(cert);
        ByteArrayInputStream bis = new ByteArrayInputStream(certdata);
        BufferedInputStream bIs = new BufferedInputStream(bis);
				
		X509Certificate x509Certificate = (X509Certificate)cF.generateCertificate(bIs);
		bis.close();
        bIs.close();
		
		// Kept for genSignerInfo, which needs the parsed certificate, not just its encoding.
		this.signCert = x509Certificate;
		
		ASN1EncodableVector derCerts = new ASN1EncodableVector();  
        
		// The chain holds only the signing certificate; each certificate is re-read from its
		// encoding as an ASN1Primitive so it can sit in the DERSet.
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		certs.add(x509Certificate);
		
		for (Object certt : certs) {
           X509Certificate cert1 = (X509Certificate) certt;  
            
           ASN1InputStream is = new ASN1InputStream(new ByteArrayInputStream(cert1.getEncoded()));  
           ASN1Primitive object = is.readObject();  
           derCerts.add(object);  
        }  
        
		DERSet certificates = new DERSet(derCerts);
		
		return certificates;
		
	}
	
	/**
	 * SignerInfo fields are added in positional order: version, issuer and serial number, digest
	 * algorithm, [0] authenticated attributes, signature algorithm, signature value, optional [1]
	 * unauthenticated attributes.
	 */
	private ASN1EncodableVector genSignerInfo(Signature sig,IDoSign dosigner) throws Exception{
		
		ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
		
		ASN1EncodableVector signerInfo = new ASN1EncodableVector();
		
		ASN1Integer signerInfoVersion = new ASN1Integer(signerversion);
		signerInfo.add(signerInfoVersion);
		
		ASN1EncodableVector issuerAnDserialNumber = new ASN1EncodableVector();
		// The issuer is taken as the raw ASN.1 Name from the TBS certificate, so it keeps the
		// certificate's exact encoding.
		ASN1InputStream asn1InputStream = new ASN1InputStream(new ByteArrayInputStream(
				signCert.getTBSCertificate()));  
        ASN1Sequence oAsn1Sequence = (ASN1Sequence) asn1InputStream.readObject();  

        // the issuer sits one position later when the TBS certificate carries an explicit version tag
        ASN1Encodable subasn1Encodable0 = oAsn1Sequence.getObjectAt(0);
		// For example, a v3 certificate begins with the [0] version tag, so index 3 is the issuer;
		// a certificate without that tag begins with the serial number, putting the issuer at
		// index 2.
		if (subasn1Encodable0 instanceof ASN1TaggedObject) {
			issuerAnDserialNumber.add((ASN1Primitive) oAsn1Sequence
					.getObjectAt(3));
		} else {
			issuerAnDserialNumber.add((ASN1Primitive) oAsn1Sequence
					.getObjectAt(2));
		}
        
        issuerAnDserialNumber.add(new ASN1Integer(signCert.getSerialNumber())); 
		signerInfo.add(new DERSequence(issuerAnDserialNumber));
		
		ASN1EncodableVector digstAlgorithmIdentifier = new ASN1EncodableVector();
		digstAlgorithmIdentifier.add(DigestAlgorithmUtil.getAlgorithmIdentifier(sig.getDigestAlgorithm()));
		digstAlgorithmIdentifier.add(DERNull.INSTANCE);
		signerInfo.add(new DERSequence(digstAlgorithmIdentifier));
		
		
		// Built before signing because the signature value below is computed over these same
		// attributes.
		DERSet authenticatedAttribute = genAuthenticatedAttribute(sig);
		signerInfo.add(new DERTaggedObject(false, 0, authenticatedAttribute));
		
		ASN1EncodableVector digstAlgorithmIdentifier1 = new ASN1EncodableVector();
		// The signature algorithm OID is derived from the certificate's public key, so it follows
		// the key type rather than any field of sig.
		digstAlgorithmIdentifier1.add(SealX509Util.getAlgorithmOID(SealX509Util.getSignAlgOfCertPubKey(signCert)));
		digstAlgorithmIdentifier1.add(DERNull.INSTANCE);
		signerInfo.add(new DERSequence(digstAlgorithmIdentifier1));
		// The signer receives the DER encoding of the SET form of the attributes, not the
		// implicitly tagged [0] form written above; a verifier re-encodes them the same way.
		signerInfo.add(new DEROctetString(genSignedValue(authenticatedAttribute.getEncoded("DER"),dosigner)));
		
		// Unauthenticated attributes are added only if at least one display field differs from its
		// zero or null default; otherwise the optional [1] field is omitted.
		if(sig.getFormat()!=0||sig.getFontName()!=null||sig.getFontSize()!=0||sig.getColor()!=0||sig.getPosition()!=null){
			DERSet unAauthenticatedAttribute = genUnAuthenticatedAttribute(sig);
			signerInfo.add(new DERTaggedObject(false, 1, unAauthenticatedAttribute));
		}
		return signerInfo;
	}
	
	@SuppressLint("NewApi")
	private DERSet genAuthenticatedAttribute(Signature sig) throws IOException{
		
		ASN1EncodableVector authenticatedAttributes = new ASN1EncodableVector();
		
		ASN1EncodableVector contentTypeAttr = new ASN1EncodableVector();
		// Content type attribute, giving the data OID as the signed content type.
		contentTypeAttr.add(new ASN1ObjectIdentifier(
				"1.2.840.113549.1.9.3"));
		contentTypeAttr.add(new DERSet(new ASN1ObjectIdentifier(
				"1.2.840.113549.1.7.1")));
		authenticatedAttributes.add(new DERSequence(contentTypeAttr));
		
		ASN1EncodableVector messageDigestAttr = new ASN1EncodableVector();
		messageDigestAttr.add(PKCSObjectIdentifiers.pkcs_9_at_messageDigest);
		// The digest is taken as given from sig and is not computed here.
		messageDigestAttr.add(new DERSet(new DEROctetString(sig.getDigest())));
		authenticatedAttributes.add(new DERSequence(messageDigestAttr));
		
        if(sig.getAuthType()==0){
			String sealstr = sig.getSealBase64();
			ASN1EncodableVector sealAttr = new ASN1EncodableVector();
			
			// A Base64 seal image takes priority; only when it is null is the seal identified by
			// issuer and serial number instead.
			if(sealstr!=null){
				sealAttr.add(SealObjectIdentifiers.seal);
				byte[] sealBytes = Base64.decode(sealstr.getBytes());
				DEROctetString sealinfo = new DEROctetString(sealBytes);
				DERSet sealinfoset = new DERSet(sealinfo);
				sealAttr.add(sealinfoset);
				
				authenticatedAttributes.add(new DERSequence(sealAttr));
			}else{
				sealAttr.add(SealObjectIdentifiers.sealIssuerAndSerialNumber);
				
				// The issuer's string form is parsed as a distinguished name and re-encoded as an
				// X500Name for the SealIssuerAndSerialNumber structure.
				X509Principal x500Principal = new X509Principal(sig.getSealIssuer().toString());
				
				SealIssuerAndSerialNumber sealIssuerAndSerialNumber = new SealIssuerAndSerialNumber(X500Name.getInstance(x500Principal.getEncoded()), 
						new ASN1Integer(Long.valueOf(sig.getSealSn())));
				
				DEROctetString sealIssuerAndSerialNumberinfo = new DEROctetString(sealIssuerAndSerialNumber);
				DERSet sealIssuerAndSerialNumberinfoset = new DERSet(sealIssuerAndSerialNumberinfo);
				sealAttr.add(sealIssuerAndSerialNumberinfoset);
				
				authenticatedAttributes.add(new DERSequence(sealAttr));
			}
				
		}
	
		ASN1EncodableVector timeAttr = new ASN1EncodableVector();
		// A supplied timestamp response replaces the local signing time; the two are written under
		// different OIDs.
		if(sig.getTimestamp()!=null){
			timeAttr.add(SealObjectIdentifiers.timeStamp);

			// restore '+' characters that arrived as spaces
			TimeStampResp ttt=TimeStampResp.getInstance(Base64.decode(sig.getTimestamp().replace(" ", "+")));
			DEROctetString encoded = new DEROctetString(ttt);
			DERSet set = new DERSet(encoded);
			timeAttr.add(set);
			authenticatedAttributes.add(new DERSequence(timeAttr));
		}else{
			timeAttr.add(SealObjectIdentifiers.time);
			// Without a timestamp, the local time from getTimeInfo is written as an ASN.1 Time.
			Time ttt = new Time(sig.getTimeInfo());
			DEROctetString encoded = new DEROctetString(ttt);
			DERSet set = new DERSet(encoded);
			timeAttr.add(set);
			authenticatedAttributes.add(new DERSequence(timeAttr));
		}
		
		
		ASN1EncodableVector appInfoAttr = new ASN1EncodableVector();
		appInfoAttr.add(SealObjectIdentifiers.appInfo);
		// Null app name or version becomes an empty UTF8 string, so the AppInfo structure is
		// always complete.
		AppInfo appInfo = new AppInfo(new DERUTF8String(sig.getAppName() != null ? sig.getAppName() : ""),
				new DERUTF8String(sig.getAppVersion() != null ? sig.getAppVersion() : ""));
		DEROctetString appInfofinfo = new DEROctetString(appInfo);
		DERSet appInfofinfoset = new DERSet(appInfofinfo);
		appInfoAttr.add(appInfofinfoset);
		authenticatedAttributes.add(new DERSequence(appInfoAttr));
		
		ASN1EncodableVector docNameAttr = new ASN1EncodableVector();
		docNameAttr.add(SealObjectIdentifiers.docName);
		// Unlike the neighbouring fields, the document name gets no empty-string default.
		DEROctetString docNameinfo = new DEROctetString(new DERUTF8String(sig.getDocName()));
		DERSet docNameinfoset = new DERSet(docNameinfo);
		docNameAttr.add(docNameinfoset);
		authenticatedAttributes.add(new DERSequence(docNameAttr));
		
		ASN1EncodableVector hostInfoAttr = new ASN1EncodableVector();
		hostInfoAttr.add(SealObjectIdentifiers.hostInfo);
		// Null IP, MAC or computer name each become empty strings.
		HostInfo hostInfo = new HostInfo(new DERIA5String(sig.getHostIp() != null ? sig.getHostIp() : ""),
				new DERIA5String(sig.getHostMac() != null ? sig.getHostMac() : ""),
				new DERUTF8String(sig.getComputerName() != null ? sig.getComputerName() : ""));
		DEROctetString hostInfofinfo = new DEROctetString(hostInfo);
		DERSet hostInfofinfoset = new DERSet(hostInfofinfo);
		hostInfoAttr.add(hostInfofinfoset);
		authenticatedAttributes.add(new DERSequence(hostInfoAttr));
		
		ASN1EncodableVector softVersionAttr = new ASN1EncodableVector();
		softVersionAttr.add(SealObjectIdentifiers.sealSoftVeriosnAttribute);
		SealSoftVersion sealSoftVersion = new SealSoftVersion(new ASN1Integer(BigInteger.valueOf(Long
				.valueOf(sig.getSoftVersionType()))),
				new DERUTF8String(sig.getSoftVersion() != null ? sig.getSoftVersion() : ""));
		DEROctetString sealSoftVersionfinfo = new DEROctetString(sealSoftVersion);
		DERSet sealSoftVersionfinfoset = new DERSet(sealSoftVersionfinfo);
		softVersionAttr.add(sealSoftVersionfinfoset);
		authenticatedAttributes.add(new DERSequence(softVersionAttr));
		
		ASN1EncodableVector authType = new ASN1EncodableVector();
		authType.add(SealObjectIdentifiers.authDataType);
		// The auth type itself is always recorded, including type 0.
		DEROctetString authTypeinfo = new DEROctetString(new ASN1Integer(sig.getAuthType()));
		DERSet authTypeinfoset = new DERSet(authTypeinfo);
		authType.add(authTypeinfoset);
		authenticatedAttributes.add(new DERSequence(authType));
		
		
		// Every non-zero type adds the auth data sum; only types 1 and 2 add picture items, so
		// other values carry the sum alone.
		if(sig.getAuthType()!=0){
			ASN1EncodableVector authSum = new ASN1EncodableVector();
			authSum.add(SealObjectIdentifiers.authDataSum);
			DEROctetString authSuminfo = new DEROctetString(new DERUTF8String(sig.getAuthDataSum()));
			DERSet authSuminfoset = new DERSet(authSuminfo);
			authSum.add(authSuminfoset);
			authenticatedAttributes.add(new DERSequence(authSum));
			
			if(sig.getAuthType()==1){//手写签名
				
				ASN1EncodableVector signItems=new ASN1EncodableVector();
				// The picture and its digest are each optional. If both are null, an empty SEQUENCE is
				// still written under handSignInfo.
				if(sig.getHandSignPic()!=null){	
					ASN1EncodableVector item=new ASN1EncodableVector();
					item.add(SealObjectIdentifiers.handSignPic);
					// The handwritten picture is a bare OCTET STRING inside a doubly wrapped
					// SEQUENCE, unlike its digest below, which sits inside a SET.
					item.add(new DEROctetString(sig.getHandSignPic()));
					DERSequence itemSeq=new DERSequence(item);
					DERSequence wrappedSeq=new DERSequence(itemSeq);
					signItems.add(wrappedSeq);
				}
				if(sig.getHandSignPicMD()!=null){
					ASN1EncodableVector item=new ASN1EncodableVector();
					item.add(SealObjectIdentifiers.handSignPicMD);
					item.add(new DERSet(new DEROctetString(new DERIA5String(sig.getHandSignPicMD()))));
					DERSequence itemSeq=new DERSequence(item);
					signItems.add(new DERSequence(itemSeq));
				}
				
				ASN1EncodableVector handSign = new ASN1EncodableVector();
				handSign.add(SealObjectIdentifiers.handSignInfo);
				handSign.add(new DERSet(new DEROctetString(new DERSequence(signItems))));
				authenticatedAttributes.add(new DERSequence(handSign));
				
			}else if(sig.getAuthType()==2){//文本签名
				
				ASN1EncodableVector signItems=new ASN1EncodableVector();
				if(sig.getTextSignPic()!=null){
					ASN1EncodableVector item=new ASN1EncodableVector();
					item.add(SealObjectIdentifiers.textSignPic);
					// The text picture is stored as a BIT STRING inside a SET and wrapped only
					// once, a different layout from the handwritten branch.
					item.add(new DERSet(new DERBitString(sig.getTextSignPic())));
					signItems.add(new DERSequence(item));
				}
				if(sig.getTextSignPicMD()!=null){
					ASN1EncodableVector item=new ASN1EncodableVector();
					item.add(SealObjectIdentifiers.textSignPicMD);
					item.add(new DERSet(new DEROctetString(new DERIA5String(sig.getTextSignPicMD()))));
					signItems.add(new DERSequence(item));
				}
				
				ASN1EncodableVector textSign = new ASN1EncodableVector();
				textSign.add(SealObjectIdentifiers.textSignInfo);
				textSign.add(new DERSet(new DEROctetString(new DERSequence(signItems))));
				authenticatedAttributes.add(new DERSequence(textSign));
				
			}
			
		}
		
	
		// DERSet encodes its members in DER sorted order, so the order of the adds above does not
		// fix the encoded order.
		return new DERSet(authenticatedAttributes);
		
	}
	
	/**
	 * Every display field goes into a single SignTimeShow structure. A null font name or position
	 * is written as an empty UTF8 string, because this attribute is built whenever
	 * any one field is set.
	 */
	private  DERSet genUnAuthenticatedAttribute(Signature sig) throws IOException{
		
		// Holds just one attribute, the signTimeShow display settings.
		ASN1EncodableVector unAauthenticatedAttributes = new ASN1EncodableVector();
		
		//签章时间图片戳
		SignTimeShow signTimeShow = new SignTimeShow(new ASN1Integer(BigInteger.valueOf(Long.valueOf(sig
				.getFormat()))), new DERUTF8String(sig.getFontName() != null ? sig.getFontName() : ""),
				new ASN1Integer(BigInteger.valueOf(Long.valueOf(sig
						.getFontSize()))), new ASN1Integer(BigInteger.valueOf(Long.valueOf(sig
						.getColor()))),
				new DERUTF8String(sig.getPosition() != null ? sig.getPosition() : ""));
		ASN1EncodableVector signTimeShowAttr = new ASN1EncodableVector();
		signTimeShowAttr.add(SealObjectIdentifiers.signTimeShow);
		DEROctetString signTimeShowinfo = new DEROctetString(signTimeShow);
		DERSet signTimeShowinfoset = new DERSet(signTimeShowinfo);
		signTimeShowAttr.add(signTimeShowinfoset);
		unAauthenticatedAttributes.add(new DERSequence(signTimeShowAttr));
		
		return new DERSet(unAauthenticatedAttributes);
		
	}
	
	/**
	 * Delegates signing to the caller's IDoSign; whatever it returns becomes the SignerInfo
	 * signature OCTET STRING, and any exception it throws propagates.
	 */
	private byte[] genSignedValue(byte[] dataToSign,IDoSign dosigner) throws Exception{
		byte[] signValue = null;
        signValue = dosigner.sign(dataToSign);
		return signValue;
	}

	@Override
	public String SESignatureToBase64(Signature sig, IDoSign dosigner)
			throws Exception {
		return new String(Base64.encode(generatePKCS7(sig, dosigner)));
	}

	@Override
	public Signature parseSignature(String signature) {
		try {
			PKCS7SignatureParse p7 = new PKCS7SignatureParse(signature);
			return new Signature(p7);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public byte[] SESignatureToBytes(Signature sig, IDoSign dosigner)
			throws Exception {
		return generatePKCS7(sig, dosigner);
	}
	
	
}
