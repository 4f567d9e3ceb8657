/*
 * Drives the file cabinet's screens under Robolectric against the server reached through
 * ServerUser and FileCabinetTest's request helpers. Each test sets up server state as users A and
 * B and builds a screen or a dialog. It then clicks views and idles the main looper until an
 * asynchronous result shows, and checks the started intents, the files on external storage, the
 * toasts and the shared preferences. The helper openInViewer leaves the viewer's start intent
 * queued for its caller, while host attaches a fragment without waiting for its list. The cipher
 * test hands the share dialog its result through reflection, at the point where the app's own step
 * stops at the certificate check.
 */
package com.wk.mobilesign.activity.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelverix.pdf.reader.ui.PDFViewActivity;
import com.quasadex.pdf.seal.PdfTestSetup;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ObjectFactory;
import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.fragment.File.NewFileFragment;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.utils.CryptFormatUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.activity.ToScanActivityTest;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** More of the file cabinet from its screens: sharing from the viewer, the file tab. */
@RunWith(RobolectricTestRunner.class)
public class FileCabinetMoreTest {
    /**
     * Downloaded copies sit here as <id>.pdf. openInViewer and the cipher test write into this
     * folder so that a tap finds the file already on disk.
     */
    private final File DIR = new File(Environment.getExternalStorageDirectory(), "yizhengqian");
    /**
     * UTF-8 bytes that begin with a PDF header. The shared copies are compared against these bytes
     * one by one, so changing them changes every expected copy.
     */
    private final byte[] pdf = "%PDF-1.4 报价".getBytes(java.nio.charset.StandardCharsets.UTF_8);
    private ServerUser a, b;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PdfTestSetup.freshProviders(app);
        b = ServerUser.login();
        a = ServerUser.login(); // the app is A's
        app.getApplicationInfo().processName = app.getPackageName(); // the FileProvider authority
    }

    /** A's file, downloaded before, tapped in "my files": it opens in the viewer. */
    private MyFileActivity openInViewer(String id) throws Exception {
        // mkdirs returns false without failing when an earlier test has already made the folder.
        DIR.mkdirs();
        // Places the file where a downloaded copy of this id would sit, so the tap below opens it
        // from disk.
        Files.write(new File(DIR, id + ".pdf").toPath(), pdf);
        MyFileActivity screen = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_my_file);
        // The screen sets the adapter only after its asynchronous load, so row 0 is tapped only
        // once that load has been given an adapter.
        ServerUser.idleUntil(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        // peek leaves the intent in the queue. The caller takes it again with
        // getNextStartedActivity, which also removes it.
        ServerUser.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(PDFViewActivity.class.getName(), shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
        return screen;
    }

    /** "Share" in the viewer → the share dialog → plain text: the system share sheet gets a copy under the file's name. */
    @Test
    public void viewerShareAsPlainTextSharesACopy() throws Exception {
        MyFileActivity screen = openInViewer(FileCabinetTest.upload(a.passCode, "报价.pdf", pdf));
        // Removes the viewer's start intent from the queue and reads the extension string from its
        // json extra. The broadcast below passes that string on unchanged.
        String extension = JSON.parseObject(shadowOf(screen).getNextStartedActivity().getStringExtra("json")).getString("extension");
        // Sends the same action the viewer sends for "share". After the looper idles, the next
        // activity the screen starts is the share dialog, which the next step builds from that
        // intent.
        screen.sendBroadcast(new Intent("tellafen.yzq.qz.share").putExtra("extension", extension));
        shadowOf(Looper.getMainLooper()).idle();
        ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.tv_item_share_choose_mingwen).performClick();
        // The dialog finishes once it has started the share sheet, so its started intent can be
        // read only after this wait.
        ServerUser.idleUntil(dialog::isFinishing);
        // The started intent is a chooser, and the actual share intent is nested in its
        // EXTRA_INTENT.
        Intent sent = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("报价.pdf", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // The copy is named after the show name and not the id: 报价.pdf under
        // yizhengqian_copy/mingwen.
        File copy = new File(Environment.getExternalStorageDirectory(), "yizhengqian_copy/mingwen/报价.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(copy.toPath()));
    }

    /**
     * The cipher share "directly": an envelope for the cabinet's own certificate that names A as the one to ask
     * for the key. It begins behind the licence check: the dialog asks the server for its certificate and then
     * finds no encryption certificate of mine; the test builds the envelope with A's certificate, as the step after
     * the look-up does, and hands the result to the dialog.
     */
    @Test
    public void cipherShareDirectlyNamesTheSenderForTheKey() throws Exception {
        // A's first encryption certificate, from enrolling A's phone and pass code. The same
        // certificate builds both the uploaded envelope and the sealed local file.
        Cert certA = ToScanActivityTest.enrol("张三", a.phone, a.passCode).getEncryptCert(0);
        String id = FileCabinetTest.upload(a.passCode, "密件.pdf", CipherFileTest.envelope(certA, pdf));
        // sealed is the file as downloaded (<id>.pdf). clear is the decrypted copy, whose name is
        // the fixed prefix followed by the id.
        File sealed = new File(DIR, id + ".pdf"), clear = new File(DIR, "解密明文" + id + ".pdf");
        DIR.mkdirs();
        Files.write(sealed.toPath(), CipherFileTest.envelope(certA, pdf));
        Files.write(clear.toPath(), pdf);
        // Mirrors what the viewer passes to the dialog: the clear file's path and its MD5 hash,
        // both display names, and filePathOri pointing at the sealed file.
        JSONObject extension = new JSONObject().fluentPut("filePath", clear.getPath()).fluentPut("hash", WKUtils.getFileMD5(clear.getPath()))
                .fluentPut("realName", "密件").fluentPut("fileShowName", "密件").fluentPut("filePathOri", sealed.getPath());
        ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class, new Intent()
                .putExtra("extension", extension.toJSONString()).putExtra("fileBankId", id)).setup().get();
        dialog.findViewById(R.id.tv_item_share_choose_miwen).performClick();
        // The toast count is taken between the two taps, so the wait below needs a new toast and
        // not an earlier one.
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.tv_item_share_choose_miwen_direct).performClick();
        ServerUser.idleUntil(() -> ShadowToast.shownToastCount() > toasts); // the licence check: no certificate of mine
        // The dialog stays open after the failed look-up, which is what lets the test hand it a
        // result afterwards.
        assertFalse(dialog.isFinishing());

        // A Cert from the dialog's object factory, parsed from the serverCert string that a
        // shareType 2 call on this file returns for A.
        Cert server = ObjectFactory.getInstance(dialog).createCert();
        server.parse(a.call("v1/shareFile/shareFileToFriend", "phoneNums", "", "shareType", "2", "id", id)
                .getJSONObject("data").getString("serverCert"));
        File out = new File(Environment.getExternalStorageDirectory(), "yizhengqian_copy/direct/密件.pdf");
        out.getParentFile().mkdirs();
        // Writes to out an envelope built from the sealed file and certA, with the server
        // certificate as the only entry in the recipient list.
        CryptFormatUtils.genFile2(certA, sealed, out.getPath(), Collections.singletonList(server), true);
        // The dialog's private handler is read by reflection so the test can post the message that
        // follows a successful look-up.
        Handler handler = ReflectionHelpers.getField(dialog, "handler");
        // Message what 2 carries a JSON string with isSuccess, filePath and fileId. The assertions
        // below show that the dialog then shares the file at filePath.
        handler.sendMessage(Message.obtain(handler, 2, new JSONObject().fluentPut("isSuccess", true)
                .fluentPut("filePath", out.getPath()).fluentPut("fileId", id).toJSONString()));
        ServerUser.idleUntil(dialog::isFinishing);
        Intent sent = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("密件.pdf", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // The auth info written into the envelope must equal the userId stored in preferences.
        assertEquals(SPUtils.getString("userId", ""), CryptFormatUtils.genFileAuthInfo(out));
        // certA is not among the envelope's certificates, so A's own certificate does not open the
        // shared copy.
        assertFalse(CryptFormatUtils.isOneOfCert(certA, out));
    }

    /**
     * Unlike FileCabinetTest.host, this does not wait for a list adapter, because the tab here has
     * a RecyclerView and each test waits on its own rows.
     */
    private static FragmentActivity host(Fragment tab) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return host;
    }

    /** This build's file tab: "my files" first, then one row per sender with the unread count; a sender's row opens their files. */
    @Test
    public void fileTabListsMyFilesAndEachSender() throws Exception {
        // A's own upload gives the "my files" row its file text: the show name 自己的, without
        // ".pdf".
        FileCabinetTest.upload(a.passCode, "自己的.pdf");
        // B uploads and shares to A's phone in one step, which leaves A exactly one unread file
        // from B.
        FileCabinetTest.post("filebank/shareFile", "passCode", b.passCode, "fileBankId",
                FileCabinetTest.upload(b.passCode, "报价.pdf"), "phoneNums", a.phone);
        FragmentActivity host = host(new NewFileFragment());
        RecyclerView rows = host.findViewById(R.id.normal_view);
        // Two rows are expected: "my files" and one for B. The wait lasts until the RecyclerView
        // has laid out both.
        ServerUser.idleUntil(() -> rows.getChildCount() == 2);
        assertEquals("我的文件", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_fg_yzq_name)).getText().toString());
        assertEquals("自己的", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_fg_yzq_file)).getText().toString());
        assertEquals(b.phone, ((TextView) rows.getChildAt(1).findViewById(R.id.tv_item_fg_yzq_name)).getText().toString());
        // The unread badge counts the single file that B shared.
        assertEquals("1", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_num_news)).getText().toString());
        // Clears the double-tap guard so the row click below is not dropped as too soon after an
        // earlier tap.
        ServerUser.resetClick();
        rows.getChildAt(1).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // Built from the intent that the row click started, so the screen lists only B's files
        // sent to A.
        MyReceiveFileActivity received = Robolectric.buildActivity(MyReceiveFileActivity.class, open).setup().get();
        ListView list = received.findViewById(R.id.lv_my_file);
        ServerUser.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("报价", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_item_send_to_me_file_name)).getText().toString());
    }

    /** Off the network with an online payment pending: the tab's wait dialog closes and the order is kept. */
    @Test
    public void paymentPollOffTheNetworkClosesTheWaitDialog() throws Exception {
        SPUtils.setString("userIdentity", "0");
        // The original URLs are kept so the finally block can restore them. order is the pending
        // payment placed in preferences.
        String order = "{\"wxPayCertType\":\"0\",\"acceptno\":\"A1\"}", pay = MyUrl.GETPAYSTATE, unread = MyUrl.UNREAD_MESSAGE_NUM;
        SPUtils.setString("onlinePayInfo", order);
        // Both static endpoints point at port 1 on the loopback address, so the payment poll and
        // the unread-count request both fail with a network error.
        MyUrl.GETPAYSTATE = MyUrl.UNREAD_MESSAGE_NUM = "http://127.0.0.1:1/";
        try {
            host(new NewFileFragment());
            ServerUser.idleUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            MyUrl.GETPAYSTATE = pay;
            MyUrl.UNREAD_MESSAGE_NUM = unread;
        }
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse("the wait dialog stays", ShadowDialog.getLatestDialog().isShowing());
        // The failed poll leaves the pending order in preferences exactly as it was written.
        assertEquals(order, SPUtils.getString("onlinePayInfo", ""));
    }
}
