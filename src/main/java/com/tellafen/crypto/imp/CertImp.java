/*
 * Wraps an X509Certificate, optionally tied to the Container holding its private key. It is built
 * from a parsed certificate, from DER bytes, or empty and later filled by parse from Base64 or PEM
 * text; both paths go through toX509, which turns any parsing failure into CertException. Subject
 * and issuer queries go through DN objects, and the key type is read from the SubjectPublicKeyInfo
 * with Bouncy Castle. Signing and private-key crypto are delegated to the attached container,
 * while createExtEnAsymCrypter uses the certificate's own public key.
 */
package com.tellafen.crypto.imp;

import com.tellafen.crypto.AsymCrypter;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Container;
import com.tellafen.crypto.DN;
import com.tellafen.crypto.Signer;
import com.tellafen.crypto.exception.AsymCryptException;
import com.tellafen.crypto.exception.CertDetachedContainerException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.SignException;
import com.tellafen.crypto.imp.file.SoftCrypto;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import org3.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org3.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org3.bouncycastle.util.encoders.Base64;

/** A certificate, on a container or detached. */
public class CertImp implements Cert {
	/**
	 * Maps the numeric index of getSubjectItem(int, int) to a DN attribute name; positions 11 to
	 * 14 are null, and those or an out-of-range index give an empty string, e.g. index 7 looks up
	 * G and 15 looks up PHONE.
	 */
	private static final String[] INDEX_NAMES = { "CN", "C", "O", "OU", "ST", "L", "E", "G", "ALIAS", "T", "SN",
			null, null, null, null, "PHONE", "1.2.156.112586.1.1", "1.2.156.112586.1.2" };
	private Container container;
	private X509Certificate x509;
	/**
	 * Set only by the three-argument constructor; null means the slot is unknown and isSignCert
	 * and isEncryptCert fall back to the key-usage extension.
	 */
	private Boolean sign;

	/** A detached certificate, filled by parse. */
	public CertImp() {
	}

	public CertImp(Container container, X509Certificate x509) {
		this.container = container;
		this.x509 = x509;
	}

	public CertImp(Container container, byte[] der) throws CertException {
		this.container = container;
		this.x509 = toX509(der);
	}

	/** A certificate of a container's signing (sign true) or encryption slot. */
	public CertImp(Container container, X509Certificate x509, boolean sign) {
		this(container, x509);
		this.sign = sign;
	}

