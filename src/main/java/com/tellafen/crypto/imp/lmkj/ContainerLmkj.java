/*
 * Represents one named key container on a device reached through the SOF_AppLib plugin. It holds
 * the container's key type, its key lengths, and the certificates and public keys for a signing
 * key and an encryption key. The create methods open the device from getDevice and log in when
 * needed before they build a signer or crypter bound to this container and its type. Key
 * generation, key-pair import and certificate import also log in, fetch the application handle
 * from the DeviceLmkj and pass the container name to the plugin. Static helpers turn the device's
 * raw RSA and SM2 public key layouts into JCA PublicKey objects.
 */
package com.tellafen.crypto.imp.lmkj;

import android.content.Context;

import com.tellafen.crypto.AsymCrypter;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Signer;
import com.tellafen.crypto.exception.AsymCryptException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.ConnectionException;
import com.tellafen.crypto.exception.ContainerException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.DeviceOpenException;
import com.tellafen.crypto.exception.GenKeyPairException;
import com.tellafen.crypto.exception.ImportCertException;
import com.tellafen.crypto.exception.ImportKeyPairException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.NoCertExistException;
import com.tellafen.crypto.exception.SignException;
import com.tellafen.crypto.exception.SymCryptException;
import com.tellafen.crypto.imp.CertImp;
import com.tellafen.crypto.imp.ContainerBase;
import com.tellafen.ext.asn1.SMNamedCurves;
import com.tellafen.ext.asn1.SMObjectIdentifiers;
import com.longmai.security.plugin.SOF_AppLib;
import com.longmai.security.plugin.SOF_DeviceLib;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import org2.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org2.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org2.bouncycastle.asn1.x9.X9ECParameters;
import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.jce.spec.ECParameterSpec;
import org2.bouncycastle.jce.spec.ECPublicKeySpec;
import org2.bouncycastle.math.ec.ECPoint;
import org2.bouncycastle.util.BigIntegers;

public class ContainerLmkj extends ContainerBase {
	static {
		// Registers the Bouncy Castle provider once, when the class loads, so that
		// byte2publickeyForECC can request the EC KeyFactory by that provider's name.
		Security.addProvider(new BouncyCastleProvider());
	}
	private String containerName;
	private int signKeyLen;
	private int cryptKeyLen;
	/**
	 * Key algorithm of the container; later code compares it with "RSA" and "SM2" to choose
	 * signing algorithms, generation constants and the import path.
	 */
	private String type;
	private X509Certificate signX509Cert;
	private PublicKey signPubKey;
	/**
	 * Wrapper built by setSignX509Cert; while it is null, getCert(true) throws
	 * NoCertExistException.
	 */
	private Cert signCert;
	private X509Certificate cryptX509Cert;
	private PublicKey cryptPubKey;
	private Cert cryptCert;
	/**
	 * Raw SM2 public key bytes from the device; getPubKey returns these only when no RSA PublicKey
	 * is set for the same role.
	 */
	private byte[] sm2SignPubKey = null;
	private byte[] sm2CryptPubKey = null;

	public ContainerLmkj(DeviceLmkj device, String type, String name) {
		super(device);
		this.type = type;
		this.containerName = name;
	}

	public X509Certificate getSignX509Cert() {
		return signX509Cert;
	}

	/**
	 * Stores the certificate and wraps it in a CertImp for getCert; any exception while wrapping
	 * is caught, and signCert keeps its previous value.
	 */
	public void setSignX509Cert(X509Certificate signX509Cert) {
		this.signX509Cert = signX509Cert;

		try {
			this.signCert = new CertImp(this, this.signX509Cert);

		} catch (Exception e) {
		}
	}

	public X509Certificate getCryptX509Cert() {
		return cryptX509Cert;
	}

	public void setCryptX509Cert(X509Certificate cryptX509Cert) {
		this.cryptX509Cert = cryptX509Cert;

		try {
			this.cryptCert = new CertImp(this, this.cryptX509Cert);

		} catch (Exception e) {
		}
	}

	public PublicKey getRSASignPubKey() {
		return this.signPubKey;
	}

	public void setRSASignPubKey(PublicKey publicKey) {
		this.signPubKey = publicKey;
	}

	public PublicKey getRSACryptPubKey() {
		return this.cryptPubKey;
	}

	public void setRSACryptPubKey(PublicKey publicKey) {
		this.cryptPubKey = publicKey;
	}

	public void setSM2SignPubKey(byte[] pubkey) {
		// Keeps its own copy, so later changes to the caller's array do not alter the stored key.
		this.sm2SignPubKey = new byte[pubkey.length];
		System.arraycopy(pubkey, 0, this.sm2SignPubKey, 0, pubkey.length);
	}

