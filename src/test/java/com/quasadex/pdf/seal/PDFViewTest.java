/*
 * Drives the seal SDK through a PDFView placed in a Robolectric activity. setUp trusts a fresh
 * test CA, then creates a file device holding an RSA key, a certificate over that key and a seal
 * image bound to the certificate. It loads them through PDFApplication's static lists, writes a
 * two-page PDF with a two-item outline and opens it in the view. Signing and verification finish
 * on other threads, so the tests pump the main looper with await until a listener flag is set.
 * Results are read back from the PDFSealVerifier singleton's sorted list, which the view and the
 * tests share.
 */
package com.quasadex.pdf.seal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.artifex.mupdf.BusyProgressBar;
import com.artifex.mupdf.PageView;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.pdf.seal.sign.PDFSealSigner;
import com.quasadex.pdf.seal.sign.SealImageView;
import com.quasadex.pdf.seal.verify.PDFSealVerifier;
import com.quasadex.pdf.seal.written.views.SignaturePad;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org3.bouncycastle.util.encoders.Base64;

/**
 * The PDF seal SDK's jobs through PDFView in an activity: a document of two pages, a file-device
 * certificate of the test CA (trusted by the local verifier) and a seal of it on the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decoded PNGs keep their alpha
public class PDFViewTest {
    /**
     * JUnit builds a new instance for each test method, so these fields never carry over between
     * tests, unlike PDFApplication's static lists.
     */
    private PDFApplication app;
    private PDFView view;
    /**
     * Path of the PDF under test; tests that append, rewrite or compare file bytes use it
     * directly, bypassing the view.
     */
    private String path;
    private PDFCert cert;
    private IPDFSeal seal;

    @Before
    public void setUp() throws Exception {
        app = (PDFApplication) RuntimeEnvironment.getApplication();
        ProviderManager manager = PdfTestSetup.freshProviders(app);

        TestCA ca = new TestCA();
        // Registers the new CA with the app so the local verifier accepts certificates it issues.
        PdfTestSetup.trust(app, ca);

        // The nanoTime suffix gives each test a device name of its own, so it does not clash with
        // a device left by an earlier test.
        Device device = manager.createFileDevice("pdf" + System.nanoTime(), FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
        device.open();
        // Login must come before key generation and data writes; CryptoErrorsTest shows that a
        // write without it throws LoginException.
        device.login("123456");
        ContainerFile c = ((DeviceFile) device).createContainer("RSA");
        c.generateKeyPair(1024);
        // The certificate is issued over the container's own public key, so installing it passes
        // the key match. Its GIVENNAME value is what getCertGivenName returns later.
        c.setCert(true, new CertImp(null, ca.issue("CN=Signer,GIVENNAME=signer", c.getPubKey(true), true)));
        HSSeal s = new HSSeal();
        // A unique serial keeps the device key written below distinct, because that key is built
        // from the serial.
        s.setSealSn(String.valueOf(System.nanoTime()));
        s.setSealCn("seal");
        s.setSealName("Test Seal");
        s.setSealOwner("Signer");
        s.setSealIssueDate(new Date());
        // Validity runs from one day before now to one day after, so the seal is valid at signing
        // time.
        s.setSealStartDate(new Date(System.currentTimeMillis() - 86400000L));
        s.setSealExpiryDate(new Date(System.currentTimeMillis() + 86400000L));
        // Binds the seal to the signer certificate and embeds the red circle PNG as its image at
        // 40 by 40; a later test checks the binding by serial number.
        String sealB64 = new TXSealUtil().makeSeal("CN=Seal Issuer,C=CN", s, new HSCert(c.getCert(true).getCertB64()),
                new String(Base64.encode(redPng())), 40, 40, "png");
        device.writeData("seal" + s.getSealSn(), sealB64.getBytes("UTF-8"), false);

        // Both static loads must follow the device writes above. Index 0 of each list is then
        // taken as this test's certificate and seal.
        PDFApplication.loadCerts();
        PDFApplication.loadSeals();
        cert = (PDFCert) PDFApplication.getCertList().get(0);
        seal = PDFApplication.getSealList().get(0);
        cert.login("123456"); // else signing asks for the PIN in a dialog

        path = new File(app.getFilesDir(), "doc" + System.nanoTime() + ".pdf").getPath();
        // try-with-resources closes the PDFBox document after saving, before the view opens the
        // same file.
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            // Two blank pages, each with a top-level outline item pointing at it, titled Part 1
            // and Part 2; outlineOfTheDocumentIsKept reads these back.
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Part " + (i + 1));
                item.setDestination(page);
                outline.addLast(item);
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(path);
        }
        PDFApplication.setDocOutline(null); // left by the documents of earlier tests
        // setup() drives the activity through its lifecycle, so the view is attached to a live
        // window before the file opens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PDFView(activity);
        activity.setContentView(view);
        // Opens at page index 0; part of the loading runs through the main looper, which is why
        // idle follows.
        view.openFile(path, 0);
        idle();
    }

    private static byte[] redPng() throws Exception {
        // ARGB at 80 by 80, so the corners outside the oval stay transparent; the native graphics
        // mode keeps that alpha when Android decodes the image.
        BufferedImage image = new BufferedImage(80, 80, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillOval(0, 0, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including callbacks that worker threads
        // posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the flag is set (the signer and verifier work on threads). */
    private static void await(boolean[] done) throws Exception {
        // At most 600 rounds of 50 ms, about 30 seconds. Each round runs posted callbacks so that
        // a listener invoked through the main thread can set the flag.
        for (int i = 0; i < 600 && !done[0]; i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("finished in time", done[0]);
        // One more pass runs anything posted after the flag was set, such as page refreshes.
        idle();
    }

    /**
     * Success, failure and cancel all set done so await returns; only a failure keeps its
     * exception, for the caller to check.
     */
    private static class SignResult implements IPDFSignListener {
        final boolean[] done = new boolean[1];
        PDFException failure;

        public void onSignPre() {
        }

        public void onSignSuccess() {
            done[0] = true;
        }

        public void onSignFailed(PDFException e) {
            failure = e;
            done[0] = true;
        }

        public void onSignCancle() {
            done[0] = true;
        }
    }

    private void stampSeal(PointF at) throws Exception {
        SignResult result = new SignResult();
        view.signSealByLocation(seal, at, result);
        await(result.done);
        // Compares error messages rather than exceptions, so a failed stamp prints its message in
        // the assertion; null means no failure.
        assertEquals(null, result.failure == null ? null : result.failure.getErrorMessage());
    }

    private PDFSign hand(int authType) throws Exception {
        // A signature request with the test certificate and the red PNG as autograph, sized 20 by
        // 10. The authType passed in is read back as getAuthType after verification.
        PDFSign sign = new PDFSign();
        sign.setCert(cert);
        sign.setAuthType(authType);
        sign.setWidth(20);
        sign.setHeight(10);
        sign.setHaveAutograph();
        sign.setPicture(new String(Base64.encode(redPng())));
        return sign;
    }

    private List<IPDFSignature> verifyAll() throws Exception {
        return verifyAll(view);
    }

    /** Verifies every signature of the view's document; the signatures in order. */
    /** Changes one byte of the PDF's first revision (covered by a signature's ByteRange). */
    public static void flipByteOfFirstRevision(String path) throws Exception {
        // Offset 20 falls in the first revision, which a signature's ByteRange covers. A space is
        // replaced by a newline and any other byte by a space, so the byte always changes.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.seek(20);
            int b = file.read();
            // Seek again because read advanced the file pointer by one.
            file.seek(20);
            file.write(b == ' ' ? '\n' : ' ');
        }
    }

    public static List<IPDFSignature> verifyAll(PDFView view) throws Exception {
        // Starts verification of every signature and waits through await. A failure also sets the
        // flag, so callers see problems only through the statuses in the returned list.
        final boolean[] done = new boolean[1];
        view.verifySignature(new IPDFVerifyListener() {
            public void onVerifyPre() {
            }

            public void onVerifyFinish() {
                done[0] = true;
            }

            public void onVerifyFailed(PDFException e) {
                done[0] = true;
            }
        });
        await(done);
        // Results come from the verifier singleton for the view's context, not from the listener.
        return PDFSealVerifier.getInstance(view.getContext()).getSignatureSortList();
    }

    @Test
    public void openedDocumentShowsItsPagesOneAtATime() throws Exception {
        assertEquals(2, view.getPageCount());
        assertTrue(view.isFileLoadFinished());
        // The generated pages are blank, so the centre pixel of the displayed page bitmap is
        // white.
        Bitmap page = ((PageView) view.getmMuPDFReaderView().getDisplayedView()).getBitmap();
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
        view.gotoNextPage();
        idle();
        // Page numbers are zero-based, so 1 is the second and last page; a further gotoNextPage
        // leaves it there.
        assertEquals(1, view.getCurrentPage());
        view.gotoNextPage();
        assertEquals("no page after the last", 1, view.getCurrentPage());
        // Reopening must keep the current page and replace the reader, not add a second child
        // layout.
        view.reOpenFile(path);
        idle();
        assertEquals("reopened on the same page", 1, view.getCurrentPage());
        assertEquals("in one layout", 1, view.getChildCount());
    }

    @Test
    public void handwritingOnThePadIsCutToItsInk() throws Exception {
        PageView page = (PageView) view.getmMuPDFReaderView().getDisplayedView();
        // Adds the signature pad as the last child of the displayed page view, which the next line
        // relies on.
        view.addWritePadImp(app);
        SignaturePad pad = (SignaturePad) page.getChildAt(page.getChildCount() - 1);
        idle();
        PDFView.isScale = true; // one finger writes
        PDFView.isScan = false;
        // The stroke starts at (40,50) and makes ten moves of 10 by 3 pixels, ending at (140,80).
        // The ink therefore spans about 100 by 30 pixels.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 50, 0));
        for (int i = 1; i <= 10; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 40 + 10 * i, 50 + 3 * i, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 140, 80, 0));
        // The trimmed bitmap must lie between 60 and 120 wide and under 60 high: around the 100 by
        // 30 stroke, with slack for the line width.
        Bitmap ink = pad.checkTransparentSignatureBitmap();
        assertNotNull(ink);
        assertTrue("cut to the stroke: " + ink.getWidth() + "x" + ink.getHeight(),
                ink.getWidth() < 120 && ink.getWidth() > 60 && ink.getHeight() < 60);
    }

    /** A seal placed by dragging and pinched wider keeps its image between the two button rows. */
    @Test
    public void pinchingTheDraggedSealKeepsRoomForItsButtons() throws Exception {
        // The SignResult is never awaited; the placement is cancelled below once the sizes have
        // been read.
        view.signSealByDraggable(seal, null, null, null, new SignResult());
        idle();
        PDFSealSigner signer = PDFSealSigner.getInstance(view.getContext());
        SealImageView image = (SealImageView) signer.getSignerView().findViewById(com.artifex.mupdf.R.id.signer_seal_image);
        image.setZoomEnable(true);
        // Two pointers with ids 0 and 1. Pointer 0 stays at the origin, so the spread between the
        // fingers equals at[1].x.
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        int[] spreads = { 50, 60, 70, 80, 70 }; // three steps out, one back
        for (int i = 0; i < spreads.length; i++) {
            at[1].x = spreads[i];
            // The first event puts the second finger down, with pointer index 1 shifted into the
            // action; the rest are moves of both pointers.
            image.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // rows is the room the two button rows take, twice mSignHeight plus 20; the image must
        // fill the rest of the view's height. The sizes are read before the placement is
        // cancelled.
        int height = image.getHeight(), rows = 2 * image.mSignHeight + 20, imageHeight = image.mImageHeight;
        int width = image.getWidth(), imageWidth = image.mImageWidth, icon = image.mDrawableWidth;
        signer.onSignCancel();
        // Grown means taller than the button rows plus 40 pixels of image.
        assertTrue("grown: " + height, height > rows + 40);
        assertEquals("image height of the view's " + height, height - rows, imageHeight);
        assertEquals("image width of the view's " + width + " beside the drag icon", width - icon, imageWidth);
    }

    /** The busy bar shows its message on every draw, also a message set after the first. */
    @Test
    public void busyBarShowsItsLatestMessageOnEveryDraw() {
        // Laid out at 400 by 100 without a parent, so draw has a size to work with.
        BusyProgressBar bar = new BusyProgressBar(view.getContext());
        bar.layout(0, 0, 400, 100);
        List<String> texts = new ArrayList<>();
        // A canvas that records the string of each drawText call instead of drawing it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        // Two draws with the first message and one after changing it must record exactly three
        // texts in order. That shows each draw uses the current message and makes no other
        // drawText calls.
        bar.setMessage("正在打开");
        bar.draw(canvas);
        bar.draw(canvas);
        bar.setMessage("正在签名");
        bar.draw(canvas);
        assertEquals(Arrays.asList("正在打开", "正在打开", "正在签名"), texts);
    }

    @Test
    public void outlineOfTheDocumentIsKept() {
        // setUp clears the static outline before opening, so these entries come from this test's
        // document.
        List<PDFOutline> outline = PDFApplication.getDocOutline();
        assertEquals(2, outline.size());
        assertEquals("Part 2", outline.get(1).getTitle());
        // The page is zero-based and level 0 is top level, matching the second item built in
        // setUp.
        assertEquals(1, outline.get(1).getPage());
        assertEquals(0, outline.get(1).getLevel());
    }

    @Test
    public void applicationLoadsTheCertificatesAndSealsOfTheDevice() throws Exception {
        // setUp's device holds one container with one certificate.
        assertEquals(1, PDFApplication.getCertList().size());
        assertEquals("signer", cert.getCertGivenName());
        assertEquals("Test Seal", ((com.quasadex.pdf.seal.global.PDFSeal) seal).getSealName());
        assertEquals(cert.getSerialNumber(), seal.getBindingCert().getSerialNumber());
    }

    @Test
    public void stampedSealShowsOnThePageAndVerifies() throws Exception {
        // The same point is the stamp position and the probed pixel, so the seal's red centre must
        // land at (100,100) in bitmap coordinates.
        stampSeal(new PointF(100, 100));
        Bitmap page = ((PageView) view.getmMuPDFReaderView().getDisplayedView()).getBitmap();
        int pixel = page.getPixel(100, 100);
        assertTrue("seal red at its centre: " + Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
        List<IPDFSignature> signatures = verifyAll();
        assertEquals(1, signatures.size());
        // Status 1 is a passing verification here, and the status message is printed when it
        // differs. A seal stamp reports authType 0.
        assertEquals(signatures.get(0).getVerifyStatus().mMessage, 1, signatures.get(0).getVerifyStatus().mStatus);
        assertEquals(0, signatures.get(0).getAuthType());
    }

    @Test
    public void handwrittenAndTextSignaturesVerify() throws Exception {
        SignResult result = new SignResult();
        view.signByLocation(hand(1), new PointF(60, 60), 612, 1.0f, result); // the page width is no page index
        await(result.done);
        assertEquals(null, result.failure);
        result = new SignResult();
        // The shorter overload, without page width and scale.
        view.signByLocation(hand(2), new PointF(150, 200), result);
        await(result.done);
        assertEquals(null, result.failure);
        List<IPDFSignature> signatures = verifyAll();
        assertEquals(2, signatures.size());
        for (IPDFSignature signature : signatures) {
            assertEquals(signature.getVerifyStatus().mMessage, 1, signature.getVerifyStatus().mStatus);
            // Both signatures land on the first page, index 0.
            assertEquals(0, signature.getPage());
        }
        // The sort order follows the signing order: handwritten first, then text.
        assertEquals(1, signatures.get(0).getAuthType());
        assertEquals(2, signatures.get(1).getAuthType());
    }

    @Test
    public void appendedOrAlteredBytesFailTheVerification() throws Exception {
        stampSeal(new PointF(100, 100));
        // Keeps the signed bytes so they can be restored before the second tamper.
        byte[] signed = Files.readAllBytes(new File(path).toPath());
        // Appending after the signed revision leaves the signed ByteRange untouched, yet
        // verification must still report status 2 with the failure message.
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write("% appended\n".getBytes());
        }
        view.reOpenFile(path);
        idle();
        IPDFSignature.Status status = verifyAll().get(0).getVerifyStatus();
        assertEquals(2, status.mStatus);
        assertEquals("电子签名验证失败", status.mMessage);

        // Restores the signed file so the second check sees only the changed byte.
        Files.write(new File(path).toPath(), signed);
        flipByteOfFirstRevision(path);
        view.reOpenFile(path);
        idle();
        assertEquals(2, verifyAll().get(0).getVerifyStatus().mStatus);
    }

    @Test
    public void oneSignatureIsVerifiedOnItsOwn() throws Exception {
        stampSeal(new PointF(100, 100));
        // The verifier singleton lists the new signature after stamping.
        IPDFSignature signature = PDFSealVerifier.getInstance(app).getSignatureSortList().get(0);
        // the page on screen may already have verified it in the background: start from "none"
        signature.getVerifyStatus().mStatus = IPDFSignature.Status.VERIFY_STATUS_NONE;
        // This overload verifies synchronously: the status is checked right after, without
        // waiting.
        view.verifySignature(signature);
        assertEquals(1, signature.getVerifyStatus().mStatus);
    }

    @Test
    public void deletingTheLastSignatureGivesThePreviousRevisionBack() throws Exception {
        // Snapshots before and between the stamps, to compare the file against after each
        // deletion.
        byte[] original = Files.readAllBytes(new File(path).toPath());
        stampSeal(new PointF(100, 100));
        byte[] once = Files.readAllBytes(new File(path).toPath());
        stampSeal(new PointF(150, 250));
        List<IPDFSignature> signatures = PDFSealVerifier.getInstance(app).getSignatureSortList();
        assertEquals(2, signatures.size());
        final PDFException[] failure = new PDFException[1];
        IPDFDeleteListener listener = new IPDFDeleteListener() {
            public void onDeletePre() {
            }

            public void onDeleteSuccess() {
            }

            public void onDeleteFailed(PDFException e) {
                failure[0] = e;
            }

            public void onDeleteCancel() {
            }
        };
        // Deleting the older of two signatures is refused through onDeleteFailed.
        view.deleteSignature(signatures.get(0), listener);
        assertNotNull("only the last one goes", failure[0]);
        // Deleting the newer one must cut the file back to exactly the bytes it had after the
        // first stamp.
        view.deleteSignature(signatures.get(1), listener);
        assertArrayEquals(once, Files.readAllBytes(new File(path).toPath()));
        view.reOpenFile(path);
        // Waits up to about 30 seconds for the one remaining signature; there is no assertion
        // here, so if it never appears, get(0) or the comparison below fails.
        for (int i = 0; i < 600 && PDFSealVerifier.getInstance(app).getSignatureSortList().size() != 1; i++) {
            idle(); // the reopened file's signatures are read on a thread
            Thread.sleep(50);
        }
        view.deleteSignature(PDFSealVerifier.getInstance(app).getSignatureSortList().get(0), listener);
        // Deleting the last remaining signature must give back the unsigned file byte for byte.
        assertArrayEquals(original, Files.readAllBytes(new File(path).toPath()));
    }
}