	public static X509Certificate toX509(byte[] der) throws CertException {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			throw new CertException(e);
		}
	}

	@Override
	public void parse(String certB64) throws CertException {
		// Strips PEM BEGIN/END lines and all whitespace, so PEM text and wrapped Base64 both
		// reduce to plain Base64; x509 changes only if decoding and parsing both succeed.
		String b64 = certB64.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		byte[] der;
		try {
			der = Base64.decode(b64);
		} catch (RuntimeException e) {
			throw new CertException(e);
		}
		x509 = toX509(der);
	}

	@Override
	public String getCertB64() throws CertException {
		try {
			return Base64.toBase64String(x509.getEncoded());
		} catch (Exception e) {
			throw new CertException(e);
		}
	}

	@Override
	public X509Certificate getX509Certificate() {
		return x509;
	}

	@Override
	public BigInteger getSerialNumber() {
		return x509.getSerialNumber();
	}

	@Override
	public String getSubjectItem(int index, int n) {
		if (index < 0 || index >= INDEX_NAMES.length || INDEX_NAMES[index] == null)
			return "";
		return getSubjectItem(INDEX_NAMES[index], n);
	}

	@Override
	public String getSubjectItem(String name, int n) {
		return getSubjectDN().getItem(name, n);
	}

	@Override
	public String getSubject() {
		return x509.getSubjectX500Principal().toString();
	}

	@Override
	public DN getSubjectDN() {
		return new DN(x509.getSubjectX500Principal().getEncoded());
	}

	@Override
	public DN getIssuerDN() {
		return new DN(x509.getIssuerX500Principal().getEncoded());
	}

	@Override
	public String getIssuer() {
		return x509.getIssuerX500Principal().toString();
	}

	@Override
	public Date getNotBefore() {
		return x509.getNotBefore();
	}

	@Override
	public Date getNotAfter() {
		return x509.getNotAfter();
	}

	@Override
	public String getNotAfterDateString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(x509.getNotAfter());
	}

	@Override
	public boolean isSignCert() {
		if (sign != null)
			return sign;
		boolean[] ku = x509.getKeyUsage();
		// With no key-usage extension the certificate counts as signing; otherwise bit 0
		// (digitalSignature) or bit 1 (nonRepudiation) marks it.
		return ku == null || ku[0] || ku[1];
	}

	@Override
	public boolean isEncryptCert() {
		if (sign != null)
			return !sign;
		boolean[] ku = x509.getKeyUsage();
		// Bits 2 to 4 are keyEncipherment, dataEncipherment and keyAgreement; a certificate with
		// both signing and encryption bits, or none, answers true to both checks.
		return ku == null || ku[2] || ku[3] || ku[4];
	}

	@Override
	public boolean isRSACert() {
		return SoftCrypto.RSA.equals(getKeyType());
	}

	@Override
	public boolean isSM2Cert() {
		return SoftCrypto.SM2.equals(getKeyType());
	}

	/** "SM2" for an EC key, "RSA" for an RSA key, else the key algorithm's OID. */
	public String getKeyType() {
		SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(getPublicKeyInfo());
		String oid = spki.getAlgorithm().getAlgorithm().getId();
		// Any EC public key is reported as SM2 whatever its curve; an unrecognised algorithm
		// returns its OID, so isRSACert and isSM2Cert are both false.
		if (oid.equals(X9ObjectIdentifiers.id_ecPublicKey.getId()))
			return SoftCrypto.SM2;
		if (oid.equals("1.2.840.113549.1.1.1"))
			return SoftCrypto.RSA;
		return oid;
	}

	/** The DER SubjectPublicKeyInfo of the certificate. */
	public byte[] getPublicKeyInfo() {
		try {
			return org3.bouncycastle.asn1.x509.Certificate.getInstance(x509.getEncoded())
					.getSubjectPublicKeyInfo().getEncoded();
		} catch (Exception e) {
			throw new CertException(e);
		}
	}

	@Override
	public Container getContainer() {
		return container;
	}

	private Container attached() throws CertDetachedContainerException {
		// A certificate from the no-argument constructor and parse has no container, so signing
		// and private-key crypto stop here with CertDetachedContainerException.
		if (container == null)
			throw new CertDetachedContainerException();
		return container;
	}

	@Override
	public Signer createSigner(String signAlg) throws SignException {
		Container c = attached();
		try {
			return c.createSigner(signAlg);
		} catch (SignException e) {
			throw e;
		} catch (Exception e) {
			throw new SignException(e);
		}
	}

	@Override
	public byte[] sign(String signAlg, byte[] data) throws SignException {
		return createSigner(signAlg).sign(data);
	}

	@Override
	public byte[] sign(byte[] data) throws SignException {
		return sign("", data);
	}

	@Override
	public AsymCrypter createAsymCrypter(boolean encrypt) throws AsymCryptException {
		Container c = attached();
		try {
			return c.createAsymCrypter(encrypt);
		} catch (AsymCryptException e) {
			throw e;
		} catch (Exception e) {
			throw new AsymCryptException(e);
		}
	}

	@Override
	public AsymCrypter createExtEnAsymCrypter() throws AsymCryptException {
		// Needs no container: encrypts with the public key from this certificate's
		// SubjectPublicKeyInfo through SoftCrypto.
		return SoftCrypto.publicKeyEncrypter(getPublicKeyInfo());
	}
}
