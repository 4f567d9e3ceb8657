/*
 * Checks the refusals the crypto layer's jobs rely on: configuration with no stream or a provider
 * given only a name, signing with a certificate that has no container, and Base64 that is no
 * certificate. It also covers writes and key generation before login, a certificate whose key
 * differs from its container's, and a malformed PKCS#12 import. Each case expects one exception
 * type and calls fail if the call returns.
 */
package com.tellafen.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tellafen.crypto.config.CryptoConfigFactory;
import com.tellafen.crypto.exception.CertDetachedContainerException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.CryptoConfigException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.ImportCertException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.imp.CertImp;
import com.tellafen.crypto.imp.file.ContainerFile;
import com.tellafen.crypto.imp.file.DeviceFile;
import com.tellafen.crypto.imp.lmkj.ContainerLmkj;
import com.tellafen.crypto.imp.lmkj.DeviceLmkj;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The failures the jobs of the crypto layer rest on. */
@RunWith(RobolectricTestRunner.class)
public class CryptoErrorsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configurationWithoutFileOrProviderClassIsRefused() {
        try {
            // A null stream means no configuration to read.
            CryptoConfigFactory.getInstance(context).create(context, null);
            fail();
        } catch (CryptoConfigException expected) {
        }
        try {
            CryptoConfigFactory.getInstance(context).create(context,
                    new ByteArrayInputStream("<crypto><provider name=\"x\"/></crypto>".getBytes()));
            fail();
        } catch (CryptoConfigException expected) {
        }
    }

    @Test
    public void detachedCertificateCannotSignAndBadBase64IsNoCertificate() throws Exception {
        TestCA ca = new TestCA();
        Cert cert = ObjectFactory.getInstance(context).createCert();
        // Parsed from Base64 alone, the certificate has no container holding its key, so sign must
        // throw.
        cert.parse(new CertImp(null, ca.issue("CN=x", ca.keys.getPublic().getEncoded(), true)).getCertB64());
        try {
            cert.sign(new byte[] { 1 });
            fail();
        } catch (CertDetachedContainerException expected) {
        }
        try {
            // Valid Base64 whose bytes are not a certificate.
            Cert.Creator.create(context, "bm90IGEgY2VydA==");
            fail();
        } catch (CertException expected) {
        }
    }

    @Test
    public void keysNeedLoginAndACertificateMustMatchItsKey() throws Exception {
        // A manager of its own, built from the app's crypto.xml asset, so the device count at the
        // end counts only this test's devices.
        ProviderManager manager = new com.tellafen.crypto.imp.ProviderManagerImp();
        manager.setContext(context);
        manager.addProviders(CryptoConfigFactory.getInstance(context)
                .create(context, context.getAssets().open("crypto.xml")).createProviders());
        DeviceFile device = (DeviceFile) manager.createFileDevice("d", FileType.BKS, ProviderManager.FileDevicePosition.Memory);
        device.open();
        ContainerFile c = device.createContainer("SM2");
        try {
            device.writeData("a", new byte[1], false);
            fail("written without login");
        } catch (LoginException expected) {
        }
        device.login("123456");
        // Key generation succeeds only after the login above.
        c.generateKeyPair(256);
        TestCA ca = new TestCA();
        try {
            // This certificate carries the CA's own key, not the SM2 key just generated.
            c.setCert(true, new CertImp(null, ca.issue("CN=x", ca.keys.getPublic().getEncoded(), true)));
            fail("certificate of another key installed");
        } catch (ImportCertException expected) {
        }
        try {
            // Two bytes that are no PKCS#12 store.
            manager.createFileDeviceWithPKCS12("p", FileType.BKS, new byte[] { 0x30, 0 }, "pw", ProviderManager.FileDevicePosition.Memory);
            fail();
        } catch (DeviceException expected) {
        }
        // The failed import must leave no keystore file and add no device, so only the memory
        // device is counted.
        assertFalse(new File(context.getFilesDir(), "tellafen/p.keystore").exists());
        assertEquals(1, manager.getDeviceCount());
    }

    @Test
    public void longMaiKeyPairsNeedLogin() {
        // Built directly with no login, so both key operations must throw LoginException.
        ContainerLmkj c = new ContainerLmkj(new DeviceLmkj(null, "k"), "SM2", "c");
        try {
            c.generateKeyPair(256);
            fail("generated without login");
        } catch (LoginException expected) {
        }
        try {
            c.importKeyPair(new byte[1], null);
            fail("imported without login");
        } catch (LoginException expected) {
        }
    }
}
