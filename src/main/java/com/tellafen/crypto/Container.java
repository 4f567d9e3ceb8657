/*
 * Models one key container as the owner of a signing and an encryption key pair: it hands out
 * their certificates and public keys, builds signers and asymmetric crypters on the private keys,
 * and takes in generated, imported or wrapped key pairs and their certificates. Most key
 * operations come in three overloads that take nothing extra, a Context, or a LoginResultListener
 * for the login.
 */
package com.tellafen.crypto;

import android.content.Context;

import com.tellafen.crypto.exception.AsymCryptException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.ConnectionException;
import com.tellafen.crypto.exception.ContainerException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.GenKeyPairException;
import com.tellafen.crypto.exception.ImportCertException;
import com.tellafen.crypto.exception.ImportKeyPairException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.NoCertExistException;
import com.tellafen.crypto.exception.SignException;
import com.tellafen.crypto.exception.SymCryptException;

/**
 * A key container of a device: one signing and one encryption key pair of one type ("RSA" or
 * "SM2") with their certificates.
 */
public interface Container {

	/** Told the outcome of a login that a container started. */
	interface LoginResultListener {
		void onLoginResult(boolean success, Exception e);
	}

	Device getDevice();

	String getType();

	/**
	 * true selects the signing pair's certificate, false the encryption pair's; the flag has the
	 * same meaning in setCert and getPubKey.
	 */
	Cert getCert(boolean sign) throws NoCertExistException;

	String[] supportSignAlgs();

	Signer createSigner(String signAlg) throws SignException, LoginException, InterruptedException,
			DeviceException, NoCertExistException, CertException;

	Signer createSigner(String signAlg, Context context) throws SignException, LoginException,
			DeviceException, InterruptedException, NoCertExistException, CertException;

	/**
	 * Unlike the other two forms, this one declares ConnectionException rather than
	 * DeviceException.
	 */
	Signer createSigner(String signAlg, LoginResultListener listener) throws SignException, LoginException,
			ConnectionException, InterruptedException, NoCertExistException;

	/**
	 * encrypt false gives a decrypter on the private key; Pkcs7.unenvelop uses that form to
	 * recover a content key.
	 */
	AsymCrypter createAsymCrypter(boolean encrypt) throws AsymCryptException, LoginException,
			DeviceException, NoCertExistException, InterruptedException, CertException;

	AsymCrypter createAsymCrypter(boolean encrypt, Context context) throws AsymCryptException,
			LoginException, DeviceException, NoCertExistException, InterruptedException, CertException;

	AsymCrypter createAsymCrypter(boolean encrypt, LoginResultListener listener) throws AsymCryptException,
			LoginException, ConnectionException, InterruptedException, NoCertExistException;

	void setCert(boolean sign, Cert cert) throws ImportCertException, LoginException, DeviceException,
			NoCertExistException, InterruptedException, CertException;

	void generateKeyPair(int keyLen) throws GenKeyPairException, LoginException, DeviceException,
			NoCertExistException, InterruptedException, CertException;

	void importKeyPair(byte[] pkcs8KeyPair, byte[] appendData) throws ImportKeyPairException, LoginException;

	/**
	 * The key pair arrives encrypted under a symmetric key of symAlg, and that key arrives wrapped
	 * itself, which is why both asymmetric and symmetric crypt failures can occur.
	 */
	void importWappedKeyPair(String symAlg, byte[] wrappedSymKey, byte[] encKeyPair, byte[] appendData)
			throws ImportKeyPairException, AsymCryptException, SymCryptException, LoginException,
			DeviceException, NoCertExistException, InterruptedException, CertException;

	/** The public key (SubjectPublicKeyInfo DER) of the signing or encryption pair. */
	byte[] getPubKey(boolean sign) throws ContainerException;
}
