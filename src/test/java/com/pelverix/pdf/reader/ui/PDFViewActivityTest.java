package com.pelverix.pdf.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.pdf.reader.AppContext;
import com.pelverix.pdf.reader.MainActivity;
import com.pelverix.pdf.reader.R;
import com.quasadex.base.ConfigManager;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.sign.SealImageView;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.TestCA;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.tellafen.crypto.imp.CertImp;
import com.tellafen.crypto.imp.file.ContainerFile;
import com.tellafen.crypto.imp.file.DeviceFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org3.bouncycastle.util.encoders.Base64;

/**
 * The reader's viewer jobs as a user does them: a document of two pages with an outline in the
 * Download folder, and a file-device certificate of the test CA with one seal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewActivityTest {
    static AppContext app;
    static PDFCert cert;
    static String sealSn;
    static File pdf;

    @Before
    public void setUp() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        ProviderManager manager = ProviderManager.Factory.getInstance(app);
        for (int i = 0; i < 100 && !manager.isInited(); i++)
            Thread.sleep(50);
        manager.reset();
        manager.finalize();
        manager.clearProviders();
        manager.addProviders(CryptoConfigFactory.getInstance(app).create(app, app.getAssets().open("crypto.xml")).createProviders());
        manager.initialize();
        manager.setContext(app);

        TestCA ca = new TestCA();
        new ConfigManager(app).setLocalKeyValue("cert.localverify.chaincount", "1");
        new ConfigManager(app).setLocalKeyValue("cert.localverify.chaincount.1", new String(Base64.encode(ca.issue("CN=Test CA", ca.keys.getPublic().getEncoded(), true).getEncoded())));
        Field cached = com.quasadex.seseal.Config.class.getDeclaredField("properties");
        cached.setAccessible(true);
        cached.set(null, null);
        IPDFConfig.Factory.reset();

        Device device = manager.createFileDevice("rd" + System.nanoTime(), FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
        device.open();
        device.login("123456");
        ContainerFile c = ((DeviceFile) device).createContainer("RSA");
        c.generateKeyPair(1024);
        c.setCert(true, new CertImp(null, ca.issue("CN=Signer,GIVENNAME=signer", c.getPubKey(true), true)));
        HSSeal s = new HSSeal();
        sealSn = String.valueOf(System.nanoTime());
        s.setSealSn(sealSn);
        s.setSealCn("seal");
        s.setSealName("Test Seal");
        s.setSealOwner("Signer");
        s.setSealIssueDate(new Date());
        s.setSealStartDate(new Date(System.currentTimeMillis() - 86400000L));
        s.setSealExpiryDate(new Date(System.currentTimeMillis() + 86400000L));
        device.writeData("seal" + sealSn, new TXSealUtil().makeSeal("CN=Seal Issuer,C=CN", s,
                new HSCert(c.getCert(true).getCertB64()), new String(Base64.encode(redPng())), 40, 40, "png").getBytes("UTF-8"), false);
        PDFApplication.loadCerts();
        PDFApplication.loadSeals();
        cert = (PDFCert) PDFApplication.getCertList().get(0);
        cert.login("123456");

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        pdf = new File(dir, "doc.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Part " + (i + 1));
                item.setDestination(page);
                outline.addLast(item);
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(pdf);
        }
        PDFApplication.setDocOutline(null);
    }

    static byte[] redPng() throws Exception {
        BufferedImage image = new BufferedImage(80, 80, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillOval(0, 0, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (signing and verifying run on threads). */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("finished in time", done.call());
        idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static <T extends View> T findType(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    private PDFViewActivity viewer() {
        Intent intent = new Intent(app, PDFViewActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(pdf.getPath()));
        PDFViewActivity viewer = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        idle();
        return viewer;
    }

    @Test
    public void aPdfTappedInTheFileBrowserOpensInTheViewer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = (ListView) main.findViewById(R.id.lv_file_browser_list);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (pdf.getPath().equals(((com.pelverix.pdf.reader.adapter.FileListItem) list.getAdapter().getItem(i)).mPath))
                row = i;
        list.performItemClick(null, row, row);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), next.getComponent().getClassName());
        PDFViewActivity viewer = Robolectric.buildActivity(PDFViewActivity.class, next).setup().get();
        idle();
        assertTrue(find(viewer.getWindow().getDecorView(), "1/2") != null);
    }

    @Test
    public void aSealPickedAndPlacedIsStampedAndToldToTheHost() throws Exception {
        PDFViewActivity viewer = viewer();
        click(viewer, "盖章");
        final Dialog picker = ShadowDialog.getLatestDialog();
        await(() -> ((GridView) picker.findViewById(R.id.gv_quick_option_list)).getAdapter() != null);
        GridView grid = (GridView) picker.findViewById(R.id.gv_quick_option_list);
        grid.performItemClick(null, 0, 0);
        idle();
        SealImageView seal = findType(viewer.getWindow().getDecorView(), SealImageView.class);
        assertNotNull("the seal to place", seal);
        Field lb = SealImageView.class.getDeclaredField("LBpoint"), rb = SealImageView.class.getDeclaredField("RBpoint");
        lb.setAccessible(true);
        rb.setAccessible(true);
        android.graphics.Point l = (android.graphics.Point) lb.get(seal), r = (android.graphics.Point) rb.get(seal);
        float x = (l.x + r.x) / 2f + 5, y = l.y + 5; // the confirm mark, just right of the middle under the seal
        long t = SystemClock.uptimeMillis();
        seal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        seal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        await(() -> !shadowOf(app).getBroadcastIntents().isEmpty()
                && PDFViewActivity.ACTION_SIGN.equals(shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction()));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent told = sent.get(sent.size() - 1);
        assertEquals("0", told.getStringExtra("signResult"));
        assertEquals(sealSn, told.getStringExtra("sealSN"));
        assertEquals("doc.pdf", told.getStringExtra("pdfName"));
    }
}
