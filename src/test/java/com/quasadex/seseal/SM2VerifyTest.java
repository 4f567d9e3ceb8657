/*
 * Before each test, a fresh file device gets an SM2 key pair with a certificate from a TestCA that
 * PdfTestSetup trusts, plus a GM seal built on that certificate and signed with the same key. The
 * tests use the seal three ways: signatures over an SM3 digest in the PKCS7 and GM formats,
 * checked by the verifier from SignatureVerifyFactory; a GM signature checked against its source
 * text; and a PDF stamped through PDFView, verified whole, per signature and after a byte flip.
 * Verifier results use 0 for a pass and HSConstant codes for each failure. The stamped PDF reports
 * status 1, its tampered copy 2.
 */
package com.quasadex.seseal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;

import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.IPDFSignListener;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.PDFView;
import com.quasadex.pdf.seal.PDFViewTest;
import com.quasadex.pdf.seal.PdfTestSetup;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.verify.PDFSealVerifier;
import com.quasadex.seal.app.interfaces.SealCert;
import com.quasadex.seseal.gm.seal.GMSealUtil;
import com.quasadex.seseal.verify.result.ResultDetail;
import com.quasadex.seseal.verify.signature.ISignatureVerfiy;
import com.quasadex.seseal.verify.signature.SignatureVerifyFactory;
import com.tellafen.crypto.Cert;
import com.wk.mobilesignaar.SealTabAccounts;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.TestCA;
import com.tellafen.crypto.imp.CertImp;
import com.tellafen.crypto.imp.file.ContainerFile;
import com.tellafen.crypto.imp.file.DeviceFile;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;

import org3.bouncycastle.util.encoders.Base64;

