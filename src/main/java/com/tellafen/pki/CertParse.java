package com.tellafen.pki;

import com.tellafen.ext3.asn1.SMObjectIdentifiers;
import com.tellafen.ext3.crypto.sm2.SM2;
import com.tellafen.pki.provider.JceProvider;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1String;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Parses an X.509 certificate with a named JCE provider ("BC", "BC2", "BC3") and reads its fields;
 * DN items are read by the short names of AbstractParseBase ("CN", "G", "ST", "E", "ALIAS", ...).
 */
public class CertParse extends AbstractParseBase {
	public static final String OID_HEALTH_USERID = "1.2.156.112586.1.4";
	private X509Certificate x509;
	private String provider;

	public CertParse(Cert cert) throws CertParsingException {
		set(cert);
	}

	public CertParse(Cert cert, String provider) throws CertParsingException {
		this.provider = provider;
		set(cert);
	}

	@Override
	public void set(CertBase cert) throws CertParsingException {
		try {
			CertificateFactory cf = provider == null ? CertificateFactory.getInstance("X.509")
					: CertificateFactory.getInstance("X.509", provider);
			x509 = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getDER()));
		} catch (Exception e) {
			throw new CertParsingException("证书解析错误:" + e.getMessage());
		}
		if (x509 == null)
			throw new CertParsingException("证书解析错误");
	}

	@Override
	public void set(CertBase cert, JceProvider jp) throws CertParsingException {
		this.provider = jp == null ? null : jp.getName();
		set(cert);
	}

	public X509Certificate getX509Certificate() {
		return x509;
	}

	public void checkValidity(Date date) throws CertDateVerifyException {
		if (date.before(x509.getNotBefore()))
			throw new CertDateVerifyException("证书尚未生效");
		if (date.after(x509.getNotAfter()))
			throw new CertDateVerifyException("证书已过期");
	}

	/**
	 * Verifies the certificate's signature with the issuer's public key; SM3withSM2 signatures are
	 * checked with the SM2 of com.tellafen.ext3, others through the provider.
	 */
	public void verify(PublicKey key) throws Exception {
		if (SMObjectIdentifiers.SM3WithSM2.getId().equals(x509.getSigAlgOID())) {
			if (!SM2.verify(SM2.publicPoint(key), x509.getTBSCertificate(), x509.getSignature()))
				throw new SignatureException("证书签名验证失败");
			return;
		}
		if (provider == null)
			x509.verify(key);
		else
			x509.verify(key, provider);
	}

	/** The subject's public key; for a key the provider cannot build, one carrying its X.509 encoding. */
	public PublicKey getPublicKey() {
		PublicKey key = null;
		try {
			key = x509.getPublicKey();
		} catch (RuntimeException e) {
		}
		if (key != null)
			return key;
		final byte[] spki;
		try {
			spki = org3.bouncycastle.asn1.x509.Certificate.getInstance(x509.getEncoded()).getSubjectPublicKeyInfo().getEncoded();
		} catch (Exception e) {
			return null;
		}
		final String alg = SubjectPublicKeyInfo.getInstance(spki).getAlgorithm().getAlgorithm().getId()
				.equals("1.2.840.10045.2.1") ? "EC" : "RSA";
		return new PublicKey() {
			private static final long serialVersionUID = 1L;

			public String getAlgorithm() {
				return alg;
			}

			public String getFormat() {
				return "X.509";
			}

			public byte[] getEncoded() {
				return spki.clone();
			}
		};
	}

	public int getVersion() {
		return x509.getVersion();
	}

	public String getSigAlgName() {
		if (SMObjectIdentifiers.SM3WithSM2.getId().equals(x509.getSigAlgOID()))
			return "SM3WithSM2";
		return x509.getSigAlgName();
	}

	public BigInteger getSerialNumber() {
		return x509.getSerialNumber();
	}

	public String getSerialNumberDecString() {
		return x509.getSerialNumber().toString();
	}

	public String getIssuer() {
		return DNnameMapping(x509.getIssuerX500Principal().toString());
	}

	public String getIssuer(String tag) {
		return findSeg(AllDNnameMapping(x509.getIssuerX500Principal().toString()), shortName(tag));
	}

	public String getSubject() {
		return DNnameMapping(x509.getSubjectX500Principal().toString());
	}

	public String getSubject(String tag) {
		return findSeg(AllDNnameMapping(x509.getSubjectX500Principal().toString()), shortName(tag));
	}

	/** The subject item by index: 0 CN, 1 C, 2 O, 3 OU, 4 ST, 5 L, 6 E, 7 G, ...; "" when none. */
	public String getSubject(int index) {
		String tag = dnIndextoString(index);
		return tag == null ? "" : getSubject(tag);
	}

	/** The name an item has in the mapped DN ("ST" is "S", "GIVENNAME" is "G"). */
	private static String shortName(String tag) {
		String mapped = (String) all_dnnamemap.get(tag);
		return mapped == null ? tag : mapped;
	}

	public Date getNotBefore() {
		return x509.getNotBefore();
	}

	public Date getNotAfter() {
		return x509.getNotAfter();
	}

	/** The key usage bits; all false when the certificate has none. */
	public boolean[] getKeyUsage() {
		boolean[] ku = x509.getKeyUsage();
		return ku == null ? new boolean[9] : ku;
	}

	public byte[] getExtensionValue(String oid) {
		return x509.getExtensionValue(oid);
	}

	/** The health-card user id of extension 1.2.156.112586.1.4, or "" when absent. */
	public String getHealthUserid() {
		byte[] ext = x509.getExtensionValue(OID_HEALTH_USERID);
		if (ext == null)
			return "";
		try {
			byte[] value = DEROctetString.getInstance(ext).getOctets();
			try {
				ASN1Primitive p = ASN1Primitive.fromByteArray(value);
				if (p instanceof ASN1String)
					return ((ASN1String) p).getString();
			} catch (Exception notDer) {
			}
			return new String(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
