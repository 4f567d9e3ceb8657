/*
 * Robolectric tests of pages reached from MainActivity's third tab, which the @Before method opens
 * after logging in. The open helper taps a row and takes the intent that tap started, and each
 * test builds the started activity itself from that intent. The tests cover the web pages and
 * their offline handling and the certificate-application row when no app handles it. They also
 * cover the QR code's save and share actions with receiver cleanup on destroy, and a profile
 * answer that arrives after the screen is gone.
 */
package com.wk.mobilesign.activity.Mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.http.HttpUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's pages: about, agreement, privacy (web pages), the promotion QR code, certificate application. */
@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {
    private MainActivity main;

    @Before
    public void mineTab() throws Exception {
        ServerUser.login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_main_3).performClick();
        // Idling runs the tab's pending work so its rows exist before a test clicks them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the click started nothing. Otherwise it removes the intent from the queue,
     * so a second call sees only newer starts.
     */
    private Intent open(int row) {
        ServerUser.resetClick();
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Each page loads its address (the build's loginType "0" pages); offline it goes blank with a message. */
    @Test
    public void aboutAgreementPrivacyPages() throws Exception {
        // Each pair is the row to tap and the web view on the page it opens, and urls is indexed
        // the same way.
        int[][] pages = {{R.id.ll_mine_about_us, R.id.wv_about_us}, {R.id.ll_mine_agreement, R.id.wv_agreement},
                {R.id.ll_mine_private, R.id.wv_private}};
        String[] urls = {"http://www.partner-two.example/gsjs/index.html",
                "http://www.signservice.example/public/html/003.html", "http://www.signservice.example/public/html/004.html"};
        for (int i = 0; i < pages.length; i++) {
            Intent intent = open(pages[i][0]);
            // The activity is built with the intent so that any extras it carries reach the page.
            Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            WebView web = page.findViewById(pages[i][1]);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            // Simulates a failed host lookup through the page's own client, which should blank the
            // view and show a toast.
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", urls[i]);
            assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
            assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * "Apply for a certificate" launches WeChat's mini program only where WeChat is installed; the
     * served SDK finds no WeChat app here, so the tab asks for it and sends nothing.
     */
    @Test
    public void applyCertificateWithoutWeChat() throws Exception {
        // A null intent shows that no activity was started.
        assertNull(open(R.id.ll_mine_apply_key_cert));
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** The user's QR code: "save" puts it into the camera album, "share" offers it to other apps; leaving lets its receiver go. */
    @Test
    public void promotionQrSaveAndShare() throws Exception {
        org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().processName = "com.wk.mobilesign"; // as Android sets it
        ActivityController<ExtensionActivity> screen = Robolectric.buildActivity(ExtensionActivity.class, open(R.id.ll_mine_extension)).setup();
        final ExtensionActivity qr = screen.get();
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/移证签推广二维码.jpg");
        // Waits until the QR code's address is loaded or a toast reports a failure, so the save
        // has an image to write.
        ServerUser.idleUntil(() -> !"".equals(ReflectionHelpers.getField(qr, "QRCodeUrl")) || ShadowToast.getTextOfLatestToast() != null);
        qr.findViewById(R.id.tv_extension_save_local).performClick();
        ServerUser.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
        // The saved JPEG is read back and its pixels are taken row by row. The code is then
        // decoded as a pure barcode, and its text must end with this user's invite address.
        BufferedImage img = ImageIO.read(album);
        int[] rgb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        assertTrue(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(),
                img.getHeight(), rgb))), java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, true))
                .getText().endsWith("/register?inviter=" + SPUtils.getString("userId", "")));

        qr.findViewById(R.id.tv_extension_share).performClick();
        ServerUser.idleUntil(() -> shadowOf(qr).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        // Sharing wraps the send intent in a chooser, and the file name is checked through the
        // stream URI's last segment.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("移证签推广二维码.jpg", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // Destroying the screen must unregister the download receiver, so no receiver is left for
        // that action.
        screen.destroy();
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.ExtensionActivity.fileDownload")).isEmpty());
    }

    /** The profile's answer on resume ("log in again", to a stale pass code) that comes after the screen closed is dropped. */
    @Test
    public void profileAnswerAfterTheScreenClosedIsDropped() throws Exception {
        // An ordinary identity with a stale pass code makes the profile request come back asking
        // for a new login.
        SPUtils.setString("userIdentity", "0");
        SPUtils.setString("passCode", "stale");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.ll_main_3).performClick();
        // Running the tab switch now makes the resumed tab send its profile request before the
        // screen is torn down.
        screen.get().getSupportFragmentManager().executePendingTransactions(); // the tab resumes and asks
        screen.pause().stop().destroy();
        // Waits until the HTTP client has no running calls, meaning the answer has arrived after
        // destroy.
        ServerUser.idleUntil(() -> HttpUtils.getInstance().dispatcher().runningCallsCount() == 0);
        // Delivers any callback posted by that answer to the main thread.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No started activity means the late answer did not open the login screen.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }
}
