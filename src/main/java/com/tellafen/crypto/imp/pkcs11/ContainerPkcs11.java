/*
 * Manages one key container on a PKCS#11 token through the session of its DevicePkcs11, with a
 * signing slot and an encryption slot, each holding a token certificate, a public key and a
 * private key. generateKeyPair fills the signing keys. importKeyPair fills the encryption keys.
 * The certificates are written with the same CKA_ID as their keys, so a private key can later be
 * found from its certificate's id. Signers and RSA crypters first log in if needed, then start an
 * operation on the shared device session and hand that session to SignerPkcs11 or
 * AsymCrypterPkcs11.
 */
package com.tellafen.crypto.imp.pkcs11;

import android.content.Context;

import com.tellafen.crypto.AsymCrypter;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.SKey;
import com.tellafen.crypto.Signer;
import com.tellafen.crypto.exception.AsymCryptException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.ConnectionException;
import com.tellafen.crypto.exception.ContainerException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.GenKeyPairException;
import com.tellafen.crypto.exception.ImportCertException;
import com.tellafen.crypto.exception.ImportKeyPairException;
import com.tellafen.crypto.exception.KeyException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.NoCertExistException;
import com.tellafen.crypto.exception.SignException;
import com.tellafen.crypto.exception.SymCryptException;
import com.tellafen.crypto.imp.CertImp;
import com.tellafen.crypto.imp.ContainerBase;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.ByteArrayAttribute;
import iaik.pkcs.pkcs11.objects.KeyPair;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.PublicKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;
import java.util.Enumeration;

