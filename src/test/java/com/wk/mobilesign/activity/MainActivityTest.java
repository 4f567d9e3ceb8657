/*
 * Drives MainActivity under Robolectric for a user logged in through ServerUser. Each test either
 * taps an item in the "+" popup or builds the activity with hand-in extras, then reads the next
 * started intent from the activity's shadow. The helpers are used in a fixed order: menu opens the
 * popup and clicks an item, next pops the started intent, and viewedPdf waits for the viewer
 * intent, checks its class and checks that the named file begins with the PDF marker. Pictures
 * supplies media-store rows and BlankPdfDocument supplies PDF output, so the activity can produce
 * real files on the JVM.
 */
package com.wk.mobilesign.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.activity.File.ChooseTemplateActivity;
import com.wk.mobilesign.activity.File.FileManageActivity;
import com.wk.mobilesign.activity.File.MyFileActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's "+" menu: each item ends in the viewer or the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt through create, start and resume before every test. Tests that need extras in the
     * starting intent build their own instance instead.
     */
    private MainActivity main;
    /**
     * Logged in before each test. Its phone names the folder that new files land in, and its
     * passCode is used to upload shared files.
     */
    private ServerUser me;

    /** A media store as on Android 10+: the DATA column is empty. */
    public static class Pictures extends ContentProvider {
        /**
         * Returns true so the provider counts as loaded once Robolectric attaches it.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with one row. The DISPLAY_NAME column, when requested, holds
         * photo.jpg, and every other requested column, DATA included, is null. A path column
         * therefore yields nothing, and the image bytes come only from the resolver stream
         * registered in the album test.
         */
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                row[i] = MediaStore.Images.Media.DISPLAY_NAME.equals(cols[i]) ? "photo.jpg" : null;
            }
            c.addRow(row);
            return c;
        }
        /**
         * Reports every URI as a JPEG, whatever its path.
         */
        @Override public String getType(Uri u) { return "image/jpeg"; }
        /**
         * Writes do nothing: insert gives no URI, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * ServerUser.login runs before the activity is built, so the activity starts up after that
     * login has happened.
     */
    @Before
    public void start() throws Exception {
        me = ServerUser.login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the "+" icon, takes the newest popup window the application has shown, and clicks the
     * given item inside it. The id must belong to that popup's content view, or findViewById
     * returns null and the click throws.
     */
    private void menu(int item) {
        main.findViewById(R.id.iv_main_add).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    /**
     * Each call consumes one started intent from the shadow's queue. It gives null when nothing
     * has been started since the previous call.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Encodes a black 60×40 RGB image as JPEG bytes with ImageIO on the JVM, so decoders receive a
     * genuine JPEG.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** Waits for the viewer to be started on a PDF; that PDF. */
    private File viewedPdf() throws Exception {
        // Peeks rather than pops, so the intent stays queued for next() on the following line.
        ServerUser.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = next();
        assertEquals(MyFileActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the file as a plain path in the filePath extra, not as a URI.
        File pdf = new File(viewer.getStringExtra("filePath"));
        // Only the first five bytes are compared, against the marker every PDF file begins with.
        byte[] head = new byte[5];
        try (FileInputStream in = new FileInputStream(pdf)) {
            in.read(head);
        }
        assertEquals("%PDF-", new String(head, "US-ASCII"));
        return pdf;
    }

    @Test
    public void albumImageBecomesAPdfInTheViewer() throws Exception {
        // The picked image's URI under the test authority. Its metadata comes from Pictures and
        // its bytes from the resolver shadow.
        Uri picked = Uri.parse("content://test.pictures/images/7");
        Robolectric.setupContentProvider(Pictures.class, "test.pictures");
        // openInputStream on the picked URI will return the JPEG bytes built above.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg()));

        menu(R.id.ll_item_main_add_album);
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the gallery result as if the user had picked the image, so the URI reaches the
        // activity's result handling.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The PDF takes the provider's display name with the extension swapped: photo.jpg becomes
        // photo.pdf.
        assertEquals("photo.pdf", viewedPdf().getName());
    }

    /** The camera writes the photo where the intent asked (through the app's FileProvider). */
    @Test
    public void photoBecomesAPdfInTheViewer() throws Exception {
        // Android names the process after the package when the manifest names none; Robolectric leaves it null
        main.getApplicationInfo().processName = main.getPackageName();
        menu(R.id.ll_item_main_add_take_photo);
        Intent camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output URI comes from the app's FileProvider. Asserting its authority ensures that
        // the path mapping used below is the one that applies.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.wk.mobilesign.provider.mobilesign3", out.getAuthority());
        String name = out.getLastPathSegment();
        // Does the camera's part by writing the photo to the file behind that URI: the URI's last
        // segment as the file name, under yizhengqian on external storage.
        File photo = new File(Environment.getExternalStorageDirectory(), "yizhengqian/" + name);
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg());
        // A capture result carries no data, so the activity has to find the photo at the path it
        // asked for.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // The PDF keeps the photo's base name; a segment such as a.jpg is expected to give a.pdf.
        assertEquals(name.replace(".jpg", ".pdf"), viewedPdf().getName());
    }

    /**
     * Robolectric does not implement android.graphics.pdf.PdfDocument ("document is closed!"): this test
     * double keeps the pages' sizes and writes them as blank pages with PDFBox.
     */
    @Implements(PdfDocument.class)
    public static class BlankPdfDocument {
        /**
         * Page infos in the order startPage received them. writeTo emits one page per entry,
         * whether or not finishPage was called.
         */
        private final List<PdfDocument.PageInfo> pages = new ArrayList<>();

        /**
         * Records the page info and returns a real PdfDocument.Page, built through its non-public
         * constructor, whose canvas draws onto a bitmap of the page's size. The app can draw on
         * it, but nothing drawn reaches the written PDF.
         */
        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            pages.add(info);
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        /**
         * Nothing needs doing, because page content is never kept.
         */
        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        /**
         * Writes one blank PDFBox page per recorded page, taking width and height as PDF points;
         * an A4 page of 595×842 stays 595×842. Try-with-resources closes the PDDocument after it
         * is saved.
         */
        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            try (PDDocument pdf = new PDDocument()) {
                for (PdfDocument.PageInfo info : pages) {
                    pdf.addPage(new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight())));
                }
                pdf.save(out);
            }
        }

        /**
         * There is no native document behind this class, so closing has nothing to release.
         */
        @Implementation
        protected void close() {
        }
    }

    /** "+" → new file: a name left empty is asked for again; a name gives a blank A4 page in the viewer. */
    @Test
    @Config(shadows = BlankPdfDocument.class)
    public void newBlankFileOpensInTheViewer() throws Exception {
        menu(R.id.ll_item_main_add_new_file);
        // The new-file item opens a rename dialog, which is the latest AlertDialog at this point.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_item_file_rename_name)).setText("  ");
        // A name made only of spaces is refused at once: a toast asks for a name, the dialog stays
        // up, and nothing is started.
        d.findViewById(R.id.ll_item_file_rename_confirm).performClick();
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertNull(next());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // a second tap in quick succession is ignored
        ((EditText) d.findViewById(R.id.et_item_file_rename_name)).setText("合同");
        d.findViewById(R.id.ll_item_file_rename_confirm).performClick();
        File pdf = viewedPdf();
        // The file is the typed name plus .pdf, inside a folder named after the logged-in user's
        // phone number.
        assertEquals(me.phone + "/合同.pdf", pdf.getParentFile().getName() + "/" + pdf.getName());
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            // 842 points is the A4 height. BlankPdfDocument copies page sizes unchanged, so this
            // checks the size the app requested.
            assertEquals(842f, doc.getPage(0).getMediaBox().getHeight(), 0f);
        }
    }

    @Test
    public void openFileAndTemplateOpenTheirScreens() {
        menu(R.id.ll_item_main_add_open_file);
        // Each of these items starts its screen directly, with no result round trip, so next()
        // right after the click finds the intent.
        assertEquals(FileManageActivity.class.getName(), next().getComponent().getClassName());
        menu(R.id.ll_item_main_add_choose_template);
        assertEquals(ChooseTemplateActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void fileHandedInByAnotherScreenOpensInTheViewer() {
        // A second MainActivity, started with the ShareActivity flag and a source path, as another
        // screen hands a file over. The test creates no file at that path, because only the
        // forwarded intent is checked.
        MainActivity shared = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("ShareActivity", 1).putExtra("srcFilePath", "/sdcard/yizhengqian/收到.pdf")).setup().get();
        // Advances the main looper 2.1 seconds, so work the activity posts with a delay of up to
        // that long has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));

        Intent viewer = shadowOf(shared).getNextStartedActivity();
        assertEquals(MyFileActivity.class.getName(), viewer.getComponent().getClassName());
        // The source path is passed through to the viewer's filePath unchanged.
        assertEquals("/sdcard/yizhengqian/收到.pdf", viewer.getStringExtra("filePath"));
    }

    /** A link handed in by the link screen: checkFileAuth lets me open it in the viewer; a dead link or a file I may not decrypt shows the server's word. */
    @Test
    public void sharedLinkHandedInOpensInTheViewer() throws Exception {
        // Uploads a file as me and shares it to my own phone; the share call's data field is the
        // share id.
        String id = com.wk.mobilesign.activity.File.FileCabinetTest.upload(me.passCode, "链接.pdf");
        String sid = ServerUser.post("v1/shareFile/share", "id", id, "phoneNums", me.phone).getString("data");
        MainActivity shared = handIn(sid);
        ServerUser.idleUntil(() -> shadowOf(shared).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(shared).getNextStartedActivity();
        assertEquals(MyFileActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is told to download through the share: isOpenDownloadUrl is set, and it also
        // gets the share id and the name that was handed in.
        assertTrue(viewer.getBooleanExtra("isOpenDownloadUrl", false));
        assertEquals(sid, viewer.getStringExtra("fileSid"));
        assertEquals("链接", viewer.getStringExtra("fileName"));

        // a dead link, and one to another user's envelope my certificates can't open
        ServerUser other = ServerUser.login();
        String keys = "[{\"sn\":\"1234\",\"msg\":\"00\"}]";
        // Envelope bytes: a fixed marker, seven zero chars, one char holding the key list's
        // length, then the list itself. ISO-8859-1 turns each char into exactly one byte, so the
        // length fits in that single byte only while the list is under 256 chars.
        byte[] env = ("#TELLAFEN_YZQ_FORMAT#\0\0\0\0\0\0\0" + (char) keys.length() + keys).getBytes("ISO-8859-1");
        String locked = ServerUser.post("v1/shareFile/share", "id", com.wk.mobilesign.activity.File.FileCabinetTest
                .upload(other.passCode, "密件.pdf", env), "phoneNums", other.phone).getString("data");
        // Stores my passCode before the links are handed in, so both refusals are checked as me
        // rather than as the other user.
        com.wk.mobilesignaar.utils.SPUtils.setString("passCode", me.passCode);
        // Each pair is a share id and the toast expected for it: first an id that matches no
        // share, then the other user's file.
        for (String[] link : new String[][]{{"no-such-link", "分享已失效"}, {locked, "您没有权限打开此文件"}}) {
            MainActivity refused = handIn(link[0]);
            // Waits for this exact text, because the previous iteration's toast is still the
            // latest until the new one appears.
            ServerUser.idleUntil(() -> link[1].equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(link[1], ShadowToast.getTextOfLatestToast());
            // A refused link must start no screen.
            assertNull(shadowOf(refused).getNextStartedActivity());
        }
    }

    /**
     * Starts MainActivity with the UrlShareActivity flag, the share id and the name 链接, then
     * advances the main looper 2.1 seconds for the delayed hand-in work. Server replies may still
     * be pending afterwards, so callers keep waiting.
     */
    private static MainActivity handIn(String sid) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("UrlShareActivity", 1)
                .putExtra("fileSid", sid).putExtra("fileName", "链接")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        return m;
    }

    /**
     * The one-time fingerprint login offer on a device with a secure lock screen and an enrolled finger.
     * Its key lives in AndroidKeyStore, which Robolectric does not provide, so after the offer the test
     * hands the finger dialog a plain AES cipher (the step after the key) and the finger matches.
     */
    @Test
    public void fingerprintOfferTurnsFingerprintLoginOn() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowFingerprintManager fingers = org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        // Hardware, one enrolled finger and a secure keyguard are all set before the activity is
        // built. The offer dialog is already showing once setup returns.
        fingers.setIsHardwareDetected(true);
        fingers.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("是否开启指纹登录?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A ready-initialised cipher that can take the place of the one the keystore step would
        // produce.
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(new byte[16], "AES"));
        // Calls the private showFingerPrintDialog by reflection, entering the flow just after the
        // keystore step.
        ReflectionHelpers.callInstanceMethod(m, "showFingerPrintDialog", ClassParameter.from(javax.crypto.Cipher.class, cipher));
        // Lets the dialog start listening before the finger is reported.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The shadow reports success to the registered callback. The idle after it runs the
        // main-thread work that stores the flag and shows the toast.
        fingers.authenticationSucceeds();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(com.wk.mobilesign.activity.Finger.FingerprintUtil.getFingerPrintFlag(m));
        assertEquals("认证成功,指纹登录已开启", ShadowToast.getTextOfLatestToast());
    }
}
