/*
 * Before each test the shared ProviderManager gets its provider list rebuilt from the crypto.xml
 * asset. Tests then create BKS file devices, enrol sign and encryption pairs with TestCA
 * certificates, and use them as the app does: listing and finding certificates, SM2 and RSA
 * signing, CMS envelopes, SM4 symmetric encryption, PKCS#12 import, data storage and PIN change.
 * New devices are logged in with PIN 123456, and their keystores are read back directly from
 * external storage.
 */
package com.tellafen.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.tellafen.crypto.config.CryptoConfigFactory;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.SetPasswordException;
import com.tellafen.crypto.exception.SignException;
import com.tellafen.crypto.imp.CertImp;
import com.tellafen.crypto.imp.file.ContainerFile;
import com.tellafen.crypto.imp.file.DeviceFile;
import com.tellafen.crypto.imp.file.SoftCrypto;
import com.tellafen.ext3.crypto.sm2.SM2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org3.bouncycastle.cms.CMSEnvelopedData;
import org3.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org3.bouncycastle.cms.CMSProcessableByteArray;
import org3.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org3.bouncycastle.cms.tellafen.TellafenCMSContentEncryptorBuilder;

/** The soft-certificate device through the provider manager, as the app drives it. */
@RunWith(RobolectricTestRunner.class)
public class FileDeviceTest {
    private Context context;
    private ProviderManager manager;
    private TestCA ca;

