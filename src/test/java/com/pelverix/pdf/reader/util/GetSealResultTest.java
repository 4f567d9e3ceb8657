/*
 * Builds what a seal signature needs and then asks GetSealResult to sign a digest by seal serial
 * number. PdfTestSetup reloads the providers and trusts the test CA. A BKS file device is created,
 * opened and logged into, and an RSA container gets a 1024-bit key pair and a certificate from
 * that CA. TXSealUtil wraps the certificate and a blank 40×40 PNG into a seal, which is stored on
 * the device under "seal" plus its SN. The assertions run as soon as SignResult returns, so the
 * listener must be called before it returns.
 */
package com.pelverix.pdf.reader.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelverix.pdf.reader.interf.ISealResultListener;
import com.quasadex.pdf.seal.PdfTestSetup;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.TestCA;
import com.tellafen.crypto.imp.CertImp;
import com.tellafen.crypto.imp.file.ContainerFile;
import com.tellafen.crypto.imp.file.DeviceFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org3.bouncycastle.util.encoders.Base64;

/** The signing module's seal signature of a digest: a seal of a file-device certificate, found by its SN. */
@RunWith(RobolectricTestRunner.class)
public class GetSealResultTest {
    /**
     * Set only from the listener callbacks below; both are null until one of them fires.
     */
    private byte[] signature;
    private String error;

    @Test
    public void signsADigestWithTheSealOfTheGivenSN() throws Exception {
        PDFApplication app = (PDFApplication) RuntimeEnvironment.getApplication();
        ProviderManager manager = PdfTestSetup.freshProviders(app);
        TestCA ca = new TestCA();
        PdfTestSetup.trust(app, ca);

        // The nanoTime suffix gives the device a fresh name on each run, so it does not clash with
        // a device left by an earlier run.
        Device device = manager.createFileDevice("res" + System.nanoTime(), FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
        device.open();
        device.login("123456");
        // open and login come first; the container is created on the logged-in device.
        ContainerFile c = ((DeviceFile) device).createContainer("RSA");
        c.generateKeyPair(1024);
        // The certificate is issued by the test CA for this container's own public key, so it
        // chains to the CA trusted above.
        c.setCert(true, new CertImp(null, ca.issue("CN=Signer,GIVENNAME=signer", c.getPubKey(true), true)));
        HSSeal s = new HSSeal();
        // One SN serves three purposes: the seal's serial, part of the device storage key, and the
        // "sealSN" lookup value.
        s.setSealSn(String.valueOf(System.nanoTime()));
        s.setSealCn("seal");
        s.setSealName("Test Seal");
        s.setSealOwner("Signer");
        s.setSealIssueDate(new Date());
        // 86400000 ms is 24 hours, so the seal is valid from one day before now to one day after.
        s.setSealStartDate(new Date(System.currentTimeMillis() - 86400000L));
        s.setSealExpiryDate(new Date(System.currentTimeMillis() + 86400000L));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new TYPE_INT_ARGB image has all pixels zero, so the seal picture is fully transparent.
        // Its 40×40 size matches the width and height passed to makeSeal.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB), "png", png);
        String sealB64 = new TXSealUtil().makeSeal("CN=Seal Issuer,C=CN", s, new HSCert(c.getCert(true).getCertB64()),
                new String(Base64.encode(png.toByteArray())), 40, 40, "png");
        // The key "seal" plus SN is what the lookup by sealSN is expected to find on the device.
        device.writeData("seal" + s.getSealSn(), sealB64.getBytes("UTF-8"), false);
        PDFApplication.getSealList().clear(); // seals of earlier tests: GetSealResult loads them itself

        JSONObject json = new JSONObject();
        json.put("fileName", "doc.pdf");
        // Only the presence of a signature is checked below, not its value.
        json.put("digest", new byte[32]);
        json.put("sealSN", s.getSealSn());
        new GetSealResult(Robolectric.buildActivity(Activity.class).setup().get()).SignResult(json, new ISealResultListener() {
            @Override
            public void onSealResultSuccess(JSONObject result) {
                // opt returns the stored object as is, so this cast needs the result to hold a
                // byte array under "signature".
                signature = (byte[]) result.opt("signature");
            }

            @Override
            public void onSealResultFailed(String message) {
                error = message;
            }
        });
        // A failure message would mean the seal was not found or the signing failed.
        assertNull(error);
        assertNotNull(signature);
        assertTrue(signature.length > 0);
    }
}
