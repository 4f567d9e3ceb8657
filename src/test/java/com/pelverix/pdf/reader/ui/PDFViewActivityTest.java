/*
 * Drives the reader's screens under Robolectric: opening a file from the browser, stamping and
 * verifying a seal, following the outline, the history, settings and file detail screens, and
 * changing a certificate password. setUp runs before each test and fills the static fields. It
 * rebuilds the providers to trust a new TestCA, makes a file device that holds an RSA key, its
 * certificate and one seal stored as device data, and loads the certificate and seal lists into
 * PDFApplication with the certificate logged in. It also writes a two-page PDF with a two-entry
 * outline to the Download folder using PDFBox. The helpers find views by text or type by walking
 * the view tree, run the main looper, and poll conditions, because signing and verifying finish on
 * other threads.
 */
package com.pelverix.pdf.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.PointF;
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
import com.pelverix.pdf.reader.adapter.FileListItem;
import com.pelverix.pdf.reader.util.FileHistory;
import com.quasadex.base.SealManager;
import com.quasadex.seal.app.SealFactory;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PdfTestSetup;
import com.quasadex.pdf.seal.IPDFSignListener;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.PDFView;
import com.quasadex.pdf.seal.TimeShowUtil;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.sign.SealImageView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org3.bouncycastle.util.encoders.Base64;

import stubserver.StubServer;

