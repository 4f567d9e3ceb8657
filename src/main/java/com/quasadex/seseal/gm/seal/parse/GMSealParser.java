/*
 * Parses a DER-encoded seal once in the constructor into its seal-info, sign-info, header,
 * property and picture parts, and decodes the signer certificate carried in the sign-info through
 * the BC provider. The getters then read from these cached parts. Many getters open the optional
 * tagged extension block of the seal info as X.509 Extensions, look up one extension by OID and
 * decode its octet-string payload. They return null or 0 when the block or the extension is
 * absent. getTBSign rebuilds the signed content and getSignedData returns the signature, for a
 * caller that checks them together.
 */
package com.quasadex.seseal.gm.seal.parse;

import com.tellafen.pki.Cert;
import com.tellafen.pki.CertParse;
import com.quasadex.seseal.DN;
import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.tx.seal.asn1.SealCertBinding;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.SealX509Name;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.gm.seal.asn1.GMHeader;
import com.quasadex.seseal.gm.seal.asn1.GMPictrueInfo;
import com.quasadex.seseal.gm.seal.asn1.GMPropertyInfo;
import com.quasadex.seseal.gm.seal.asn1.GMSESeal;
import com.quasadex.seseal.gm.seal.asn1.GMSealInfo;
import com.quasadex.seseal.gm.seal.asn1.GMSignInfo;
import com.quasadex.seseal.tx.seal.asn1.SealExtension;
import com.quasadex.seseal.verify.VerifyException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

import org3.bouncycastle.asn1.ASN1Encodable;
import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1OctetString;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.ASN1Set;
import org3.bouncycastle.asn1.ASN1TaggedObject;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERUTF8String;
import org3.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x509.Extension;
import org3.bouncycastle.asn1.x509.Extensions;
import org3.bouncycastle.asn1.x509.X509Name;
import org3.bouncycastle.jce.provider.BouncyCastleProvider;
import org3.bouncycastle.util.encoders.Base64;

/**
 * 国密电子印章解析类
 * 
 */
public class GMSealParser implements ISealParser {

	/**
	 * Fixed at 1; nothing shown changes it, and getSealFormatType returns it as is.
	 */
	private int sealFormatType = 1;
	/**
	 * Set only by the String constructor, so a parser built from raw bytes returns null from
	 * getSealBase64.
	 */
	private String sealBase64 = null;
	private GMHeader header;
	private GMSignInfo signInfo;
	private GMPropertyInfo property;
	private GMPictrueInfo pictrue;
	private GMSealInfo sealInfo;
	/**
	 * Stays null when certificate decoding or the provider lookup fails; every cert-info getter
	 * checks for null first.
	 */
	private Certificate sealMakerCert;
	