	public void setSM2CryptPubKey(byte[] pubkey) {
		this.sm2CryptPubKey = pubkey;
	}

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	/**
	 * true selects the signing key length and false the encryption key length; both stay 0 until
	 * setKeyLen sets them.
	 */
	public int getKeyLen(boolean sign) {
		return (sign ? signKeyLen : cryptKeyLen);
	}

	public void setKeyLen(boolean sign, int keyLen) {
		if (sign)
			signKeyLen = keyLen;
		else
			cryptKeyLen = keyLen;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public Cert getCert(boolean sign) throws NoCertExistException {
		if (sign) {
			if (signCert == null) {
				throw new NoCertExistException();
			}
			return signCert;
		} else {
			if (cryptCert == null) {
				throw new NoCertExistException();
			}
			return cryptCert;

		}
	}

	/**
	 * Returns one algorithm name that matches the container type, or an empty array when neither
	 * branch matches.
	 */
	public String[] supportSignAlgs() {
		if (type == "SM2") {
			return new String[] { "SM3WithSM2" };
		} else if (type == "RSA") {
			return new String[] { "SHA1WithRSA" };
		}
		return new String[] {};

	}

	/**
	 * Opens the device if it is closed, logs in if needed, then builds a SignerLmkj. An open
	 * failure is wrapped in SignException, a login failure is rethrown unchanged, and any
	 * exception from the signer constructor becomes a SignException.
	 */
	public Signer createSigner(String signAlg) throws SignException, LoginException,
			NoCertExistException, DeviceException, CertException {
		try {
			if (!getDevice().isOpened())
				getDevice().open();
		} catch (DeviceOpenException e) {
			e.printStackTrace();
			throw new SignException(e);
		}
		if (!getDevice().isLogined())
			try {
				getDevice().login();
			} catch (LoginException e) {
				throw e;
			}
		try {
			return new SignerLmkj(this, signAlg, type);
		} catch (Exception ex) {
			throw new SignException(ex);
		}
	}

	/**
	 * Follows the same open, login and construct steps as createSigner(String), and its login call
	 * takes no arguments.
	 */
	public Signer createSigner(final String str_SignAlg, final Context context)
			throws SignException, LoginException, DeviceException, InterruptedException,
			NoCertExistException, CertException {
		try {
			if (!getDevice().isOpened())
				getDevice().open();
		} catch (DeviceOpenException e) {
			e.printStackTrace();
			throw new SignException(e);
		}
		if (!getDevice().isLogined())
			try {
				getDevice().login();
			} catch (LoginException e) {
				throw e;
			}
		try {
			return new SignerLmkj(this, str_SignAlg, type);
		} catch (Exception ex) {
			throw new SignException(ex);
		}
	}

	/**
	 * Any exception while opening becomes a ConnectionException, and login failures propagate
	 * directly. bSignature and the container type are passed through to AsymCrypterLmkj.
	 */
	public AsymCrypter createAsymCrypter(boolean bSignature) throws AsymCryptException,
			DeviceException, LoginException, NoCertExistException, CertException {
		try {
			if (!getDevice().isOpened())
				getDevice().open();
		} catch (Exception e) {
			throw new ConnectionException(e);
		}
		if (!getDevice().isLogined())
			getDevice().login();
		try {
			return new AsymCrypterLmkj(this, bSignature, this.type);
		} catch (Exception ex) {
			throw new AsymCryptException(ex);
		}
	}

	/**
	 * Differs from the overload above only in that it logs in with the given context.
	 */
	public AsymCrypter createAsymCrypter(boolean bSignature, final Context context)
			throws AsymCryptException, LoginException, DeviceException, InterruptedException,
			NoCertExistException, CertException {
		try {
			if (!getDevice().isOpened())
				getDevice().open();
		} catch (Exception e) {
			throw new ConnectionException(e);
		}

		if (!getDevice().isLogined())
			getDevice().login(context);
		try {
			return new AsymCrypterLmkj(this, bSignature, this.type);
		} catch (Exception ex) {
			throw new AsymCryptException(ex);
		}
	}

	/**
	 * Imports the certificate's DER encoding into this container, with flag 1 for the signing slot
	 * and 0 for the encryption slot. A ConnectionException during login becomes a LoginException,
	 * and a nonzero plugin result throws ImportCertException.
	 */
	public void setCert(final boolean bSignature, final Cert cert) throws ImportCertException,
			LoginException {
		DeviceLmkj ekey = (DeviceLmkj) getDevice();
		if (!ekey.isLogined()) {
			try {
				ekey.login();
			} catch (ConnectionException e) {
				throw new LoginException();
			}
		}
		SOF_AppLib app = null;
		try {
			app = ekey.GetApp();
		} catch (DeviceException e) {
			throw new ImportCertException(e);
		}
		byte[] lpCertBlob = null;
		try {
			lpCertBlob = cert.getX509Certificate().getEncoded();
		} catch (CertificateEncodingException e) {
			throw new ImportCertException(e);
		}
		int lnCertBlobLen = lpCertBlob.length;
		int result = app.SOF_ImportCertificate(containerName, bSignature ? 1 : 0, lpCertBlob,
				lnCertBlobLen);
		if (result != 0) {
			result = SOF_DeviceLib.SOF_GetLastError();
			throw new ImportCertException();
		}

	}

	/**
	 * Wrapped key-pair import is rejected every time with ImportKeyPairException.
	 */
	@Override
	public void importWappedKeyPair(String symAlg, byte[] pKS8KeyPairWrappedBySymKey,
			byte[] encryptedSymKey, byte[] symEncSpec) throws ImportKeyPairException,
			AsymCryptException, SymCryptException, LoginException {
		throw new ImportKeyPairException();
	}

	/**
	 * 产生签名密钥对
	 * 
	 * @param keyLen
	 *            密钥长度
	 * @throws GenKeyPairException
	 */
	public void generateKeyPair(int keyLen) throws GenKeyPairException, LoginException {
		DeviceLmkj ekey = (DeviceLmkj) getDevice();
		// Logs in first when not logged in; a failed login is thrown, nothing is generated.
		if (!ekey.isLogined())
			ekey.login();

		SOF_AppLib app = null;
		try {
			app = ekey.GetApp();
		} catch (DeviceException e) {
			throw new GenKeyPairException(e);
		}

		// The device writes the public key into this keyLen-byte buffer, and lpPubKeyLen[0] passes
		// that capacity. For RSA, byte2publickey then reads bytes 0 to 267, so keyLen must be at
		// least 268.
		byte[] pPubKeyBuffer = new byte[keyLen];
		int[] lpPubKeyLen = new int[2];
		lpPubKeyLen[0] = keyLen;
		// The two branches differ only in the algorithm constant passed to the plugin and in how
		// the returned buffer is kept. Either way, the result becomes the signing public key.
		if (getType().equals("RSA")) {
			int nRes = app.SOF_GenKeyPair(containerName, 1, 65536, keyLen, pPubKeyBuffer,
					lpPubKeyLen);
			if (nRes != 0)
				throw new GenKeyPairException();
			// Parses the device's RSA blob into a JCA key; if parsing fails, the signing public
			// key is set to null.
			setRSASignPubKey(byte2publickey(pPubKeyBuffer));
		} else {
			int nRes = app.SOF_GenKeyPair(containerName, 1, 131328, keyLen, pPubKeyBuffer,
					lpPubKeyLen);
			if (nRes != 0)
				throw new GenKeyPairException();
			// Stores the whole keyLen-byte buffer as the SM2 signing key.
			setSM2SignPubKey(pPubKeyBuffer);
		}

	}

	@Override
	public void importKeyPair(byte[] pUncryptedPKS8KeyPair, byte[] symKey)
			throws ImportKeyPairException, LoginException {

		// Logs in first when not logged in; a failed login is thrown, nothing is imported.
		DeviceLmkj ekey = (DeviceLmkj) getDevice();
		if (!ekey.isLogined())
			ekey.login();
		SOF_AppLib app = null;
		try {
			app = ekey.GetApp();
		} catch (DeviceException e) {
			throw new ImportKeyPairException(e);
		}
		// RSA input is parsed as a PKCS#8 PrivateKeyInfo and laid out again in the device's
		// fixed-size blob. Other types pass the PKCS#8 bytes to the plugin unchanged.
		if (getType().equals("RSA")) {
			PrivateKeyInfo pki = PrivateKeyInfo.getInstance(pUncryptedPKS8KeyPair);
			RSAPrivateKeyStructure rsaKey = RSAPrivateKeyStructure.getInstance(pki
					.getPrivateKey());
			byte[] modules = BigIntegers.asUnsignedByteArray(rsaKey.getModulus());
			// The public exponent keeps BigInteger's two's-complement form. For example, e = 65537
			// gives the three bytes 01 00 01, which the check below places at offsets 265 to 267.
			byte[] pubExp = rsaKey.getPublicExponent().toByteArray();
			byte[] prvExp = BigIntegers.asUnsignedByteArray(rsaKey.getPrivateExponent());
			byte[] p = BigIntegers.asUnsignedByteArray(rsaKey.getPrime1());
			byte[] q = BigIntegers.asUnsignedByteArray(rsaKey.getPrime2());
			byte[] dmp1 = BigIntegers.asUnsignedByteArray(rsaKey.getExponent1());
			byte[] dmq1 = BigIntegers.asUnsignedByteArray(rsaKey.getExponent2());
			byte[] iqmp = BigIntegers.asUnsignedByteArray(rsaKey.getCoefficient());
			// public key blob followed by private key blob, values right-aligned in their fields
			byte[] keyBlobBuffer = new byte[1164];
			// Writes the header words little-endian through intToByte; a 2048-bit modulus gives
			// the length bytes 00 08 00 00.
			System.arraycopy(intToByte(0x00010000), 0, keyBlobBuffer, 0, 4);// Bittype
			System.arraycopy(intToByte(rsaKey.getModulus().bitLength()), 0, keyBlobBuffer, 4, 4);// bitlen
			// Each value, without BigInteger's sign byte, ends at the end of its field (modulus
			// 8..263, private exponent 268..523, the five CRT values 128 bytes each from 524).
			System.arraycopy(modules, 0, keyBlobBuffer, 264 - modules.length, modules.length);
			// An exponent shorter than four bytes is right-aligned in the four-byte field at 264
			// to 267; a longer one contributes only its first four bytes.
			if (pubExp.length < 4) {
				System.arraycopy(pubExp, 0, keyBlobBuffer, 268 - pubExp.length, pubExp.length);
			} else {
				System.arraycopy(pubExp, 0, keyBlobBuffer, 264, 4);
			}
			// For a 2048-bit key, the 256-byte private exponent starts at 268 and each 128-byte
			// CRT value fills its field, so p occupies 524 to 651 and iqmp 1036 to 1163. A value
			// longer than its field gives a negative start, and arraycopy then throws, so the
			// layout fits keys of up to 2048 bits.
			System.arraycopy(prvExp, 0, keyBlobBuffer, 524 - prvExp.length, prvExp.length);
			System.arraycopy(p, 0, keyBlobBuffer, 652 - p.length, p.length);
			System.arraycopy(q, 0, keyBlobBuffer, 780 - q.length, q.length);
			System.arraycopy(dmp1, 0, keyBlobBuffer, 908 - dmp1.length, dmp1.length);
			System.arraycopy(dmq1, 0, keyBlobBuffer, 1036 - dmq1.length, dmq1.length);
			System.arraycopy(iqmp, 0, keyBlobBuffer, 1164 - iqmp.length, iqmp.length);
			// A nonzero result reads the plugin's last error and throws ImportKeyPairException.
			int nRes = app.SOF_ImportExtRSAKeyPair(containerName, 0, keyBlobBuffer,
					keyBlobBuffer.length);
			if (nRes != 0) {
				nRes = SOF_DeviceLib.SOF_GetLastError();
				throw new ImportKeyPairException();
			}

		} else {

			// Sends the PKCS#8 bytes to the device as they are, with their full length.
			int nRes = app.SOF_ImportECCKeyPair(containerName, pUncryptedPKS8KeyPair,
					pUncryptedPKS8KeyPair.length);
			if (nRes != 0) {
				nRes = SOF_DeviceLib.SOF_GetLastError();

				throw new ImportKeyPairException();
			}
		}
	}

	/**
	 * 根据标识获取公钥
	 * 
	 * @param bSignature
	 *            true为签名公钥，false为加密公钥
	 * @return 公钥内容
	 */
	public byte[] getPubKey(boolean bSignature) throws ContainerException {
		// Prefers the encoding of the JCA key when one is set, and otherwise returns the stored
		// SM2 array itself. It throws ContainerException, with a detail message, when neither key
		// exists for the requested role.
		if (bSignature) {
			if (signPubKey != null)
				return signPubKey.getEncoded();
			if (sm2SignPubKey != null) {
				return sm2SignPubKey;
			} else {
				ContainerException ex = new ContainerException();
				ex.setDetailMessage("公钥不存在");
				throw ex;
			}
		} else {
			if (cryptPubKey != null)
				return cryptPubKey.getEncoded();
			if (sm2CryptPubKey != null) {
				return sm2CryptPubKey;
			} else {
				ContainerException ex = new ContainerException();
				ex.setDetailMessage("公钥不存在");
				throw ex;
			}
		}
	}

	/**
	 * Packs the int little-endian, lowest byte first, so 0x12345678 becomes 78 56 34 12.
	 */
	public byte[] intToByte(int a) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (a & 0xFF);
		bytes[1] = (byte) ((a & 0xFF00) >> 8);
		bytes[2] = (byte) ((a & 0xFF0000) >> 16);
		bytes[3] = (byte) ((a & 0xFF000000) >> 24);
		return bytes;
	}

