package com.tellafen.crypto.imp.file;

import com.tellafen.crypto.AsymCrypter;
import com.tellafen.crypto.Signer;
import com.tellafen.crypto.SymCrypter;
import com.tellafen.crypto.exception.AsymCryptException;
import com.tellafen.crypto.exception.KeyException;
import com.tellafen.crypto.exception.SignException;
import com.tellafen.crypto.exception.SymCryptException;
import com.tellafen.ext3.crypto.sm2.SM2;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org3.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org3.bouncycastle.asn1.sec.ECPrivateKey;
import org3.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org3.bouncycastle.util.encoders.Base64;

/** The software keys of the file device: SM2 and RSA signing and encryption, SM4 and JCA ciphers. */
public class SoftCrypto {
	/**
	 * Any algorithm name other than RSA counts as SM2 in typeOf, for example "EC".
	 */
	public static final String SM2 = "SM2";
	public static final String RSA = "RSA";
	public static final String SM3_WITH_SM2 = "SM3WithSM2";

	/** Registers "BC2" and "BC3" when they are not. */
	public static void init() {
		// Each provider is added only when its name is missing, so init can run any number of
		// times. BC2 builds SM2 keys and BC3 runs SM4.
		if (Security.getProvider("BC2") == null)
			Security.addProvider(new org2.bouncycastle.jce.provider.BouncyCastleProvider());
		if (Security.getProvider("BC3") == null)
			Security.addProvider(new org3.bouncycastle.jce.provider.BouncyCastleProvider());
	}

	/** The key type ("SM2" or "RSA") of a JCA private key. */
	public static String typeOf(PrivateKey key) {
		return key.getAlgorithm().equalsIgnoreCase(RSA) ? RSA : SM2;
	}

	/** An SM2 private key that "BC2" can keep in a BKS key store (explicit curve parameters). */
	public static PrivateKey sm2PrivateKey(BigInteger d) throws KeyException {
		// "BC2" must be registered before KeyFactory.getInstance names it.
		init();
		try {
			// Uses explicit curve parameters (SPEC), not a named curve.
			return KeyFactory.getInstance("EC", "BC2").generatePrivate(new ECPrivateKeySpec(d, com.tellafen.ext3.crypto.sm2.SM2.SPEC));
		} catch (Exception e) {
			throw new KeyException(e);
		}
	}

	/** A private key from PKCS#8 PrivateKeyInfo DER (RSA, or EC taken as SM2). */
	public static PrivateKey privateKey(byte[] pkcs8) throws KeyException {
		try {
			PrivateKeyInfo info = PrivateKeyInfo.getInstance(pkcs8);
			// Only the id-ecPublicKey algorithm is checked and the curve parameters are not read,
			// so every EC key is taken as SM2.
			if (info.getPrivateKeyAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
				return sm2PrivateKey(ECPrivateKey.getInstance(info.parsePrivateKey()).getKey());
			}
			// Anything that is not EC goes to the RSA KeyFactory, so any other key type ends as a
			// KeyException.
			return KeyFactory.getInstance(RSA).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
		} catch (KeyException e) {
			// Rethrown as it is, so the KeyException from sm2PrivateKey is not wrapped a second
			// time.
			throw e;
		} catch (Exception e) {
			throw new KeyException(e);
		}
	}