/**
 * The reader's viewer jobs as a user does them: a document of two pages with an outline in the
 * Download folder, and a file-device certificate of the test CA with one seal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewActivityTest {
    /**
     * Static so that the static helpers can reach them; setUp gives all four new values before
     * every test.
     */
    static AppContext app;
    static PDFCert cert;
    static String sealSn;
    static File pdf;

    @Before
    public void setUp() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        // Storage permissions are granted so the activities can read and write the Download
        // folder.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProviderManager manager = PdfTestSetup.freshProviders(app);

        TestCA ca = new TestCA();
        PdfTestSetup.trust(app, ca);

        Device device = manager.createFileDevice("rd" + System.nanoTime(), FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
        device.open();
        device.login("123456");
        ContainerFile c = ((DeviceFile) device).createContainer("RSA");
        c.generateKeyPair(1024);
        // The certificate is issued by the CA trusted just above, so verification can accept the
        // signature it later makes.
        c.setCert(true, new CertImp(null, ca.issue("CN=Signer,GIVENNAME=signer", c.getPubKey(true), true)));
        HSSeal s = new HSSeal();
        // A nanoTime serial number lets the sign broadcast be matched against this exact seal.
        sealSn = String.valueOf(System.nanoTime());
        s.setSealSn(sealSn);
        s.setSealCn("seal");
        s.setSealName("Test Seal");
        s.setSealOwner("Signer");
        s.setSealIssueDate(new Date());
        // The seal is valid from one day (86400000 ms) before now until one day after, so signing
        // during the test falls inside that window.
        s.setSealStartDate(new Date(System.currentTimeMillis() - 86400000L));
        s.setSealExpiryDate(new Date(System.currentTimeMillis() + 86400000L));
        // The seal binds the certificate to the red circle picture, sized 40 by 40, and is written
        // as UTF-8 bytes under the key "seal" plus its serial number.
        device.writeData("seal" + sealSn, new TXSealUtil().makeSeal("CN=Seal Issuer,C=CN", s,
                new HSCert(c.getCert(true).getCertB64()), new String(Base64.encode(redPng())), 40, 40, "png").getBytes("UTF-8"), false);
        // Certificates are loaded before seals; the first certificate in the list is logged in
        // with the device PIN before any signing.
        PDFApplication.loadCerts();
        PDFApplication.loadSeals();
        cert = (PDFCert) PDFApplication.getCertList().get(0);
        cert.login("123456");

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        pdf = new File(dir, "doc.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            // Two pages, each with an outline entry "Part n" that points to it, so the viewer
            // shows "1/2" and outline row 1 leads to page index 1.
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
        // Clears the outline PDFApplication keeps, so none from an earlier test is carried over.
        PDFApplication.setDocOutline(null);
        Field folder = com.pelverix.pdf.reader.fragment.FileListOpenFragment.class.getDeclaredField("mDirectory");
        folder.setAccessible(true);
        // mDirectory is static, so null is passed as the target object.
        folder.set(null, null); // the browser keeps the last folder, here one of an earlier test
    }

    static byte[] redPng() throws Exception {
        // An 80 by 80 ARGB image with a filled red circle; the corners stay transparent.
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
        // Runs the tasks waiting on the main looper, which is where posted UI work happens under
        // Robolectric.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (signing and verifying run on threads). */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls for up to 600 × 50 ms = 30 s and idles each round; after the assertion, one more
        // idle runs whatever the finished work posted.
        for (int i = 0; i < 600 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("finished in time", done.call());
        idle();
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals the given
     * string; returns null if there is none.
     */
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
        // The root itself is returned when it has the type, before any of its children are
        // searched.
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
        // The idle after the click lets any dialog or activity start that the click posts take
        // effect.
        view.performClick();
        idle();
    }

    private PDFViewActivity viewer() {
        // The data URI is the bare file path, with no scheme.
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
        // row stays -1 when the file is not listed; with several matches, the last one wins.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (pdf.getPath().equals(((com.pelverix.pdf.reader.adapter.FileListItem) list.getAdapter().getItem(i)).mPath))
                row = i;
        list.performItemClick(null, row, row);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), next.getComponent().getClassName());
        PDFViewActivity viewer = Robolectric.buildActivity(PDFViewActivity.class, next).setup().get();
        idle();
        // "1/2" is the page indicator for the first of the two pages.
        assertTrue(find(viewer.getWindow().getDecorView(), "1/2") != null);
    }

    @Test
    public void aSealPickedAndPlacedIsStampedAndToldToTheHost() throws Exception {
        PDFViewActivity viewer = viewer();
        click(viewer, "盖章");
        final Dialog picker = ShadowDialog.getLatestDialog();
        // The grid's adapter is set asynchronously, so the test waits for it before it picks seal
        // 0.
        await(() -> ((GridView) picker.findViewById(R.id.gv_quick_option_list)).getAdapter() != null);
        GridView grid = (GridView) picker.findViewById(R.id.gv_quick_option_list);
        grid.performItemClick(null, 0, 0);
        idle();
        SealImageView seal = findType(viewer.getWindow().getDecorView(), SealImageView.class);
        assertNotNull("the seal to place", seal);
        // The seal's bottom corners are private, so they are read by reflection to find where to
        // tap.
        Field lb = SealImageView.class.getDeclaredField("LBpoint"), rb = SealImageView.class.getDeclaredField("RBpoint");
        lb.setAccessible(true);
        rb.setAccessible(true);
        android.graphics.Point l = (android.graphics.Point) lb.get(seal), r = (android.graphics.Point) rb.get(seal);
        float x = (l.x + r.x) / 2f + 5, y = l.y + 5; // the confirm mark, just right of the middle under the seal
        long t = SystemClock.uptimeMillis();
        seal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        seal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Waits until the latest broadcast is ACTION_SIGN, because other broadcasts may be sent
        // before it.
        await(() -> !shadowOf(app).getBroadcastIntents().isEmpty()
                && PDFViewActivity.ACTION_SIGN.equals(shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction()));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent told = sent.get(sent.size() - 1);
        // signResult "0", the serial number from setUp and the file name must all reach the host.
        assertEquals("0", told.getStringExtra("signResult"));
        assertEquals(sealSn, told.getStringExtra("sealSN"));
        assertEquals("doc.pdf", told.getStringExtra("pdfName"));
    }

    /** Stamps the first seal at (100, 100) of the viewer's page and waits until it is signed. */
    static void stamp(PDFViewActivity viewer) throws Exception {
        // Only onSignSuccess sets the flag, so a failed or cancelled signing leaves await to fail
        // after its 30 s.
        final boolean[] done = new boolean[1];
        // Signs with the first seal of PDFApplication's list at point (100, 100).
        findType(viewer.getWindow().getDecorView(), PDFView.class).signSealByLocation(PDFApplication.getSealList().get(0),
                new PointF(100, 100), new IPDFSignListener() {
                    public void onSignPre() {
                    }

                    public void onSignSuccess() {
                        done[0] = true;
                    }

                    public void onSignFailed(PDFException e) {
                    }

                    public void onSignCancle() {
                    }
                });
        await(() -> done[0]);
    }

    @Test
    public void verifyingListsTheSignaturesAndOpensOnesDetail() throws Exception {
        PDFViewActivity viewer = viewer();
        stamp(viewer);
        click(viewer, "验证");
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(viewer);
        // The signature list may be started from a worker thread, so the test waits for the start
        // instead of checking right away.
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(PDFSignatureListActivity.class.getName(), next.getComponent().getClassName());
        PDFSignatureListActivity list = Robolectric.buildActivity(PDFSignatureListActivity.class, next).setup().get();
        // The single stamp made above must be counted once in the total and once as valid.
        assertEquals("本文档共有印章/签字1个", ((TextView) list.findViewById(R.id.tv_seal_verify_list_num_total)).getText().toString());
        assertEquals("有效印章/签字1个", ((TextView) list.findViewById(R.id.tv_seal_verify_list_num_success)).getText().toString());
        ((ListView) list.findViewById(R.id.lv_seal_verify_list)).performItemClick(null, 0, 0);
        final PDFSignatureDetailActivity detail = Robolectric.buildActivity(PDFSignatureDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        final TextView overview = (TextView) detail.findViewById(R.id.tv_signature_detail_overview);
        // The overview text is filled in after verification ends, so the test waits until it is
        // non-empty.
        await(() -> overview.getText().length() > 0);
        assertEquals("验证文档完好无损", overview.getText().toString());
    }

    @Test
    public void anOutlineEntryTappedTurnsToItsPage() {
        PDFViewActivity viewer = viewer();
        click(viewer, "目录");
        // The outline button starts PDFOutlineActivity; tapping row 1 ("Part 2") must finish it
        // with a result.
        Intent next = shadowOf(viewer).getNextStartedActivity();
        PDFOutlineActivity outline = Robolectric.buildActivity(PDFOutlineActivity.class, next).setup().get();
        ((ListView) outline.findViewById(R.id.lv_pdf_outline_list)).performItemClick(null, 1, 1);
        assertTrue(outline.isFinishing());
        // The two activities were built separately, so the outline's result is passed to the
        // viewer by hand.
        shadowOf(viewer).receiveResult(next, shadowOf(outline).getResultCode(), shadowOf(outline).getResultIntent());
        idle();
        // Page numbers are zero-based here: 1 is the second page.
        assertEquals(1, findType(viewer.getWindow().getDecorView(), PDFView.class).getCurrentPage());
    }

    @Test
    public void historyGroupsTheFilesByDayOfTheirVisit() {
        long day = 86400000L, now = System.currentTimeMillis();
        // Two stored history entries of the form name:path:time, one day before
        // getYesterdayWeeHour() and 1000 ms before getTodayWeeHour(), which puts them under
        // different day headers.
        app.getSharedPreferences("FileHistoryPreferences", 0).edit().putInt("FileHistoryCount", 2)
                .putString("FilePath_0", "FilePath_0:/old.pdf:" + (FileHistory.getYesterdayWeeHour() - day))
                .putString("FilePath_1", "FilePath_1:/yesterday.pdf:" + (FileHistory.getTodayWeeHour() - 1000)).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView files = (ListView) main.findViewById(R.id.lv_file_browser_list);
        files.performItemClick(null, files.getAdapter().getCount() - 1, 0); // doc.pdf, the only file
        assertEquals(PDFViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, "历史");
        ListView list = (ListView) main.findViewById(R.id.lv_file_browser_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FileListItem item = (FileListItem) list.getAdapter().getItem(i);
            // Header rows have no path and print their title; file rows print only the file name.
            rows.append(item.mPath == null ? item.mTitle : new File(item.mPath).getName()).append(' ');
        }
        // Today's visit to doc.pdf comes first, then the two stored entries, each under its own
        // day header.
        assertEquals("今天 doc.pdf 昨天 yesterday.pdf 更早 old.pdf ", rows.toString());
    }

    @Test
    public void settingsRowsStoreTheirValuesInTheConfig() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "设置");
        // The flag is read before the toggle, so the check holds whatever value was stored before.
        boolean shown = PDFApplication.getConfig().getTimeShowEnable();
        main.findViewById(R.id.tb_setting_time_show_enable).performClick();
        main.findViewById(R.id.rl_settings_time_show_format).performClick();
        idle();
        // Picks the second entry of the format dialog, which must match the second supported
        // format value.
        findType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        IPDFConfig.Factory.reset();
        assertEquals(!shown, PDFApplication.getConfig().getTimeShowEnable());
        assertEquals(TimeShowUtil.getSupportFormatValue()[1], PDFApplication.getConfig().getTimeShowFormat());
    }

    @Test
    public void theFileMenuShowsTheFilesDetail() {
        // both screens turned once: each keeps one page
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        idle();
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(java.util.Objects::nonNull).count());
        ListView files = (ListView) main.findViewById(R.id.lv_file_browser_list);
        int row = files.getAdapter().getCount() - 1;
        // The row view is built straight from the adapter; clicking its menu icon opens the popup,
        // whose listener is called with the info item.
        View view = files.getAdapter().getView(row, null, files);
        view.findViewById(R.id.iv_file_browser_itme_menu).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_file_open_infor));
        FileDetailActivity detail = Robolectric.buildActivity(FileDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        assertEquals(1, detail.getSupportFragmentManager().getFragments().stream().filter(java.util.Objects::nonNull).count());
        assertEquals("doc.pdf", ((TextView) detail.findViewById(R.id.tv_file_detail_file_name)).getText().toString());
        // The size is shown as the byte length followed by "Bytes".
        assertEquals(pdf.length() + "Bytes", ((TextView) detail.findViewById(R.id.tv_file_detail_file_size)).getText().toString());
        assertEquals(pdf.getPath(), ((TextView) detail.findViewById(R.id.tv_file_detail_file_location)).getText().toString());
    }

    @Test
    public void theCertificatesPasswordIsChangedFromItsDetail() throws Exception {
        StubServer.ensureStarted(); // the key password is kept by the seal server: enrol a certificate there and install it
        java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        java.security.KeyPair keys = g.generateKeyPair();
        String name = "Pw" + System.nanoTime(), phone = String.valueOf(System.nanoTime());
        // A new key pair and a TestCA certificate, with a unique CN so PDFApplication.getCert can
        // find it by name.
        java.security.cert.Certificate issued = new TestCA().issue("CN=" + name + ",GIVENNAME=g", keys.getPublic().getEncoded(), true);
        java.security.KeyStore p12 = java.security.KeyStore.getInstance("PKCS12", "BC2");
        p12.load(null, null);
        p12.setKeyEntry("sign", keys.getPrivate(), "p12pw".toCharArray(), new java.security.cert.Certificate[] { issued });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p12.store(out, "p12pw".toCharArray());
        // Enrols the PKCS12, Base64 and URL-encoded, for the phone number; the install code is
        // then requested, read back from the sms endpoint and used to install the certificate.
        http("/enrol.do", "phone=" + phone + "&password=p12pw&p12=" + java.net.URLEncoder.encode(new String(Base64.encode(out.toByteArray())), "UTF-8"));
        new SealManager(app).getInstallCode(phone);
        new SealFactory(app).installSeal(new org.json.JSONObject(http("/sms.do?phone=" + phone, null)).getString("installCode"));
        // Certificates are reloaded so the newly installed one can be looked up.
        PDFApplication.loadCerts();
        PDFCert enrolled = PDFApplication.getCert(name);

        // A plain activity is needed as the caller of the static startCertActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CertDetailActivity.startCertActivity(host, enrolled, true);
        CertDetailActivity detail = Robolectric.buildActivity(CertDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(name, ((TextView) detail.findViewById(R.id.tv_cert_detail_user_cn)).getText().toString());
        // "Test CA" is the issuer CN of every TestCA certificate.
        assertEquals("Test CA", ((TextView) detail.findViewById(R.id.tv_cert_detail_issuer_cn)).getText().toString());
        detail.findViewById(R.id.tv_cert_detail_set_passwd).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<android.widget.EditText> fields = new java.util.ArrayList<>();
        // Input fields are collected in view-tree order: current password, new password,
        // confirmation.
        collect(dialog, fields);
        fields.get(0).setText("p12pw");
        fields.get(1).setText("newpw");
        fields.get(2).setText("newpw");
        find(dialog, "确定").performClick();
        // The change finishes asynchronously, so the test waits for the success toast.
        await(() -> "密码修改成功".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // Logging out first makes the next login check the new password.
        enrolled.logout();
        enrolled.login("newpw"); // throws on a wrong password
    }

    private static String http(String path, String form) throws Exception {
        // This server's base address comes from the seal.server.url system property; a form body
        // turns the request into a POST.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("seal.server.url") + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    static void collect(View view, List<android.widget.EditText> fields) {
        // Adds every EditText to the list, depth-first in child order.
        if (view instanceof android.widget.EditText)
            fields.add((android.widget.EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), fields);
    }
}
