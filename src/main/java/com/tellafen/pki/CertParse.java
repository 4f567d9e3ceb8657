package com.tellafen.pki;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1OctetString;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.x500.RDN;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x500.style.BCStyle;
import org3.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Reads the fields of an X.509 certificate: subject and issuer items, serial number, validity,
 * public key and extensions. Written for the seal code (com.quasadex.seseal), which needs it to
 * compile and run; the certificate SDK's own version (issue 3) supersedes it where both exist.
 */
public class CertParse {

	/** Item names of the SDK (AbstractParseBase) that BCStyle does not know. */
	private static final Map<String, ASN1ObjectIdentifier> NAMES = new HashMap<String, ASN1ObjectIdentifier>();

	static {
		NAMES.put("G", BCStyle.GIVENNAME);
		NAMES.put("S", BCStyle.ST);
		NAMES.put("PHONE", BCStyle.TELEPHONE_NUMBER);
		NAMES.put("ALIAS", new ASN1ObjectIdentifier("2.5.4.1"));
		NAMES.put("DSCOMNO", new ASN1ObjectIdentifier("1.2.156.112586.1.2"));
		NAMES.put("DSGLJG", new ASN1ObjectIdentifier("1.2.156.112586.1.1"));
	}

	/** Extension holding the holder's user id (the certId the seal server is given). */
	private static final String HEALTH_USERID_OID = "1.2.156.112586.1.4";

	private X509Certificate x509;

	public CertParse(CertBase cert) throws CertParsingException {
		this(cert, null);
	}

	public CertParse(CertBase cert, String provider) throws CertParsingException {
		try {
			CertificateFactory cf;
			try {
				cf = provider == null ? CertificateFactory.getInstance("X.509") : CertificateFactory.getInstance("X.509", provider);
			} catch (NoSuchProviderException e) {
				cf = CertificateFactory.getInstance("X.509");
			}
			x509 = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getDER()));
		} catch (CertificateException e) {
			throw new CertParsingException(e.getMessage());
		}
	}

	public X509Certificate getX509Certificate() {
		return x509;
	}

	public int getVersion() {
		return x509.getVersion();
	}

	public String getSigAlgName() {
		return x509.getSigAlgName();
	}

	public BigInteger getSerialNumber() {
		return x509.getSerialNumber();
	}

	public String getSerialNumberDecString() {
		return x509.getSerialNumber().toString();
	}

	public Date getNotBefore() {
		return x509.getNotBefore();
	}

	public Date getNotAfter() {
		return x509.getNotAfter();
	}

	public boolean[] getKeyUsage() {
		return x509.getKeyUsage();
	}

	public PublicKey getPublicKey() {
		return x509.getPublicKey();
	}

	public void checkValidity(Date date) throws CertDateVerifyException {
		try {
			x509.checkValidity(date);
		} catch (CertificateExpiredException | CertificateNotYetValidException e) {
			throw new CertDateVerifyException(e.getMessage());
		}
	}

	public void verify(PublicKey key) throws Exception {
		x509.verify(key);
	}

	public String getSubject() {
		return subjectName().toString();
	}

	public String getIssuer() {
		return issuerName().toString();
	}

	/** The value of one subject item (CN, O, OU, G, E…), "" when the certificate has none. */
	public String getSubject(String item) {
		return item(subjectName(), item);
	}

	public String getIssuer(String item) {
		return item(issuerName(), item);
	}

	/** The extension's DER (an OCTET STRING around its value), as X509Certificate gives it. */
	public byte[] getExtensionValue(String oid) {
		return x509.getExtensionValue(oid);
	}

	public String getHealthUserid() {
		byte[] ext = getExtensionValue(HEALTH_USERID_OID);
		if (ext == null) {
			return null;
		}
		try {
			ASN1Primitive value = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets());
			return IETFUtils.valueToString(value);
		} catch (Exception e) {
			return new String(ASN1OctetString.getInstance(ext).getOctets());
		}
	}

	private X500Name subjectName() {
		return X500Name.getInstance(x509.getSubjectX500Principal().getEncoded());
	}

	private X500Name issuerName() {
		return X500Name.getInstance(x509.getIssuerX500Principal().getEncoded());
	}

	private static String item(X500Name name, String item) {
		ASN1ObjectIdentifier oid = NAMES.get(item.toUpperCase());
		if (oid == null) {
			oid = BCStyle.INSTANCE.attrNameToOID(item);
		}
		RDN[] rdns = name.getRDNs(oid);
		return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}
}
