/*
 * Exposes one named container of a DeviceFile key store as signing and encryption slots, each
 * stored under an alias built from container name, key type and slot. A slot holds either a
 * private key with its certificate chain or, after generateKeyPair or importKeyPair, a pending
 * secret entry that setCert later replaces with the certified entry. Signers and crypters are
 * built by SoftCrypto from keys read out of the device, which logs in first when needed, and every
 * key-store change is followed by device.save().
 */
package com.tellafen.crypto.imp.file;

import android.content.Context;

import com.tellafen.crypto.AsymCrypter;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.SKey;
import com.tellafen.crypto.Signer;
import com.tellafen.crypto.exception.AsymCryptException;
import com.tellafen.crypto.exception.ContainerException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.GenKeyPairException;
import com.tellafen.crypto.exception.ImportCertException;
import com.tellafen.crypto.exception.ImportKeyPairException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.NoCertExistException;
import com.tellafen.crypto.imp.CertImp;
import com.tellafen.crypto.imp.ContainerBase;
import com.tellafen.ext3.crypto.sm2.SM2;

import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;


/** A container of a file device: a signing and an encryption key pair of one type. */
public class ContainerFile extends ContainerBase {
	private final DeviceFile device;
	private final String name;
	private final String type;

	ContainerFile(DeviceFile device, String name, String type) {
		super(device);
		this.device = device;
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getType() {
		return type;
	}

	/**
	 * For container "c1" of type "SM2" the signing alias is "c1.SM2.sign" and the encryption alias
	 * "c1.SM2.enc".
	 */
	String alias(boolean sign) {
		return name + "." + type + "." + (sign ? DeviceFile.SIGN : DeviceFile.ENC);
	}

	boolean hasSlot(boolean sign) throws DeviceException {
		try {
			KeyStore ks = device.keyStore();
			// A slot counts as taken whether it holds a certified key or only a pending key pair,
			// so importEntry never overwrites either.
			return ks.containsAlias(alias(sign)) || ks.containsAlias(alias(sign) + DeviceFile.PENDING);
		} catch (DeviceException e) {
			throw e;
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}

	@Override
	public Cert getCert(boolean sign) throws NoCertExistException {
		Certificate[] chain;
		try {
			chain = device.keyStore().getCertificateChain(alias(sign));
		} catch (Exception e) {
			throw new NoCertExistException(e);
		}
		// A missing alias yields a null chain, reported as NoCertExistException.
		if (chain == null || chain.length == 0)
			throw new NoCertExistException();
		try {
			// read again with the default factory: the key store's BC2 certificate gives no SM2 public key
			return new CertImp(this, CertImp.toX509(chain[0].getEncoded()), sign);
		} catch (Exception e) {
			throw new NoCertExistException(e);
		}
	}

	@Override
	public String[] supportSignAlgs() {
		// SM2 containers offer only SM3withSM2; any other type is treated as RSA.
		if (type.equals(SoftCrypto.SM2))
			return new String[] { SoftCrypto.SM3_WITH_SM2 };
		return new String[] { "SHA1WithRSA", "SHA256WithRSA" };
	}

	/** The private key of a slot, with or without certificate; logs in first when needed. */
	private PrivateKey privateKey(boolean sign, Context context) throws DeviceException {
		// With a Context the login UI is shown in it; without one, device.login() uses the
		// provider's context.
		if (!device.isLogined()) {
			try {
				if (context != null)
					login(context);
				else
					login();
			} catch (InterruptedException e) {
				throw new LoginException(e);
			}
		}
		try {
			KeyStore ks = device.keyStore();
			// Each key entry is protected by the PIN, the same password as the key store itself.
			Key key = ks.getKey(alias(sign), device.pinChars());
			// No certified key under the base alias: try the pending entry, whose secret bytes are
			// turned back into a private key.
			if (key == null) {
				key = ks.getKey(alias(sign) + DeviceFile.PENDING, device.pinChars());
				if (key != null)
					return SoftCrypto.privateKey(key.getEncoded());
				throw new NoCertExistException("密钥不存在");
			}
			return (PrivateKey) key;
		} catch (DeviceException e) {
			throw e;
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}

	@Override
	public Signer createSigner(String signAlg) {
		return SoftCrypto.signer(privateKey(true, null), signAlg);
	}

	@Override
	public Signer createSigner(String signAlg, Context context) {
		return SoftCrypto.signer(privateKey(true, context), signAlg);
	}

	@Override
	public Signer createSigner(String signAlg, LoginResultListener listener) {
		// Remembered so the listener hears success only when this call itself caused a login, not
		// when the device was already logged in.
		boolean before = device.isLogined();
		try {
			Signer s = createSigner(signAlg);
			if (!before && listener != null)
				listener.onLoginResult(true, null);
			return s;
		} catch (LoginException e) {
			if (listener != null)
				listener.onLoginResult(false, e);
			throw e;
		}
	}

	@Override
	public AsymCrypter createAsymCrypter(boolean encrypt) {
		return createAsymCrypter(encrypt, (Context) null);
	}

	@Override
	public AsymCrypter createAsymCrypter(boolean encrypt, Context context) {
		if (encrypt)
			return SoftCrypto.publicKeyEncrypter(getPubKey(false));
		return SoftCrypto.privateKeyDecrypter(privateKey(false, context));
	}

	@Override
	public AsymCrypter createAsymCrypter(boolean encrypt, LoginResultListener listener) {
		boolean before = device.isLogined();
		try {
			AsymCrypter c = createAsymCrypter(encrypt);
			// Unlike the signer path this also checks the login state afterwards, because
			// encryption needs only the public key and may not log in at all.
			if (!before && listener != null && device.isLogined())
				listener.onLoginResult(true, null);
			return c;
		} catch (LoginException e) {
			if (listener != null)
				listener.onLoginResult(false, e);
			throw e;
		}
	}

	/** Installs the certificate of a slot; its public key must be that slot's key pair. */
	@Override
	public void setCert(boolean sign, Cert cert) {
		// Reading the private key first makes sure the slot holds a key and the device is logged
		// in before the certificate is compared.
		PrivateKey key = privateKey(sign, null);
		X509Certificate x509 = cert.getX509Certificate();
		// A Cert that is not a CertImp is wrapped in a CertImp without container so its public key
		// info bytes can be read the same way.
		byte[] certKey = ((CertImp) (cert instanceof CertImp ? cert : new CertImp(null, x509))).getPublicKeyInfo();
		if (!Arrays.equals(SoftCrypto.publicKeyInfo(key), certKey))
			throw new ImportCertException("证书与密钥不匹配");
		try {
			KeyStore ks = device.keyStore();
			// Writes the certified entry under the base alias before removing the pending one, so
			// the key is never absent from the store in between.
			ks.setKeyEntry(alias(sign), key, device.pinChars(), new Certificate[] { x509 });
			if (ks.containsAlias(alias(sign) + DeviceFile.PENDING))
				ks.deleteEntry(alias(sign) + DeviceFile.PENDING);
		} catch (Exception e) {
			throw new ImportCertException(e);
		}
		device.save();
	}

	private void putPending(boolean sign, PrivateKey key) throws DeviceException {
		try {
			// Stored as a secret entry with no chain, since a private key entry needs a
			// certificate the key pair does not have yet.
			device.keyStore().setKeyEntry(alias(sign) + DeviceFile.PENDING, DeviceFile.pendingEntry(key), device.pinChars(), null);
		} catch (Exception e) {
			throw new DeviceException(e);
		}
		device.save();
	}

	/** Generates the signing key pair (SM2, or RSA of keyLen bits); its certificate comes by setCert. */
	@Override
	public void generateKeyPair(int keyLen) {
		if (!device.isLogined())
			privateKeyLogin();
		PrivateKey key;
		try {
			// keyLen is used only for RSA; the generated key always goes to the signing slot as a
			// pending entry.
			if (type.equals(SoftCrypto.SM2)) {
				key = SoftCrypto.sm2PrivateKey(SM2.generatePrivateKey());
			} else {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(keyLen);
				key = g.generateKeyPair().getPrivate();
			}
		} catch (Exception e) {
			throw new GenKeyPairException(e);
		}
		putPending(true, key);
	}

	private void privateKeyLogin() {
		try {
			login();
		} catch (InterruptedException e) {
			throw new LoginException(e);
		}
	}

	/** Imports the encryption key pair from PKCS#8 PrivateKeyInfo DER. */
	@Override
	public void importKeyPair(byte[] pkcs8KeyPair, byte[] appendData) {
		if (!device.isLogined())
			privateKeyLogin();
		PrivateKey key;
		try {
			key = SoftCrypto.privateKey(pkcs8KeyPair);
		} catch (Exception e) {
			throw new ImportKeyPairException(e);
		}
		// The imported key must match the container type, so an RSA key offered to an SM2
		// container is refused.
		if (!SoftCrypto.typeOf(key).equals(type))
			throw new ImportKeyPairException("密钥类型与容器不符");
		// Imported keys always go to the encryption slot as pending entries.
		putPending(false, key);
	}

	/**
	 * Imports the encryption key pair encrypted under a symmetric key, which is itself encrypted to
	 * the signing key.
	 */
	@Override
	public void importWappedKeyPair(String symAlg, byte[] wrappedSymKey, byte[] encKeyPair, byte[] appendData) {
		// Needs the signing slot's private key; the unwrapped symmetric key is used only through
		// this local SKey, which is never put into the device's session keys.
		byte[] symKey = SoftCrypto.privateKeyDecrypter(privateKey(true, null)).crypt(wrappedSymKey);
		SKey k = new SKey("_tmp_importCert", symKey);
		byte[] keyPair = device.createSymCrypter(symAlg, false, k).symCrypt(encKeyPair);
		importKeyPair(keyPair, appendData);
	}

	@Override
	public byte[] getPubKey(boolean sign) {
		try {
			Certificate[] chain = device.keyStore().getCertificateChain(alias(sign));
			// Prefers the certificate's public key; without a chain it is derived from the private
			// key, which may require logging in.
			if (chain != null && chain.length > 0)
				return new CertImp(this, (X509Certificate) chain[0]).getPublicKeyInfo();
			return SoftCrypto.publicKeyInfo(privateKey(sign, null));
		} catch (ContainerException e) {
			throw e;
		} catch (Exception e) {
			ContainerException ce = new ContainerException(e);
			ce.setDetailMessage("公钥不存在");
			throw ce;
		}
	}
}