	static {
		// Registering BouncyCastle here makes the "BC" provider name resolvable for the
		// CertificateFactory lookups in the constructor and in getCert; without it those lookups
		// throw NoSuchProviderException.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	public GMSealParser(byte[] content){
		GMSESeal sESeal = GMSESeal.getInstance(content);
		// Header, property and picture are all taken from the seal info, so the seal info must be
		// present in the parsed structure.
		this.sealInfo = sESeal.getSealInfo();
		this.signInfo = sESeal.getSignInfo();
		this.header = sealInfo.getHeader();
		this.property = sealInfo.getProperty();
		this.pictrue = sealInfo.getPicture();
		try {
			// Certificate errors are printed and swallowed, so construction still succeeds,
			// leaving sealMakerCert null.
			CertificateFactory factory = CertificateFactory
					.getInstance("X.509", "BC");
			sealMakerCert = factory.generateCertificate(signInfo.getCert()
					.getOctetStream());
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
	}
	
	public GMSealParser(String sealData){
		// The delegated constructor parses the decoded bytes completely before the original Base64
		// text is kept.
		this(Base64.decode(sealData));
		this.sealBase64 = sealData;
	}
	
	public int getSealFormatType() {
		return sealFormatType;
	}

	public int getVersion() {
		return header.getVersion().getValue().intValue();
	}

	public String getSerialNumber() {
		return sealInfo.getEsID().toString();
	}

	public String getSignatureAlgorithm() {
		// Version 1 seals name the signature algorithm OID through DigestAlgorithmUtil. Every
		// other version, including 0 when no version extension exists, uses SealX509Util.
		if(getSealVersion()==1){
			return DigestAlgorithmUtil.getAlgorithmName(ASN1ObjectIdentifier.getInstance(signInfo.getSignatureAlgorithm()));
		}
		return SealX509Util.getAlgorithmName((ASN1ObjectIdentifier.getInstance(signInfo.getSignatureAlgorithm())));
	}

	public int getSealVersion() {
		ASN1TaggedObject tagObject = sealInfo.getExtDatas();
		if (tagObject!=null) {
			// The tagged object's contents are read as the Extensions sequence; the same lookup is
			// repeated in each extension getter below.
			Extensions extensions = Extensions.getInstance(tagObject.getObjectParser(0, true));
			Extension ext = extensions.getExtension(SealObjectIdentifiers.sealVeriosn);
			if (ext!=null) {
				// The extension octets hold a DER INTEGER, so octets encoding 2 yield version 2.
				ASN1Integer ver = ASN1Integer.getInstance(((DEROctetString) ext.getExtnValue()).getOctets());
				try {
					return ver.getValue().intValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when there is no extension block, no version extension, or the integer
		// conversion failed.
		return 0;
	}

	public int getSealType() {
		// The stored type is shifted down by one, so a stored 1 is returned as 0.
		return property.getType().getValue().intValue()-1;
	}

	public String getSealIdentifier() {
		ASN1TaggedObject tagObject = sealInfo.getExtDatas();
		if (tagObject==null) {
			return null;
		}
		Extensions extensions = Extensions.getInstance(tagObject.getObjectParser(0, true));
		Extension ext = extensions.getExtension(SealObjectIdentifiers.sealIdentifier);
		if (ext!= null) {
			// The octets carry a DER UTF8String, which is decoded to plain text.
			DERUTF8String str = DERUTF8String.getInstance(((DEROctetString) ext.getExtnValue()).getOctets());
			return str.getString();
		}
		return null;
	}

	public String getSealName() {
		return sealInfo.getProperty().getName().toString();
	}

	public DN getSealIssuer() {
		DN dn = null;
		ASN1TaggedObject tagObject = sealInfo.getExtDatas();
		if (tagObject!=null) {
			Extensions extensions = Extensions.getInstance(tagObject.getObjectParser(0, true));
			Extension ext = extensions.getExtension(SealObjectIdentifiers.sealIssuer);
			if (ext!= null) {
				// The octets carry an encoded X500Name, which is wrapped in a DN. A missing block
				// or extension leaves the result null.
				ASN1OctetString str = DEROctetString.getInstance(ext.getExtnValue());
				X500Name x500Name = X500Name.getInstance(str.getOctets());
				dn = new DN(x500Name);
			}
		}
		return dn;
	}

	public DN getSealUser() {
		DN dn = null;
		ASN1TaggedObject tagObject = sealInfo.getExtDatas();
		if (tagObject!=null) {
			Extensions extensions = Extensions.getInstance(tagObject.getObjectParser(0, true));
			// Same decoding as the issuer, under the user OID.
			Extension ext = extensions.getExtension(SealObjectIdentifiers.sealUser);
			if (ext!= null) {
				ASN1OctetString str = DEROctetString.getInstance(ext.getExtnValue());
				X500Name x500Name = X500Name.getInstance(str.getOctets());
				dn = new DN(x500Name);
			}
		}
		return dn;
	}

	public DN getSealHolder() {
		DN dn = null;
		ASN1TaggedObject tagObject = sealInfo.getExtDatas();
		if (tagObject!=null) {
			Extensions extensions = Extensions.getInstance(tagObject.getObjectParser(0, true));
			// Same decoding as the issuer, under the holder OID.
			Extension ext = extensions.getExtension(SealObjectIdentifiers.sealHolder);
			if (ext!= null) {
				ASN1OctetString str = DEROctetString.getInstance(ext.getExtnValue());
				X500Name x500Name = X500Name.getInstance(str.getOctets());
				dn = new DN(x500Name);
			}
		}
		return dn;
	}

	public int getCertBindingType() {
		ASN1TaggedObject tagObject = sealInfo.getExtDatas();
		if (tagObject!=null) {
			Extensions extensions = Extensions.getInstance(tagObject.getObjectParser(0, true));
			Extension ext = extensions.getExtension(SealObjectIdentifiers.certBinding);
			// Both a missing extension and a missing block yield binding type 0.
			if (ext==null) {
				return 0;
			}
			ASN1Encodable str = ext.getExtnValue();
			SealCertBinding certBinding = SealCertBinding.getInstance(DEROctetString.getInstance(str).getOctets());
			return certBinding.getCertBindingType().getValue().intValue();
		} else {
			return 0;
		}
	}

	public String getCertBindingName() {
		ASN1TaggedObject tagObject = sealInfo.getExtDatas();
		if (tagObject!=null) {
			Extensions extensions = Extensions.getInstance(tagObject.getObjectParser(0, true));
			Extension ext = extensions.getExtension(SealObjectIdentifiers.certBinding);
			if (ext==null) {
				return null;
			}
			ASN1Encodable str = ext.getExtnValue();
			SealCertBinding certBinding = SealCertBinding.getInstance(DEROctetString.getInstance(str).getOctets());

			// The binding value octets are parsed as a sequence. Its first element is either the
			// attribute OID itself or, when it is a SET, the shape of an X500Name RDN, so the OID
			// is the first element of that set's first inner sequence.
			ASN1Sequence seq = ASN1Sequence.getInstance(certBinding.getCertBindingValue().getOctets());
			ASN1Encodable first = seq.getObjectAt(0);
			if(first instanceof ASN1Set){
				first = ASN1Sequence.getInstance(((ASN1Set)first).getObjectAt(0)).getObjectAt(0);
			}
			ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(first);
			// Known OIDs map to their short symbol, such as CN, through DefaultSymbols. Unknown
			// ones are returned in dotted form.
			if(SealX509Name.DefaultSymbols.get(oid) == null){
				return oid.getId();
			}else{
				return SealX509Name.DefaultSymbols.get(oid).toString();	
			}
		} else {
			return null;
		}
	}

	public String getCertBindingValue() {
		ASN1TaggedObject tagObject = sealInfo.getExtDatas();
		if (tagObject!=null) {
			Extensions extensions = Extensions.getInstance(tagObject.getObjectParser(0, true));
			Extension ext = extensions.getExtension(SealObjectIdentifiers.certBinding);
			if (ext==null) {
				return null;
			}
			ASN1Encodable str = ext.getExtnValue();
			SealCertBinding certBinding = SealCertBinding.getInstance(DEROctetString.getInstance(str).getOctets());
			byte[] value = certBinding.getCertBindingValue().getOctets();
			
			// The binding type picks the decoding. Type 1 returns the string form of an
			// AttributeTypeAndValue's value. Type 2 returns the string form of a SealExtension
			// value. Type 3 parses the raw octets as an X500Name and prints it as an X509Name. Any
			// other type takes the inner octet string of a SealExtension.
			if (certBinding.getCertBindingType().getValue().intValue()==1) {
				return new String(AttributeTypeAndValue.getInstance(ASN1Sequence.getInstance(value)).getValue().toASN1Primitive().toString());
			} else if (certBinding.getCertBindingType().getValue().intValue()==2) {
				return new String(SealExtension.getInstance(ASN1Sequence.getInstance(value)).getExtValue().toASN1Primitive().toString());
			} else if (certBinding.getCertBindingType().getValue().intValue()==3) {
				X500Name signCertName = X500Name.getInstance(certBinding.getCertBindingValue().getOctets());
				return X509Name.getInstance(signCertName).toString(); 
			} else {
				// skip the two leading bytes of the octet value
				DEROctetString tmp2 = (DEROctetString)DEROctetString.getInstance(SealExtension.getInstance(ASN1Sequence.getInstance(value)).getExtValue());
				// Uses the platform default charset. For example, 10 inner octets give a string
				// built from octets 2 through 9, so the inner value must have at least two octets.
				return new String(tmp2.getOctets(),2,tmp2.getOctets().length - 2);
				
			}
		} else {
			return null;
		}
	}

	public Date getIssuerTime() {
		// A ParseException from the stored time is printed and null is returned. The start and
		// expiry getters below follow the same rule.
		try {
			return property.getCreateDate().getDate();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Date getSealStartTime() {
		try {
			return property.getValidStart().getDate();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Date getSealExpiryTime() {
		try {
			return property.getValidEnd().getDate();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getSealPicWidth() {
		// Read directly from the cached picture part, so a seal without picture info fails here
		// rather than returning a default.
		return pictrue.getWidth().getValue().intValue();
	}

	public int getSealPicHeight() {
		return pictrue.getHeight().getValue().intValue();
	}

	public String getSealPicType() {
		return pictrue.getType().toString();
	}

	public byte[] getSealPic() {
		// Any failure while reading the image octets is printed and turns into null.
		try {
			return pictrue.getData().getOctets();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public DN getSealIssuerCertInfoDN() {
		if(sealMakerCert!=null){
			try {
				// The certificate is re-encoded and handed to CertParse with the BC provider to
				// read its subject fields.
				Cert cert = new Cert(sealMakerCert.getEncoded());
				CertParse certParse = new CertParse(cert,"BC");
				String issuerCN = certParse.getSubject("CN");
				String issuerOU = certParse.getSubject("OU");
				String issuerO = certParse.getSubject("O");
				// Only the CN, OU and O subject values are kept and a fixed C=CN is appended, so
				// any other subject attributes are dropped from the returned DN.
				String dnStr = "CN="+issuerCN+",OU="+issuerOU+", O="+issuerO+", C=CN";
				return new DN(dnStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getSealIssuerCertInfoSN() {
		if(sealMakerCert!=null){
			try {
				// Same re-encoding as above, here to read the certificate serial number as decimal
				// text.
				Cert cert = new Cert(sealMakerCert.getEncoded());
				CertParse certParse = new CertParse(cert,"BC");
				return certParse.getSerialNumber().toString();
			} catch (Exception e) {
				e.printStackTrace();			}
		}
		return null;
	}

	public Date getSealIssuerCertInfoNotAfter() {
		if(sealMakerCert!=null){
			try {
				// Same re-encoding, here to read the certificate's expiry date.
				Cert cert = new Cert(sealMakerCert.getEncoded());
				CertParse certParse = new CertParse(cert,"BC");
				return certParse.getNotAfter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public byte[] getTBSign() {
		// Rebuilds the content the signature covers as a DER SEQUENCE of seal info, signer
		// certificate and signature algorithm, in that order. A verifier hashing these bytes needs
		// exactly this order and encoding, and the signature itself is excluded.
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(sealInfo);
		vec.add(signInfo.getCert());
		vec.add(signInfo.getSignatureAlgorithm());
		ASN1Sequence seq = new DERSequence(vec);
		try {
			return seq.getEncoded();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getSignedData() {
		// Returns the raw bytes of the signature bit string, which pairs with getTBSign for
		// verification.
		return signInfo.getSignData().getBytes();
	}

	public void verify() throws VerifyException {
		
	}


	public String getCert() {
		// Only the first entry of the property's certificate list is used, and an empty list
		// returns null. The entry is parsed as X.509 and re-encoded before Base64, so bytes that
		// fail to parse also yield null.
		Enumeration certs = sealInfo.getProperty().getCertList().getObjects();
		if (certs.hasMoreElements()) {
			ASN1OctetString str = (DEROctetString) certs.nextElement();
			try {
				CertificateFactory factory = CertificateFactory
						.getInstance("X.509", "BC");
				byte[] data = str.getOctets();
				ByteArrayInputStream is = new ByteArrayInputStream(data);
				BufferedInputStream bis = new BufferedInputStream(is);
				Certificate cert = factory.generateCertificate(bis);
				return new String(Base64.encode(cert.getEncoded()));
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public String getSealMakerCert() {
		if(sealMakerCert==null){
			return null;
		}
		try {
			// Base64 of the signer certificate's DER encoding; an encoding failure is printed and
			// null is returned.
			return new String(Base64.encode(sealMakerCert.getEncoded()));
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取印章二进制数据(Base64)
	 */
	public String getSealBase64() {
		return sealBase64;
	}
}