	/** The SubjectPublicKeyInfo DER of the public half of a private key. */
	public static byte[] publicKeyInfo(PrivateKey key) throws KeyException {
		try {
			// Only CRT keys carry the public exponent. Any other private key takes the SM2 path
			// and must be an EC key.
			if (key instanceof RSAPrivateCrtKey) {
				RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;
				return KeyFactory.getInstance(RSA).generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent())).getEncoded();
			}
			return com.tellafen.ext3.crypto.sm2.SM2.encodePublicKey(com.tellafen.ext3.crypto.sm2.SM2.publicKey(com.tellafen.ext3.crypto.sm2.SM2.privateValue(key)));
		} catch (Exception e) {
			throw new KeyException(e);
		}
	}

	/**
	 * The JCA name of a signing algorithm for a key type: "" means SM3WithSM2 for SM2 and SHA1WithRSA
	 * for RSA; names such as X509Certificate.getSigAlgName() gives are accepted.
	 */
	public static String signAlg(String alg, String type) throws SignException {
		// Upper-cased once so the checks ignore case. A null name counts as "".
		String a = alg == null ? "" : alg.toUpperCase(Locale.ROOT);
		if (type.equals(SM2)) {
			// The dotted form is the SM3WithSM2 OID of SMObjectIdentifiers.
			if (a.length() == 0 || a.equals("SM3WITHSM2") || a.equals("1.2.156.10197.1.501"))
				return SM3_WITH_SM2;
		} else if (a.length() == 0) {
			return "SHA1withRSA";
		} else if (a.endsWith("WITHRSA") || a.endsWith("WITHRSAENCRYPTION")) {
			// The digest part loses its hyphens: "SHA256WITHRSAENCRYPTION" gives "SHA256withRSA"
			// and "SHA-1WITHRSA" gives "SHA1withRSA".
			return a.substring(0, a.indexOf("WITH")).replace("-", "") + "withRSA";
		}
		// Reached for an SM2 key with any other name, and for an RSA key whose name does not end
		// in WITHRSA or WITHRSAENCRYPTION.
		throw new SignException("签名算法" + alg + "不适用于" + type + "密钥");
	}

	public static Signer signer(final PrivateKey key, String alg) throws SignException {
		final String type = typeOf(key);
		// Resolved here, so a bad name fails when the signer is made rather than on the first
		// sign.
		final String jca = signAlg(alg, type);
		return new Signer() {
			@Override
			public byte[] sign(byte[] data) throws SignException {
				try {
					// SM2 signs through SM2.sign, always SM3 over Z with the default id, so jca
					// only validated the name.
					if (type.equals(SM2))
						return com.tellafen.ext3.crypto.sm2.SM2.sign(com.tellafen.ext3.crypto.sm2.SM2.privateValue(key), data);
					Signature s = Signature.getInstance(jca);
					s.initSign(key);
					s.update(data);
					return s.sign();
				} catch (Exception e) {
					throw new SignException(e);
				}
			}

			@Override
			public String signB64(byte[] data) throws SignException {
				return Base64.toBase64String(sign(data));
			}
		};
	}

	/** Verifies a signature made by {@link #signer} against a SubjectPublicKeyInfo. */
	public static boolean verify(byte[] publicKeyInfo, String alg, byte[] data, byte[] signature) throws SignException {
		try {
			if (isSM2(publicKeyInfo)) {
				// Only checks the name, because SM2 verification always uses SM3WithSM2.
				signAlg(alg, SM2);
				return com.tellafen.ext3.crypto.sm2.SM2.verify(com.tellafen.ext3.crypto.sm2.SM2.publicPoint(publicKeyInfo), data, signature);
			}
			Signature s = Signature.getInstance(signAlg(alg, RSA));
			s.initVerify(rsaPublicKey(publicKeyInfo));
			s.update(data);
			return s.verify(signature);
		} catch (SignException e) {
			throw e;
		} catch (Exception e) {
			throw new SignException(e);
		}
	}

	static boolean isSM2(byte[] publicKeyInfo) {
		// Malformed DER throws an unchecked exception, which the callers catch and wrap.
		return org3.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(publicKeyInfo).getAlgorithm().getAlgorithm()
				.equals(X9ObjectIdentifiers.id_ecPublicKey);
	}

	private static PublicKey rsaPublicKey(byte[] publicKeyInfo) throws Exception {
		return KeyFactory.getInstance(RSA).generatePublic(new X509EncodedKeySpec(publicKeyInfo));
	}

	/** Encrypts to a public key: SM2 (C1C3C2) or RSA PKCS#1 v1.5. */
	public static AsymCrypter publicKeyEncrypter(final byte[] publicKeyInfo) {
		return new AsymCrypter() {
			@Override
			public byte[] crypt(byte[] data) throws AsymCryptException {
				try {
					// The key kind is read from the DER on every call. RSA PKCS#1 v1.5 takes at
					// most the modulus length less 11 bytes, so 245 bytes for a 2048-bit key.
					if (isSM2(publicKeyInfo))
						return com.tellafen.ext3.crypto.sm2.SM2.encrypt(com.tellafen.ext3.crypto.sm2.SM2.publicPoint(publicKeyInfo), data);
					Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					c.init(Cipher.ENCRYPT_MODE, rsaPublicKey(publicKeyInfo));
					return c.doFinal(data);
				} catch (Exception e) {
					throw new AsymCryptException(e);
				}
			}
		};
	}

	/** Decrypts with a private key what {@link #publicKeyEncrypter} made. */
	public static AsymCrypter privateKeyDecrypter(final PrivateKey key) {
		return new AsymCrypter() {
			@Override
			public byte[] crypt(byte[] data) throws AsymCryptException {
				try {
					if (typeOf(key).equals(SM2))
						return com.tellafen.ext3.crypto.sm2.SM2.decrypt(com.tellafen.ext3.crypto.sm2.SM2.privateValue(key), data);
					Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					c.init(Cipher.DECRYPT_MODE, key);
					return c.doFinal(data);
				} catch (Exception e) {
					throw new AsymCryptException(e);
				}
			}
		};
	}

	/** The key length in bytes of a symmetric algorithm ("SM4", "DESede/CBC/PKCS5Padding", "AES", ...). */
	public static int keyLength(String alg) {
		// "DESede/CBC/PKCS5Padding" gives 24 and "DES" gives 8. SM4, AES and any other name give
		// 16.
		String base = baseAlg(alg).toUpperCase(Locale.ROOT);
		if (base.equals("DESEDE"))
			return 24;
		if (base.equals("DES"))
			return 8;
		return 16;
	}

	static String baseAlg(String alg) {
		// "AES/CBC/PKCS5Padding" gives "AES". A name without a slash is its own base.
		int slash = alg.indexOf('/');
		return slash < 0 ? alg : alg.substring(0, slash);
	}

	/**
	 * A symmetric crypter. "SM4" is SM4-CBC with PKCS#7 padding of "BC3"; other names are JCA
	 * transformations. A CBC cipher without an IV gets a zero IV.
	 */
	public static SymCrypter symCrypter(String alg, boolean encrypt, byte[] key, byte[] iv) throws SymCryptException {
		final Cipher cipher;
		// "BC3" must be registered before Cipher.getInstance names it.
		init();
		try {
			String base = baseAlg(alg);
			boolean sm4 = base.equalsIgnoreCase("SM4");
			cipher = sm4 ? Cipher.getInstance("SM4", "BC3") : Cipher.getInstance(alg);
			int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			// Key length is not checked here; cipher.init rejects a wrong one.
			SecretKeySpec k = new SecretKeySpec(key, sm4 ? "SM4" : base);
			// The zero IV is one block long: 16 bytes for SM4 and AES, 8 for DES. Only SM4 or
			// "/CBC/" gets one. An IV passed to ECB makes init fail.
			if (iv == null && (sm4 || alg.toUpperCase(Locale.ROOT).contains("/CBC/")))
				iv = new byte[cipher.getBlockSize()];
			if (iv != null)
				cipher.init(mode, k, new IvParameterSpec(iv));
			else
				cipher.init(mode, k);
		} catch (Exception e) {
			throw new SymCryptException(e);
		}
		// There is one cipher per crypter, initialised once. doFinal resets it to the same key and
		// IV, so it can be reused but not shared between threads.
		return new SymCrypter() {
			@Override
			public byte[] symCrypt(byte[] data) throws SymCryptException {
				try {
					return cipher.doFinal(data);
				} catch (Exception e) {
					throw new SymCryptException(e);
				}
			}

			@Override
			public byte[] update(byte[] data, int off, int len) throws SymCryptException {
				byte[] out = cipher.update(data, off, len);
				// Cipher.update can return null while a block is incomplete, so callers get an
				// empty array instead.
				return out == null ? new byte[0] : out;
			}

			@Override
			public byte[] doFinal() throws SymCryptException {
				try {
					return cipher.doFinal();
				} catch (Exception e) {
					throw new SymCryptException(e);
				}
			}
		};
	}
}
