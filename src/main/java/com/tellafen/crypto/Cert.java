package com.tellafen.crypto;

import android.content.Context;

import com.tellafen.crypto.exception.AsymCryptException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.SignException;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * An X.509 certificate, with its container when it lives on a device. A detached certificate
 * (created by ObjectFactory or Creator, then parse) serves only to read and to encrypt to.
 */
public interface Cert {

	/** Makes a detached certificate from its Base64 DER. */
	class Creator {
		public static Cert create(Context context, String certB64) throws CertException {
			// This also replaces the factory's stored context with this one.
			Cert cert = ObjectFactory.getInstance(context).createCert();
			// A parse failure throws, so a half-filled certificate is never returned.
			cert.parse(certB64);
			return cert;
		}
	}

	/** Reads the certificate from Base64 DER (PEM armour allowed). */
	void parse(String certB64) throws CertException;

	String getCertB64() throws CertException;

	X509Certificate getX509Certificate();

	BigInteger getSerialNumber();

	/** The n-th value of a subject item by index: 0 CN, 1 C, 2 O, 3 OU, 4 ST, 5 L, 6 E, 7 G, ... */
	String getSubjectItem(int index, int n);

	/** The n-th value of a subject item by name ("CN", "G", "GIVENNAME", ...) or dotted OID. */
	String getSubjectItem(String name, int n);

	/** The subject DN as text. */
	String getSubject();

	DN getSubjectDN();

	DN getIssuerDN();

	String getIssuer();

	Date getNotBefore();

	Date getNotAfter();

	/** The end of validity as yyyy-MM-dd HH:mm:ss. */
	String getNotAfterDateString();

	boolean isSignCert();

	boolean isEncryptCert();

	boolean isRSACert();

	boolean isSM2Cert();

	/** The container holding this certificate's private key; null when detached. */
	Container getContainer();

	Signer createSigner(String signAlg) throws SignException;

	/** Signs with the private key; an empty algorithm means the default of the key type. */
	byte[] sign(String signAlg, byte[] data) throws SignException;

	byte[] sign(byte[] data) throws SignException;

	/**
	 * Decrypting needs the container's private key, so a detached certificate cannot decrypt; use
	 * createExtEnAsymCrypter to encrypt to it.
	 */
	AsymCrypter createAsymCrypter(boolean encrypt) throws AsymCryptException;

	/** Encrypts to this certificate's public key in software. */
	AsymCrypter createExtEnAsymCrypter() throws AsymCryptException;
}