    @Before
    public void bootManager() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The manager is a shared instance from the factory, so each test clears its providers,
        // adds the crypto.xml ones and initializes it before use.
        manager = ProviderManager.Factory.getInstance(context);
        manager.reset();
        manager.finalize();
        manager.clearProviders();
        manager.addProviders(CryptoConfigFactory.getInstance(context)
                .create(context, context.getAssets().open("crypto.xml")).createProviders());
        manager.initialize();
        manager.setContext(context);
        ca = new TestCA();
    }

    /** Creates a device, logs in with the new-device PIN, and enrols a sign and an encryption pair. */
    private Device enrol(String name, String type, String subject) throws Exception {
        // The SDCard position places the keystore under external storage, where the tests load it
        // with BC2.
        Device device = manager.createFileDevice(name, FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
        device.open();
        device.login("123456");
        // The type string names the container and its algorithm. generateKeyPair(1024) fills the
        // sign slot for both SM2 and RSA.
        ContainerFile c = ((DeviceFile) device).createContainer(type);
        c.generateKeyPair(1024);
        c.setCert(true, new CertImp(null, ca.issue(subject, c.getPubKey(true), true)));
        // The encryption pair comes from the CA as PKCS#8, as importKeyPair takes it.
        byte[] pkcs8 = type.equals("SM2") ? SoftCrypto.sm2PrivateKey(SM2.generatePrivateKey()).getEncoded()
                : ca.newRsaKey().getEncoded();
        c.importKeyPair(pkcs8, null);
        // setCert(false, ...) stores the encryption certificate, issued for the public key
        // importKeyPair just placed in that slot.
        c.setCert(false, new CertImp(null, ca.issue(subject, c.getPubKey(false), false)));
        return device;
    }

    @Test
    public void createdDeviceIsAnEmptyKeyStoreUnderExternalStorage() throws Exception {
        Device device = manager.createFileDevice("张三20240101", FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
        File file = new File(Environment.getExternalStorageDirectory(), "tellafen/张三20240101.keystore");
        // The file exists right after createFileDevice, before open or login, and holds no entries
        // under PIN 123456.
        assertTrue(file.isFile());
        KeyStore ks = KeyStore.getInstance("BKS", "BC2");
        ks.load(new java.io.FileInputStream(file), "123456".toCharArray());
        assertEquals(0, ks.size());
        // The reported device name is the file type "BKS", not the name passed in.
        assertEquals("BKS", device.getDeviceInfo().getDeviceName());
        assertEquals(1, manager.getDeviceCount());
        assertEquals(0, manager.getSignCertCount());
    }

    @Test
    public void enrolledCertificatesAreListedAndFoundBySubjectItem() throws Exception {
        enrol("dev1", "SM2", "CN=张三,GIVENNAME=u001,O=Org");
        enrol("dev2", "RSA", "CN=李四,GIVENNAME=u002,O=Org");
        // reset makes the manager list again after enrolment. Two devices, each with one sign and
        // one encryption certificate, give 2 and 2.
        manager.reset();
        assertEquals(2, manager.getSignCertCount());
        assertEquals(2, manager.getEncryptCertCount());
        Cert found = null;
        // The last matching sign certificate wins. If none matches, found stays null and the next
        // line throws NullPointerException.
        for (Cert c : manager.getCerts())
            if (c.isSignCert() && "u002".equals(c.getSubjectItem(7, 0)))
                found = c;
        assertEquals("李四", found.getSubjectDN().getItem("CN", 0));
        assertEquals("Test CA", found.getIssuerDN().getItem("CN", 0));
        assertTrue(found.isRSACert());
        assertEquals("RSA", found.getContainer().getType());
        assertEquals("dev2", found.getContainer().getDevice().getName());
        // The store stays readable the way LoginActivity exports it to PKCS#12 (BC2 knows no SM2 curve: RSA).
        KeyStore ks = KeyStore.getInstance("BKS", "BC2");
        ks.load(new java.io.FileInputStream(new File(Environment.getExternalStorageDirectory(), "tellafen/dev2.keystore")), "123456".toCharArray());
        KeyStore p12 = KeyStore.getInstance("PKCS12", "BC2");
        p12.load(null, "123456".toCharArray());
        // Each alias's key and chain is copied under the same password. The two entries are the
        // sign and encryption pairs of dev2.
        for (String alias : java.util.Collections.list(ks.aliases()))
            p12.setKeyEntry(alias, ks.getKey(alias, "123456".toCharArray()), "123456".toCharArray(), ks.getCertificateChain(alias));
        assertEquals(2, p12.size());
    }

    @Test
    public void signsWithSm2AndRsaAndTheSignaturesVerify() throws Exception {
        enrol("sm2dev", "SM2", "CN=SM2 User,GIVENNAME=s1");
        enrol("rsadev", "RSA", "CN=RSA User,GIVENNAME=r1");
        manager.reset();
        byte[] data = "随机数123".getBytes("UTF-8");
        for (int i = 0; i < manager.getSignCertCount(); i++) {
            Cert cert = manager.getSignCert(i);
            // Each certificate's device is logged in before its key signs.
            cert.getContainer().getDevice().login("123456");
            byte[] pub = ((CertImp) cert).getPublicKeyInfo();
            if (cert.isSM2Cert()) {
                // signB64 returns Base64 text, decoded here with android Base64 flags 0.
                byte[] sig = android.util.Base64.decode(cert.createSigner("SM3WithSM2").signB64(data), 0);
                assertTrue(SoftCrypto.verify(pub, "SM3WithSM2", data, sig));
                java.security.Signature s = java.security.Signature.getInstance("SM3withSM2", "BC3");
                // A second check, independent of SoftCrypto, verifies with a BC3 Signature using
                // the public key parsed from the certificate.
                s.initVerify(new com.tellafen.pki.CertParse(new com.tellafen.pki.Cert(cert.getX509Certificate().getEncoded()), "BC3").getPublicKey());
                s.update(data);
                assertTrue(s.verify(sig));
            } else {
                String alg = cert.getX509Certificate().getSigAlgName();
                assertTrue(SoftCrypto.verify(pub, alg, data, cert.createSigner(alg).sign(data)));
                // The certificate's own signature algorithm name is used as is. cert.sign is then
                // checked with an empty algorithm string.
                assertTrue(SoftCrypto.verify(pub, "", data, cert.sign(data)));
                try {
                    // An RSA certificate asked for an SM3WithSM2 signer must throw SignException.
                    // The fail call throws AssertionError, which the catch does not take.
                    cert.createSigner("SM3WithSM2");
                    fail("an RSA key signs no SM2");
                } catch (SignException expected) {
                }
            }
        }
    }

    @Test
    public void envelopeToTheEncryptionCertificateOpensOnTheDevice() throws Exception {
        Device device = enrol("envdev", "RSA", "CN=Env User");
        manager.reset();
        Cert enc = manager.getEncryptCert(0);
        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
        gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(enc.getX509Certificate()));
        byte[] secret = "文件密钥".getBytes("UTF-8");
        byte[] envelope = gen.generate(new CMSProcessableByteArray(secret),
                new TellafenCMSContentEncryptorBuilder(enc.getContainer().getDevice(), "SM4").build()).getEncoded();
        // Login comes before unenvelop, which opens the envelope with the container's private key.
        enc.getContainer().getDevice().login("123456");
        assertArrayEquals(secret, Pkcs7.unenvelop(envelope, enc));
        // Software encryption to a detached copy of the SM2/RSA certificate opens with the container key.
        Cert detached = ObjectFactory.getInstance(context).createCert();
        detached.parse(enc.getCertB64());
        // createExtEnAsymCrypter on the detached copy encrypts, and the container's
        // createAsymCrypter(false) decrypts back to secret.
        assertArrayEquals(secret, enc.createAsymCrypter(false).crypt(detached.createExtEnAsymCrypter().crypt(secret)));
    }

    @Test
    public void sm2EncryptionRoundTripAndSm4SymmetricCrypter() throws Exception {
        Device device = enrol("smdev", "SM2", "CN=SM User");
        manager.reset();
        Cert enc = manager.getEncryptCert(0);
        enc.getContainer().getDevice().login("123456");
        // The key is 16 zero bytes. The round trip must return them unchanged.
        byte[] key = new byte[16];
        assertArrayEquals(key, enc.createAsymCrypter(false).crypt(enc.createExtEnAsymCrypter().crypt(key)));

        Device d = enc.getContainer().getDevice();
        SKey sk = d.generateKey("k", "SM4");
        byte[] plain = "一段明文 of any length".getBytes("UTF-8");
        byte[] sealed = d.createSymCrypter("SM4", true, sk).symCrypt(plain);
        // SM4 has a 16-byte block, so the output is padded to a multiple of 16 whatever the
        // plaintext length.
        assertEquals(0, sealed.length % 16);
        // A new SKey with another name but the same key bytes decrypts, so only the key bytes
        // matter to the crypter.
        assertArrayEquals(plain, d.createSymCrypter("SM4", false, new SKey("skey_ms", sk.getKey())).symCrypt(sealed));
        // The same cipher through "BC2", as CryptFormatUtils decrypts files.
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("SM4", "BC2");
        // A zero 16-byte IV with BC2's SM4 cipher opens what symCrypt produced, so the two stay
        // compatible.
        c.init(javax.crypto.Cipher.DECRYPT_MODE, new com.tellafen.ext3.crypto.sm4.SM4SecretKeySpec(sk.getKey()),
                new javax.crypto.spec.IvParameterSpec(new byte[16]));
        assertArrayEquals(plain, c.doFinal(sealed));
    }

    @Test
    public void pkcs12ImportMakesADeviceWithThePasswordAsPin() throws Exception {
        Device src = enrol("srcdev", "RSA", "CN=王五,GIVENNAME=w5");
        KeyStore ks = KeyStore.getInstance("BKS", "BC2");
        ks.load(new java.io.FileInputStream(new File(Environment.getExternalStorageDirectory(), "tellafen/srcdev.keystore")), "123456".toCharArray());
        KeyStore p12 = KeyStore.getInstance("PKCS12", "BC2");
        // load(null, null) starts an empty PKCS12 store that the copied entries fill.
        p12.load(null, null);
        for (String alias : java.util.Collections.list(ks.aliases()))
            p12.setKeyEntry(alias, ks.getKey(alias, "123456".toCharArray()), "p12pw".toCharArray(), ks.getCertificateChain(alias));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p12.store(out, "p12pw".toCharArray());
        // The source device is deleted before the import. The imported device is then found by
        // name in listDevice.
        manager.deleteFileDevice(src);

        manager.createFileDeviceWithPKCS12("王五", FileType.BKS, out.toByteArray(), "p12pw", ProviderManager.FileDevicePosition.Memory);
        Device device = null;
        for (Device d : manager.listDevice())
            if (d.getName().equals("王五"))
                device = d;
        device.open();
        try {
            // The old PIN must be refused with LoginException. fail throws AssertionError, so the
            // catch does not hide a wrong success.
            device.login("123456");
            fail("the new device's PIN is the PKCS#12 password");
        } catch (LoginException expected) {
        }
        device.login("p12pw");
        assertEquals("w5", device.getSignCert(0).getSubjectItem("G", 0));
        assertTrue(device.getEncryptCert(0).isEncryptCert());
        device.writeData("seal1", "<seal/>".getBytes("UTF-8"), false);
        // writeData("seal1") lists as "seal1.dat" in enumData, while readData and deleteData take
        // the name without the suffix.
        assertArrayEquals(new String[] { "seal1.dat" }, device.enumData());
        assertEquals("<seal/>", new String(device.readData("seal1"), "UTF-8"));
        device.deleteData("seal1");
        assertEquals(0, device.enumData().length);
    }

    @Test
    public void pinChangeTakesTheOldPinAndRefusesAWrongOne() throws Exception {
        Device device = enrol("pindev", "SM2", "CN=Pin User");
        // The device is logged out first. setPassword with a wrong old PIN throws
        // SetPasswordException, and the right old PIN changes it without a login.
        device.logout();
        try {
            device.setPassword("000000", "654321");
            fail();
        } catch (SetPasswordException expected) {
        }
        device.setPassword("123456", "654321");
        try {
            device.login("123456");
            fail();
        } catch (LoginException expected) {
        }
        // A refused login leaves the device logged out, so the new PIN must log it in again.
        assertFalse(device.isLogined());
        device.login("654321");
        // Signing with an empty algorithm string returns bytes once the new PIN is in use.
        assertTrue(device.getSignCert(0).sign("", new byte[] { 1 }).length > 0);
    }
}