	/**
	 * Combines four bytes little-endian, the reverse of intToByte; for example, 00 08 00 00 gives
	 * 2048.
	 */
	public static int byteToInt(byte[] bytes) {
		int num = bytes[0] + (bytes[1] << 8) + (bytes[2] << 16) + (bytes[3] << 24);
		return num;
	}

	/**
	 * Expects the device's RSA public blob: a type word at 0, a bit length at 4, a 256-byte
	 * big-endian modulus at 8 and a 4-byte exponent at 264, so the input needs at least 268 bytes.
	 * The modulus is read as unsigned and the exponent as two's complement, so 00 01 00 01 gives
	 * 65537. An algorithm or key-spec failure prints its stack trace and returns null.
	 */
	public static PublicKey byte2publickey(byte[] pubkeybyte) {
		KeyFactory kf = null;
		byte[] bittype = new byte[4];
		System.arraycopy(pubkeybyte, 0, bittype, 0, 4);
		int bittype1 = byteToInt(bittype);
		byte[] bitlen = new byte[4];
		System.arraycopy(pubkeybyte, 4, bitlen, 0, 4);
		int bitlen1 = byteToInt(bitlen);
		byte[] modulus = new byte[256];
		byte[] exponent = new byte[4];
		System.arraycopy(pubkeybyte, 8, modulus, 0, 256);
		System.arraycopy(pubkeybyte, 264, exponent, 0, 4);
		BigInteger bigIntegerModulus = new BigInteger(1, modulus);
		BigInteger publicExponent = new BigInteger(exponent);
		RSAPublicKeySpec spec = new RSAPublicKeySpec(bigIntegerModulus, publicExponent);
		try {
			kf = KeyFactory.getInstance("RSA");
			PublicKey publicKey = kf.generatePublic(spec);

			return publicKey;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Reads an SM2 public key laid out as a four-byte word followed by 64-byte X and Y fields at
	 * offsets 4 and 68, so the input needs at least 132 bytes. The coordinates become a point on
	 * the curve from SMNamedCurves, which is wrapped with the curve's generator and order. The
	 * Bouncy Castle EC KeyFactory then builds the key, and any lookup or spec failure prints its
	 * stack trace and returns null.
	 */
	public static PublicKey byte2publickeyForECC(byte[] pubKey) {
		KeyFactory kf = null;
		int bitlen1 = byteToInt(pubKey);
		byte[] xCoordinate = new byte[64];
		byte[] yCoordinate = new byte[64];

		System.arraycopy(pubKey, 4, xCoordinate, 0, 64);
		System.arraycopy(pubKey, 68, yCoordinate, 0, 64);

		BigInteger xBegin = new BigInteger(xCoordinate);
		BigInteger yBegin = new BigInteger(yCoordinate);
		X9ECParameters ecParameter = SMNamedCurves.GetByOid(SMObjectIdentifiers.SM2);
		ECPoint.Fp ecPoint = new ECPoint.Fp(ecParameter.getCurve(),
				ecParameter.getCurve().fromBigInteger(xBegin), ecParameter.getCurve()
						.fromBigInteger(yBegin));
		ECParameterSpec ecParameterSpec = new ECParameterSpec(ecParameter.getCurve(),
				ecParameter.getG(), ecParameter.getN());
		ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
		String str_provider = BouncyCastleProvider.PROVIDER_NAME;

		try {

			kf = KeyFactory.getInstance("EC", str_provider);
			PublicKey publicKey = kf.generatePublic(publicKeySpec);
			return publicKey;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This listener overload returns null without opening the device or building a crypter.
	 */
	@Override
	public AsymCrypter createAsymCrypter(boolean arg0, LoginResultListener arg1)
			throws AsymCryptException, LoginException, ConnectionException, InterruptedException,
			NoCertExistException {
		return null;
	}

	/**
	 * This listener overload also returns null; a usable signer comes only from the other
	 * createSigner overloads.
	 */
	@Override
	public Signer createSigner(String arg0, LoginResultListener arg1) throws SignException,
			LoginException, ConnectionException, InterruptedException, NoCertExistException {
		return null;
	}
}