/** An SM2 device certificate (of the test CA, trusted locally): its signatures, GM seal and stamped PDF verify. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decoded PNGs keep their alpha
public class SM2VerifyTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The seal below is valid from one day before setup to
     * one day after it.
     */
    private static final long DAY = 86400000L;
    private Device device;
    private Cert cert;
    private String seal;

    @Before
    public void sm2DeviceWithAGmSeal() throws Exception {
        // @Before runs before every test, so each test gets newly prepared providers and the CA
        // trusted before the device is created.
        ProviderManager manager = PdfTestSetup.freshProviders(RuntimeEnvironment.getApplication());
        TestCA ca = new TestCA();
        PdfTestSetup.trust(RuntimeEnvironment.getApplication(), ca);
        // System.nanoTime in the name gives each run its own device file.
        device = manager.createFileDevice("sm2" + System.nanoTime(), FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
        device.open();
        // The device is opened and logged in with its PIN before the container is created, given
        // keys and written to.
        device.login("123456");
        ContainerFile c = ((DeviceFile) device).createContainer("SM2");
        // 256 is the key length passed for the SM2 pair, stored in the container's sign slot.
        c.generateKeyPair(256);
        // The boolean true passed to setCert and getCert selects the same slot, so cert is the
        // certificate just issued for the generated public key.
        c.setCert(true, new CertImp(null, ca.issue("CN=Zhang San,GIVENNAME=sm2", c.getPubKey(true), true)));
        cert = c.getCert(true);
        // a GM seal bound to the certificate, made (signed) by the same SM2 key
        SealInfo info = new SealInfo();
        info.setVersion(4);
        info.setSealVersion(2);
        info.setSealSerialNumber(String.valueOf(System.nanoTime()));
        // SM3WithSM2 matches the key that signs the seal through SealCert below.
        info.setAlgorithmIdentifier("SM3WithSM2");
        info.setSealIdentifier("seal-sm2");
        info.setSealName("SM2 Seal");
        info.setSealHolder("Zhang San");
        // Binding type 1 with binding name CN ties the seal to the CN item of the bound
        // certificate.
        info.setCertBindingType(1);
        info.setCertBindingName("CN");
        info.setIssuerTime(new Date());
        info.setBeginDate(new Date(System.currentTimeMillis() - DAY));
        info.setEndDate(new Date(System.currentTimeMillis() + DAY));
        info.setWidth(40);
        info.setHeight(40);
        info.setPictureType("png");
        // SealTabAccounts.picture writes or locates a PNG at the files-dir path. Its bytes are
        // read and Base64 encoded as the seal picture.
        info.setPicture(new String(Base64.encode(Files.readAllBytes(SealTabAccounts.picture(
                RuntimeEnvironment.getApplication().getFilesDir() + "/seal.png", true).toPath()))));
        // The same certificate is both the bound certificate and the maker certificate, because
        // the same key makes the seal and later signs with it.
        info.setCert(cert.getCertB64());
        info.setSealMakerCert(cert.getCertB64());
        // The seal ends up as Base64 text. Tests embed it in signatures or store its bytes on the
        // device.
        seal = new GMSealUtil().SESealToBase64(info, new SealCert(cert));
    }

    @Test
    public void pkcs7AndGmSignaturesWithTheSealVerifyAndATamperedDigestFails() throws Exception {
        // The SM3 digest from provider BC3 is the data hash that every signature in this test
        // covers.
        byte[] digest = MessageDigest.getInstance("SM3", "BC3").digest("contract text".getBytes("UTF-8"));
        // One verifier instance checks both formats in the loop.
        ISignatureVerfiy verifier = SignatureVerifyFactory.getInstance(1, RuntimeEnvironment.getApplication(), "");
        // Both formats go through identical checks. Each assertion message carries the format
        // number, so a failure names which format broke.
        for (int format : new int[] { HSConstant.SEAL_DATA_TYPE_PKCS7, HSConstant.SEAL_DATA_TYPE_GM }) {
            // SignatureVerifyLocalTest.fields fills the signature fields from the digest,
            // algorithm, certificate and seal. The data hash and time are then set explicitly.
            Signature s = SignatureVerifyLocalTest.fields(digest, "SM3", cert.getX509Certificate(), seal);
            s.setDataHash(digest);
            s.setTimeInfo(new Date());
            byte[] sig = SESigntureUtilFactory.getInstance(format).SESignatureToBytes(s, new SealCert(cert));
            // A result of 0 means the signature verified against the original digest.
            assertEquals("format " + format, 0, verifier.verify(sig, digest).getResult());
            // Every detail item returned must also report 0. The item type is included in the
            // message to show which check failed.
            for (ResultDetail d : verifier.verifyDetailAndroid(sig, digest, 0xFFFF, true))
                assertEquals("format " + format + " item " + d.getType(), 0, d.getResult());
            byte[] tampered = digest.clone();
            // XOR with 1 flips the lowest bit of the first byte, changing the digest by one bit.
            // The verifier must then report HSR_SEAL_FALSIFIED_CODE.
            tampered[0] ^= 1;
            assertEquals(HSConstant.HSR_SEAL_FALSIFIED_CODE, verifier.verify(sig, tampered).getResult());
        }
    }

    @Test
    public void gmSignatureVerifiesAgainstItsTextAndFailsOnAlteredText() throws Exception {
        String text = "验收单：设备300台，已验收。";
        // The digest is taken over the text's GBK bytes. verify(sig, text, 1) only passes if the
        // verifier hashes the text to the same bytes.
        byte[] digest = MessageDigest.getInstance("SM3", "BC3").digest(text.getBytes("GBK"));
        Signature s = SignatureVerifyLocalTest.fields(digest, "SM3", cert.getX509Certificate(), seal);
        s.setDataHash(digest);
        s.setTimeInfo(new Date());
        String sig = new String(Base64.encode(SESigntureUtilFactory.getInstance(HSConstant.SEAL_DATA_TYPE_GM)
                .SESignatureToBytes(s, new SealCert(cert))));
        ISignatureVerfiy verifier = SignatureVerifyFactory.getInstance(1, RuntimeEnvironment.getApplication(), "");
        assertEquals(0, verifier.verify(sig, text, 1).getResult());
        // Replacing "300" with "500" changes the text, so its digest no longer matches the signed
        // one and the result is HSR_SEAL_SIGNATURE_DIGEST.
        assertEquals(HSConstant.HSR_SEAL_SIGNATURE_DIGEST, verifier.verify(sig, text.replace("300", "500"), 1).getResult());
    }

    @Test
    public void pdfStampedWithTheSm2SealVerifiesAllAndAloneAndATamperedCopyFails() throws Exception {
        // The seal is written as device data so loadSeals can list it. The get(0) calls below take
        // the first certificate and seal found.
        device.writeData("seal" + System.nanoTime(), seal.getBytes("UTF-8"), false);
        PDFApplication.loadCerts();
        PDFApplication.loadSeals();
        ((PDFCert) PDFApplication.getCertList().get(0)).login("123456");
        IPDFSeal stamp = PDFApplication.getSealList().get(0);
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sm2.pdf").getPath();
        // try-with-resources closes the one-page blank document after it is saved to path.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(path);
        }
        // PDFView needs a real activity. idle then runs whatever openFile posted to the main
        // looper before signing starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDFView view = new PDFView(activity);
        activity.setContentView(view);
        view.openFile(path, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // One-element arrays let the anonymous listener store results that the test reads
        // afterwards.
        final PDFException[] failure = new PDFException[1];
        final boolean[] done = new boolean[1];
        // Every ending callback sets done, so idleUntil returns on success, failure or cancel.
        // Only onSignFailed sets failure.
        view.signSealByLocation(stamp, new PointF(100, 100), new IPDFSignListener() {
            public void onSignPre() {
            }

            public void onSignSuccess() {
                done[0] = true;
            }

            public void onSignFailed(PDFException e) {
                failure[0] = e;
                done[0] = true;
            }

            public void onSignCancle() {
                done[0] = true;
            }
        });
        SealTabAccounts.idleUntil(() -> done[0]);
        // Comparing the message, not the exception, against null puts a signing failure's error
        // message into the assertion output.
        assertEquals(null, failure[0] == null ? null : failure[0].getErrorMessage());
        // After stamping, the file holds exactly one signature, and its status after verifyAll is
        // 1.
        assertEquals(1, verifyAll(view).mStatus);
        IPDFSignature one = PDFSealVerifier.getInstance(activity).getSignatureSortList().get(0);
        // Resetting the status to NONE makes verifySignature compute it again for this one
        // signature, instead of showing what verifyAll left behind.
        one.getVerifyStatus().mStatus = IPDFSignature.Status.VERIFY_STATUS_NONE;
        view.verifySignature(one);
        assertEquals(one.getVerifyStatus().mMessage, 1, one.getVerifyStatus().mStatus);

        // A byte of the first revision is flipped on disk and the file reopened, so the same
        // signature now verifies to status 2.
        PDFViewTest.flipByteOfFirstRevision(path);
        view.reOpenFile(path);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, verifyAll(view).mStatus);
    }

    /**
     * Asserts the view holds exactly one signature after PDFViewTest.verifyAll and returns that
     * signature's status.
     */
    private static IPDFSignature.Status verifyAll(PDFView view) throws Exception {
        List<IPDFSignature> all = PDFViewTest.verifyAll(view);
        assertEquals(1, all.size());
        return all.get(0).getVerifyStatus();
    }
}