import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERInteger;
import org2.bouncycastle.asn1.DEROctetString;
import org2.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org2.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class ContainerPkcs11 extends ContainerBase {
  /**
   * Supplies the 8-byte id for non-special devices. It is set at construction and reset by
   * generateKeyPair and importKeyPair. createCertOnToken reuses it, so a certificate created
   * afterwards gets the same CKA_ID as those keys.
   */
  private Date timestamp = new Date();
  /**
   * These usage codes become 4-byte little-endian CKA_ID values via intToByte, but only when the
   * provider config name matches the special device name checked throughout this class.
   */
  private static final int AT_KEYEXCHANGE = 1; // 交换密钥对
  private static final int AT_SIGNATURE = 2; // 签名密钥对
  /**
   * Only "RSA" lets generateKeyPair and importKeyPair do any work; the one-argument constructor
   * defaults to it.
   */
  private String type;

  public ContainerPkcs11(DevicePkcs11 dev) {
    super(dev);
    type = "RSA";
  }

  public ContainerPkcs11(DevicePkcs11 dev, String type) {
    super(dev);
    this.type = type;
  }

  // 用于签名的证书
  private Cert signCert;
  // 用于签名的证书
  private X509PublicKeyCertificate signX509Cert;
  // 用于加密的证书
  private Cert cryptCert;
  // 用于加密的证书
  private X509PublicKeyCertificate cryptX509Cert;
  /**
   * The private keys are cached lazily by getSignPriKey/getCryptPriKey, or set directly when a key
   * pair is generated or imported.
   */
  private PrivateKey signPriKey;
  private PrivateKey cryptPriKey;
  // 签名公钥
  private PublicKey signPubKey;
  // 加密公钥
  private PublicKey cryptPubKey;

  public X509PublicKeyCertificate getSignX509Cert() {
    return signX509Cert;
  }

  /**
   * Besides storing the token object, this parses its CKA_VALUE bytes into a CertImp for getCert.
   * If reading or parsing fails, the exception is dropped and signCert keeps its previous value.
   */
  public void setSignX509Cert(X509PublicKeyCertificate x509Cert) {
    this.signX509Cert = x509Cert;
    try {
      signCert = new CertImp(this,
          this.signX509Cert.getValue().getByteArrayValue());
    } catch (Exception e) {
    }
  }

  public X509PublicKeyCertificate getCryptX509Cert() {
    return cryptX509Cert;
  }

  /**
   * Same as setSignX509Cert but for the encryption slot: a failure while building the CertImp
   * leaves cryptCert unchanged.
   */
  public void setCryptX509Cert(X509PublicKeyCertificate x509Cert) {
    this.cryptX509Cert = x509Cert;
    try {
      cryptCert = new CertImp(this,
          this.cryptX509Cert.getValue().getByteArrayValue());
    } catch (Exception e) {
    }
  }

  public PublicKey getSignPubKey() {
    return signPubKey;
  }

  public void setSignPubKey(RSAPublicKey pubKey) {
    this.signPubKey = pubKey;
  }

  public PublicKey getCryptPubKey() {
    return cryptPubKey;
  }

  public void setCryptPubKey(RSAPublicKey pubKey) {
    this.cryptPubKey = pubKey;
  }

  /**
   * Prefers the signing certificate's subject, falls back to the encryption certificate's, and
   * returns an empty string when neither has been loaded.
   */
  public String getContainerSubjectName() {
    if (signCert != null) {
      return signCert.getSubject();
    } else if (cryptCert != null) {
      return cryptCert.getSubject();
    }
    return "";
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public Cert getCert(boolean isSign) {
    if (isSign) {
      if (signCert == null) {
        return null;
      }
      return signCert;
    } else {
      if (cryptCert == null) {
        return null;
      }
      return cryptCert;
    }
  }

  /**
   * The first call searches the token by the signing certificate's CKA_ID and caches the result. A
   * null result is not cached, so a later call searches again.
   */
  public PrivateKey getSignPriKey() throws DeviceException {
    if (signPriKey == null) {
      signPriKey = findPrivateKeyByCert(signX509Cert);
    }
    return signPriKey;
  }

  public PrivateKey getCryptPriKey() throws DeviceException {
    if (cryptPriKey == null) {
      cryptPriKey = findPrivateKeyByCert(cryptX509Cert);
    }
    return cryptPriKey;
  }

  /**
   * Finds the first RSA private key whose CKA_ID equals the certificate's id. It returns null when
   * the certificate has no id or nothing matches. The finally block closes the search even on
   * these early returns, because a session allows only one active find at a time.
   */
  private RSAPrivateKey findPrivateKeyByCert(X509PublicKeyCertificate x509Cert)
      throws DeviceException {
    Session session = ((DevicePkcs11) getDevice()).getSession();
    try {
      RSAPrivateKey template = new RSAPrivateKey();
      ByteArrayAttribute id = x509Cert.getId();
      if (id == null)
        return null;
      template.getId().setByteArrayValue(id.getByteArrayValue());
      session.findObjectsInit(template);
      Object[] objs = session.findObjects(128);// 寻找符合条件的对象，但是最多不超过128个
      if (objs == null || objs.length < 1)
        return null;
      // When several keys share the id, only the first one the token returns is used.
      RSAPrivateKey obj = (RSAPrivateKey) objs[0];
      return obj;
    } catch (TokenException e) {
      throw new DeviceException(e);
    } finally {
      try {
        session.findObjectsFinal();// 和session.findObjectsInit
                                   // 方法一起使用，标志寻找对象操作的结束
      } catch (TokenException e) {
        throw new DeviceException(e);
      }
    }
  }

  @Override
  public String[] supportSignAlgs() {
    // Matches the fixed SHA1_RSA_PKCS mechanism used by both createSigner overloads.
    return new String[] { "SHA1WithRSA" };
  }

  @Override
  public Signer createSigner(String sigAlg) throws SignException,
      LoginException, InterruptedException, DeviceException,
      NoCertExistException, CertException {
    // Logging in first lets getSignPriKey see private objects on the token.
    if (!getDevice().isLogined())
      login();
    try {
      Session session = ((DevicePkcs11) getDevice()).getSession();
      Mechanism mechanism = Mechanism.SHA1_RSA_PKCS;
      PrivateKey signRsaPrivKey = getSignPriKey();
      // signInit leaves the signing operation active on the shared device session. The returned
      // SignerPkcs11 works on that same session, so only one such operation can be in progress on
      // it at a time.
      session.signInit(mechanism, signRsaPrivKey);
      return new SignerPkcs11(session);
    } catch (Exception e) {
      throw new SignException(e);
    }
  }

  @Override
  public Signer createSigner(String sigAlg, Context context)
      throws SignException, LoginException, DeviceException,
      InterruptedException, NoCertExistException, CertException {
    if (!getDevice().isLogined())
      login(context);
    try {
      Session session = ((DevicePkcs11) getDevice()).getSession();
      Mechanism mechanism = Mechanism.SHA1_RSA_PKCS;
      PrivateKey signRsaPrivKey = getSignPriKey();
      session.signInit(mechanism, signRsaPrivKey);
      return new SignerPkcs11(session);
    } catch (Exception e) {
      throw new SignException(e);
    }
  }

  @Override
  public AsymCrypter createAsymCrypter(boolean encrypt)
      throws AsymCryptException, LoginException, DeviceException,
      NoCertExistException, InterruptedException, CertException {
    if (!getDevice().isLogined())
      login();
    try {
      Session session = ((DevicePkcs11) getDevice()).getSession();
      Mechanism mechanism = Mechanism.RSA_PKCS;
      // Encryption uses the encryption public key and decryption uses the encryption private key,
      // both with raw PKCS#1 v1.5 RSA. The session then carries an active encrypt or decrypt
      // operation for AsymCrypterPkcs11.
      if (encrypt) {
        PublicKey encryptKey = getCryptPubKey();
        session.encryptInit(mechanism, encryptKey);
      } else {
        PrivateKey encryptKey = getCryptPriKey();
        session.decryptInit(mechanism, encryptKey);
      }
      return new AsymCrypterPkcs11(session, encrypt);
    } catch (Exception e) {
      throw new AsymCryptException(e);
    }

  }

  @Override
  public AsymCrypter createAsymCrypter(boolean encrypt, Context context)
      throws AsymCryptException, LoginException, DeviceException,
      InterruptedException, NoCertExistException, CertException {
    if (!getDevice().isLogined())
      login(context);
    try {
      Session session = ((DevicePkcs11) getDevice()).getSession();
      Mechanism mechanism = Mechanism.RSA_PKCS;
      if (encrypt) {
        PublicKey encryptKey = getCryptPubKey();
        session.encryptInit(mechanism, encryptKey);
      } else {
        PrivateKey encryptKey = getCryptPriKey();
        session.decryptInit(mechanism, encryptKey);
      }
      return new AsymCrypterPkcs11(session, encrypt);
    } catch (Exception e) {
      throw new AsymCryptException(e);
    }

  }

  /**
   * Uses the certificate's extension value for the given OID when present. That value comes back
   * DER-wrapped as an OCTET STRING. Otherwise it returns the 20-byte SHA-1 digest of the encoded
   * public key.
   */
  private byte[] getCertId(Cert cert) throws NoSuchAlgorithmException {
    X509Certificate x509Cert = cert.getX509Certificate();
    byte[] id = x509Cert.getExtensionValue("1.2.5.29.14");
    if (id != null) {
      return id;
    } else {
      byte[] pub = x509Cert.getPublicKey().getEncoded();
      return MessageDigest.getInstance("SHA1").digest(pub);
    }
  }

  // 将证书分开保存
  private void createCertOnToken(boolean isSign, Cert cert)
      throws ImportCertException {
    // Builds a persistent (CKA_TOKEN true) X.509 certificate object from the certificate's DER
    // encoding, serial number and encoded subject, with a fixed label. It stores the created
    // object in the sign or crypt slot.
    Session session = ((DevicePkcs11) getDevice()).getSession();
    try {
      X509PublicKeyCertificate x509Template = new X509PublicKeyCertificate();
      x509Template.getToken().setBooleanValue(true);
      x509Template.getValue()
          .setByteArrayValue(cert.getX509Certificate().getEncoded());
      x509Template.getSerialNumber().setByteArrayValue(
          cert.getX509Certificate().getSerialNumber().toByteArray());
      x509Template.getSubject().setByteArrayValue(
          cert.getX509Certificate().getSubjectX500Principal().getEncoded());
      x509Template.getLabel().setCharArrayValue("TellafenLabel".toCharArray());
      // The default id is the timestamp's milliseconds written big-endian into 8 bytes. For
      // example, getTime() = 1 gives {0,0,0,0,0,0,0,1}. This equals the id given to keys made
      // since the last timestamp reset.
      ByteBuffer buf = ByteBuffer.allocate(8);
      buf.putLong(timestamp.getTime());
      byte[] id = buf.array();
      // On the special device the id encodes the usage instead: signing gives intToByte(2) =
      // {2,0,0,0} and exchange gives {1,0,0,0}.
      if (isSign && getDevice().getProvider().getConfig().getName().equals("gx-sdkey")) {
        x509Template.getId().setByteArrayValue(intToByte(AT_SIGNATURE));
      } else if (!isSign && getDevice().getProvider().getConfig().getName().equals("gx-sdkey")) {
        x509Template.getId().setByteArrayValue(intToByte(AT_KEYEXCHANGE));
      } else {
        x509Template.getId().setByteArrayValue(id);
      }
      if (isSign) {
        // Going through the setter also refreshes the parsed Cert, so getCert returns the new
        // certificate at once.
        setSignX509Cert(
            (X509PublicKeyCertificate) session.createObject(x509Template));
      } else {
        setCryptX509Cert(
            (X509PublicKeyCertificate) session.createObject(x509Template));
      }
    } catch (Exception e) {
      throw new ImportCertException(e);
    }
  }

  // 更新pubKey和priKey的id
  private void updatePubKeyAndPriKeyId(boolean isSign, byte[] id)
      throws TokenException {
    Session session = ((DevicePkcs11) getDevice()).getSession();
    if (isSign) {
      if (signPubKey != null) {
        signPubKey.getId().setByteArrayValue(id);
        // The object is both the target and the attribute template here, so every attribute it
        // holds, including the new id, is written back.
        session.setAttributeValues(signPubKey, signPubKey);
      }
      if (signPriKey != null) {
        signPriKey.getId().setByteArrayValue(id);
        session.setAttributeValues(signPriKey, signPriKey);
      }
    } else {
      if (cryptPubKey != null) {
        cryptPubKey.getId().setByteArrayValue(id);
        session.setAttributeValues(cryptPubKey, cryptPubKey);
      }
      if (cryptPriKey != null) {
        cryptPriKey.getId().setByteArrayValue(id);
        session.setAttributeValues(cryptPriKey, cryptPriKey);
      }
    }
  }

  /**
   * Replaces the slot's existing token certificate in place when one is loaded; otherwise it
   * creates a new certificate object. Any failure after login is wrapped in ImportCertException.
   */
  @Override
  public void setCert(boolean isSign, Cert cert)
      throws ImportCertException, LoginException, DeviceException,
      NoCertExistException, CertException {
    DevicePkcs11 dev = (DevicePkcs11) getDevice();
    Session session = dev.getSession();
    if (!dev.isLogined())
      dev.login();
    try {
      if (isSign) {
        if (signX509Cert != null) {
            byte[] id;
            signX509Cert.getValue().setByteArrayValue(cert.getX509Certificate().getEncoded());
            signX509Cert.getSerialNumber().setByteArrayValue(cert.getX509Certificate().getSerialNumber().toByteArray());
            signX509Cert.getSubject().setByteArrayValue(cert.getX509Certificate().getSubjectX500Principal().getEncoded());

            ByteBuffer buf = ByteBuffer.allocate(8);
            buf.putLong(timestamp.getTime());
            // The id is chosen in this order: the fixed usage code on the special device, then the
            // signing public key's id so the certificate matches its key, and otherwise the
            // certificate's current id unchanged.
            if (getDevice().getProvider().getConfig().getName().equals("gx-sdkey"))
              id = intToByte(AT_SIGNATURE);
            else if (signPubKey != null)
              id = signPubKey.getId().getByteArrayValue();
            else
              id = signX509Cert.getId().getByteArrayValue();
            signX509Cert.getId().setByteArrayValue(id);
            // Pushes the updated value, serial, subject and id to the token object. The cached
            // signCert is not rebuilt here.
            session.setAttributeValues(signX509Cert, signX509Cert);
        } else {
          createCertOnToken(isSign, cert);
        }
      } else {
        if (cryptX509Cert != null) {
            byte[] id ;
            cryptX509Cert.getValue().setByteArrayValue(cert.getX509Certificate().getEncoded());
            cryptX509Cert.getSerialNumber().setByteArrayValue(cert.getX509Certificate().getSerialNumber().toByteArray());
            cryptX509Cert.getSubject().setByteArrayValue(cert.getX509Certificate().getSubjectX500Principal().getEncoded());
            ByteBuffer buf = ByteBuffer.allocate(8);
            buf.putLong(timestamp.getTime());
            // Same id choice as the signing branch, using the key-exchange code and the encryption
            // public key.
            if (getDevice().getProvider().getConfig().getName().equals("gx-sdkey"))
              id = intToByte(AT_KEYEXCHANGE);
            else if (cryptPubKey != null)
              id = cryptPubKey.getId().getByteArrayValue();
            else
              id = cryptX509Cert.getId().getByteArrayValue();
            cryptX509Cert.getId().setByteArrayValue(id);
            session.setAttributeValues(cryptX509Cert, cryptX509Cert);
        } else {
          createCertOnToken(isSign, cert);
        }
      }
    } catch (Exception e) {
      throw new ImportCertException(e);
    }
  }

  /**
   * Generates an RSA key pair of keySize bits on the token and stores it in the signing slot. Any
   * type other than "RSA" is rejected before anything is sent to the token.
   */
  @Override
  public void generateKeyPair(int keySize) throws GenKeyPairException,
      LoginException, DeviceException, NoCertExistException,
      InterruptedException, CertException {
    DevicePkcs11 dev = (DevicePkcs11) getDevice();
    if (!dev.isLogined())
      login();
    Session session = dev.getSession();
    if (!getType().equals("RSA")) {
      throw new GenKeyPairException();
    }
    byte[] subject = "123456".getBytes();
    // A fresh timestamp gives the new pair a new 8-byte id, which a later createCertOnToken reuses
    // for the certificate.
    timestamp = new Date();
    ByteBuffer buf = ByteBuffer.allocate(8);
    buf.putLong(timestamp.getTime());
    byte[] id = buf.array();
    RSAPublicKey rsaPublicKeyTemplate = new RSAPublicKey();
    rsaPublicKeyTemplate.getModulusBits().setLongValue(new Long(keySize));
    rsaPublicKeyTemplate.getToken().setBooleanValue(true); // 保存在token上
    rsaPublicKeyTemplate.getEncrypt().setBooleanValue(true);
    rsaPublicKeyTemplate.getWrap().setBooleanValue(true); // 使用公钥加密密钥
    rsaPublicKeyTemplate.getSubject().setByteArrayValue(subject);

    // The special device gets the signing usage id, a fixed label, and verify flags on the public
    // key (with matching sign flags on the private key below).
    if (getDevice().getProvider().getConfig().getName().equals("gx-sdkey")) {
      rsaPublicKeyTemplate.getId().setByteArrayValue(intToByte(AT_SIGNATURE));
      rsaPublicKeyTemplate.getLabel().setCharArrayValue("TellafenLabel".toCharArray());
      rsaPublicKeyTemplate.getVerify().setBooleanValue(true);
      rsaPublicKeyTemplate.getVerifyRecover().setBooleanValue(true);
    } else {
      rsaPublicKeyTemplate.getId().setByteArrayValue(id);
    }

    RSAPrivateKey rsaPrivateKeyTemplate = new RSAPrivateKey();
    rsaPrivateKeyTemplate.getPrivate().setBooleanValue(true); // 私钥对象
    rsaPrivateKeyTemplate.getToken().setBooleanValue(true); // 保存在token上
    rsaPrivateKeyTemplate.getSubject().setByteArrayValue(subject);
    rsaPrivateKeyTemplate.getDecrypt().setBooleanValue(true);
    // The private key stays on the token: sensitive and not extractable, so only operations
    // through the session can use it.
    rsaPrivateKeyTemplate.getSensitive().setBooleanValue(true); // 私钥内容敏感，保证敏感属性总是是true，非敏感属性总是false
    rsaPrivateKeyTemplate.getExtractable().setBooleanValue(false); // 是否可以从token上取出
    rsaPrivateKeyTemplate.getUnwrap().setBooleanValue(true); // 使用私钥解密密钥

    if (getDevice().getProvider().getConfig().getName().equals("gx-sdkey")) {
      rsaPrivateKeyTemplate.getId().setByteArrayValue(intToByte(AT_SIGNATURE));
      rsaPrivateKeyTemplate.getLabel().setCharArrayValue("TellafenLabel".toCharArray());
      rsaPrivateKeyTemplate.getSign().setBooleanValue(true);
      rsaPrivateKeyTemplate.getSignRecover().setBooleanValue(true);
      rsaPrivateKeyTemplate.getNeverExtractable().setBooleanValue(false);
    } else {
      rsaPrivateKeyTemplate.getId().setByteArrayValue(id);;
    }

    try {
      KeyPair rsaKeyPair = session.generateKeyPair(
          Mechanism.RSA_PKCS_KEY_PAIR_GEN, rsaPublicKeyTemplate,
          rsaPrivateKeyTemplate);
      // The generated handles replace the cached signing keys, so getSignPriKey no longer searches
      // by certificate.
      signPubKey = rsaKeyPair.getPublicKey();
      signPriKey = rsaKeyPair.getPrivateKey();
    } catch (Exception e) {
      throw new GenKeyPairException(e);
    }
  }

  /**
   * Runs a one-shot RSA PKCS#1 decryption of keyData with the signing private key on the shared
   * session and returns the plaintext bytes.
   */
  private byte[] decryptWappedSymKey(byte[] keyData)
      throws AsymCryptException {
    try {
      Session session = ((DevicePkcs11) getDevice()).getSession();
      PrivateKey decryptKey = getSignPriKey();
      Mechanism mechanism = Mechanism.RSA_PKCS;
      session.decryptInit(mechanism, decryptKey);
      AsymCrypter asymDecrypter = new AsymCrypterPkcs11(session, false);
      return asymDecrypter.crypt(keyData);
    } catch (Exception e) {
      throw new AsymCryptException(e);
    }
  }

  @Override
  public void importWappedKeyPair(String alg, byte[] wrappedKey,
      byte[] encKeyPair, byte[] appendData) throws ImportKeyPairException,
      AsymCryptException, SymCryptException, LoginException, DeviceException,
      NoCertExistException, InterruptedException, CertException {
    // 如果没有登录，则要求用户登录，获得对称密钥
    if (!getDevice().isLogined())
      login();
    // The steps are: recover the symmetric key, import it as a temporary device key, decrypt the
    // key-pair blob with it, then store the result through importKeyPair.
    Device dev = getDevice();
    // 解密出对称密钥
    byte[] encKey = decryptWappedSymKey(wrappedKey);
    SKey encSKey = null;
    try {
      encSKey = dev.importKey("_tmp_importCert", alg, encKey);
      byte[] keyPair = dev.createSymCrypter(alg, false, encSKey).symCrypt(encKeyPair);
      // 确定导入的密钥对与使用的密钥库类型一致
      importKeyPair(keyPair, appendData);
    } catch (DeviceException e) {
      throw new ImportKeyPairException(e);
    } catch (KeyException e) {
      throw new ImportKeyPairException(e);
    } finally {
      // The temporary key is deleted whether or not the import succeeded; errors during deletion
      // are ignored.
      if (encSKey != null) {
        try {
          dev.deleteKey(encSKey);
        } catch (Exception ex) {
        }
      }
    }

  }

  /**
   * Expects PKCS#8 PrivateKeyInfo bytes: version 0 or 1, then an AlgorithmIdentifier, then an
   * OCTET STRING holding a PKCS#1 RSAPrivateKey. It creates matching public and private key
   * objects on the token for the encryption slot.
   */
  @Override
  public void importKeyPair(byte[] keyPairData, byte[] appendData)
      throws ImportKeyPairException, LoginException {
    String certType = getType();
    Session session = ((DevicePkcs11) getDevice()).getSession();

    // The new timestamp id is shared by both key objects, so they, and any certificate created
    // later, get the same CKA_ID.
    timestamp = new Date();
    ByteBuffer buf = ByteBuffer.allocate(8);
    buf.putLong(timestamp.getTime());
    byte[] id = buf.array();
    try {
      if (certType.equals("RSA")) {
        ASN1Sequence prkSequence = ASN1Sequence.getInstance(keyPairData);
        Enumeration<?> enu = prkSequence.getObjects();
        DERInteger v = (DERInteger) enu.nextElement();
        BigInteger version = v.getValue();
        if (version.intValue() != 0 && version.intValue() != 1) {
          throw new IllegalArgumentException(
              "wrong version for RSA private key");
        }
        AlgorithmIdentifier ai = AlgorithmIdentifier
            .getInstance(enu.nextElement());
        // Only the rsaEncryption OID is handled. Any other algorithm, or a container type other
        // than "RSA", returns without creating anything.
        if (ai.getAlgorithm().toString().equals("1.2.840.113549.1.1.1")) {
          DEROctetString os = (DEROctetString) enu.nextElement();
          RSAPrivateKeyStructure keyStruct = new RSAPrivateKeyStructure(
              ASN1Sequence.getInstance(os.getOctets()));
          RSAPublicKey rsaPublicKeyTemplate = new RSAPublicKey();
          rsaPublicKeyTemplate.getEncrypt().setBooleanValue(true);
          rsaPublicKeyTemplate.getToken().setBooleanValue(true); // 保存在token上
          rsaPublicKeyTemplate.getPublicExponent()
              .setByteArrayValue(keyStruct.getPublicExponent().toByteArray());
          rsaPublicKeyTemplate.getModulus()
              .setByteArrayValue(keyStruct.getModulus().toByteArray());

          if (getDevice().getProvider().getConfig().getName().equals("gx-sdkey")) {
            rsaPublicKeyTemplate.getId().setByteArrayValue(intToByte(AT_KEYEXCHANGE));
            rsaPublicKeyTemplate.getLabel().setCharArrayValue("TellafenLabel".toCharArray());
          } else {
            rsaPublicKeyTemplate.getId().setByteArrayValue(id);
          }

          RSAPrivateKey rsaPrivateKeyTemplate = new RSAPrivateKey();
          rsaPrivateKeyTemplate.getDecrypt().setBooleanValue(true);
          rsaPrivateKeyTemplate.getPrivate().setBooleanValue(true);
          rsaPrivateKeyTemplate.getToken().setBooleanValue(true); // 保存在token上
          // All CRT components are copied from the parsed structure. Marking the key unmodifiable
          // means its attributes cannot be changed on the token later.
          rsaPrivateKeyTemplate.getModifiable().setBooleanValue(false);
          rsaPrivateKeyTemplate.getModulus()
              .setByteArrayValue(keyStruct.getModulus().toByteArray());
          rsaPrivateKeyTemplate.getPublicExponent()
              .setByteArrayValue(keyStruct.getPublicExponent().toByteArray());
          rsaPrivateKeyTemplate.getPrivateExponent()
              .setByteArrayValue(keyStruct.getPrivateExponent().toByteArray());
          rsaPrivateKeyTemplate.getPrime1()
              .setByteArrayValue(keyStruct.getPrime1().toByteArray());
          rsaPrivateKeyTemplate.getPrime2()
              .setByteArrayValue(keyStruct.getPrime2().toByteArray());
          rsaPrivateKeyTemplate.getExponent1()
              .setByteArrayValue(keyStruct.getExponent1().toByteArray());
          rsaPrivateKeyTemplate.getExponent2()
              .setByteArrayValue(keyStruct.getExponent2().toByteArray());
          rsaPrivateKeyTemplate.getCoefficient()
              .setByteArrayValue(keyStruct.getCoefficient().toByteArray());
          if (getDevice().getProvider().getConfig().getName().equals("gx-sdkey")) {
            rsaPrivateKeyTemplate.getId().setByteArrayValue(intToByte(AT_KEYEXCHANGE));
            rsaPrivateKeyTemplate.getLabel().setCharArrayValue("TellafenLabel".toCharArray());
          } else {
            rsaPrivateKeyTemplate.getId().setByteArrayValue(id);
          }
          // The public key object is created before the private one. If the second creation fails,
          // the first object stays on the token.
          this.cryptPubKey = (PublicKey) session
              .createObject(rsaPublicKeyTemplate);
          this.cryptPriKey = (PrivateKey) session
              .createObject(rsaPrivateKeyTemplate);
        }
      }
    } catch (Exception e) {
      throw new ImportKeyPairException(e);
    }
  }

  /**
   * Rebuilds a JCA RSA public key from raw token attributes. The modulus is read as an unsigned
   * big-endian number; the exponent is read as a two's-complement big-endian number, so
   * {0x01,0x00,0x01} gives 65537.
   */
  private java.security.PublicKey createPubKey(byte[] modulus,
      byte[] public_exponet)
      throws InvalidKeySpecException, NoSuchAlgorithmException {
    BigInteger tmod = new BigInteger(1, modulus);
    BigInteger tpe = new BigInteger(public_exponet);
    RSAPublicKeySpec rsaPubKeySpec = new RSAPublicKeySpec(tmod, tpe);
    return KeyFactory.getInstance("RSA").generatePublic(rsaPubKeySpec);
  }

  /**
   * Returns the slot's public key in the X.509 SubjectPublicKeyInfo encoding produced by the JCA
   * key. It throws ContainerException when the slot has no public key or the conversion fails.
   */
  @Override
  public byte[] getPubKey(boolean isSign) throws ContainerException {
    if (isSign) {
      if (signPubKey == null) {
        ContainerException e = new ContainerException();
        e.setDetailMessage("公钥不存在");
        throw e;
      }
      // The cast assumes the stored key is an RSA key object, which holds for keys made by
      // generateKeyPair, importKeyPair or the setters.
      RSAPublicKey key = (RSAPublicKey) signPubKey;
      byte[] public_exponet = key.getPublicExponent().getByteArrayValue();
      byte[] modulus = key.getModulus().getByteArrayValue();
      java.security.PublicKey pubKey = null;
      try {
        pubKey = createPubKey(modulus, public_exponet);
        return pubKey.getEncoded();
      } catch (Exception e) {
        throw new ContainerException(e);
      }
    } else {
      if (cryptPubKey == null) {
        ContainerException e = new ContainerException();
        e.setDetailMessage("公钥不存在");
        throw e;
      }
      RSAPublicKey key = (RSAPublicKey) cryptPubKey;
      byte[] public_exponet = key.getPublicExponent().getByteArrayValue();
      byte[] modulus = key.getModulus().getByteArrayValue();
      java.security.PublicKey pubKey = null;
      try {
        pubKey = createPubKey(modulus, public_exponet);
        return pubKey.getEncoded();
      } catch (Exception e) {
        throw new ContainerException(e);
      }
    }
  }

  // 按小端序转换为4字节
  public byte[] intToByte(int num) {
    byte[] byteNum = new byte[4];
    // Each byte takes eight bits, lowest first. For example, 0x01020304 becomes
    // {0x04,0x03,0x02,0x01}; the byte cast keeps only the low 8 bits, so the sign extension from
    // >> 24 does not matter.
    byteNum[0] = (byte)(num & 0xFF);
    byteNum[1] = (byte)((num & 0xFF00) >> 8);
    byteNum[2] = (byte)((num & 0xFF0000) >> 16);
    byteNum[3] = (byte)((num & 0xFF000000) >> 24);
    return byteNum;
  }

  /**
   * The listener-based overloads return null and start no operation.
   */
  @Override
  public AsymCrypter createAsymCrypter(boolean encrypt, LoginResultListener loginResultListener) throws AsymCryptException, LoginException, ConnectionException, InterruptedException, NoCertExistException {
    return null;
  }

  @Override
  public Signer createSigner(String sigAlg, LoginResultListener loginResultListener) throws SignException, LoginException, ConnectionException, InterruptedException, NoCertExistException {
    return null;
  }
}
