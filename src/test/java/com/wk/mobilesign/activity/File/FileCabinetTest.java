/*
 * Tests the file cabinet's screens under Robolectric against a server reached over HTTP at the
 * api.url system property. setUp registers two new users, A and B, through the SMS-code flow and
 * makes A the app's user by storing A's pass code in shared preferences. Static helpers send form
 * and multipart requests straight to the server, both to set up data (uploads, shares, friends)
 * and to read back what a screen changed. Tests build activities or host fragments, click views
 * and wait with idleUntil for asynchronous answers, then check started intents, toasts, files and
 * preferences; storing B's pass code makes the following screens act as B. LocalFilesMain and
 * LocalFilesManage swap in resources for the edition whose file tab keeps a local list.
 */
package com.wk.mobilesign.activity.File;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;
import com.pelverix.pdf.reader.ui.PDFViewActivity;
import com.wk.mobilesign.fragment.File.MyFileFragment;
import com.wk.mobilesign.fragment.File.SendToMeFileFragment;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesignaar.bean.FileBankListBean;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.activity.Friend.ChooseFriendActivity;
import com.wk.mobilesignaar.utils.PublicStaticData;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.wk.mobilesign.StubHttp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file cabinet driven from its screens, two users on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FileCabinetTest {
    /**
     * Base of the interface endpoints. api.url must end with a slash; when the property is unset,
     * string concatenation yields "nullinterface/v1/".
     */
    private static final String API = System.getProperty("api.url") + "interface/v1/";
    /**
     * Per-test users: two phones, the pass codes from login, and A's userId, which tests pass as
     * fromUserId.
     */
    private String phoneA, phoneB, passA, passB, idA;

    @Before
    public void setUp() throws Exception {
        // Runs before any request so the server is up when register is called below.
        StubServer.ensureStarted();
        // Assigned before any SPUtils call in this method, pointing the static preferences at the
        // test application's MobileSign_APP store.
        PublicStaticData.mySharedPreferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MobileSign_APP", Context.MODE_PRIVATE);
        // A new number on each run keeps this test's accounts apart from accounts registered
        // earlier on the same server.
        phoneA = newPhone();
        phoneB = newPhone();
        JSONObject a = register(phoneA);
        passA = a.getString("passCode");
        idA = a.getString("userId");
        passB = register(phoneB).getString("passCode");
        // A's pass code becomes the app's session. Tests later store passB here to act as B.
        SPUtils.setString("passCode", passA);
        SPUtils.setString("userIdentity", "1");
        ServerUser.resetClick(); // the double-tap guard keeps the last tap of an earlier test class, on an earlier clock
    }

    /**
     * Builds "139" plus eight digits taken from the microsecond clock. For example, nanoTime
     * 123456789012345 gives 123456789012 microseconds, which modulo 100000000 is 56789012, so the
     * phone is 13956789012. %08d pads small remainders with leading zeros.
     */
    private static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    private static JSONObject register(String phone) throws Exception {
        // Asks the server to send a code; the next line reads that code back as JSON from the
        // server's stub/sms endpoint for this phone.
        post("codes", "phoneNumber", phone, "validate", "1");
        String code = JSON.parseObject(get(System.getProperty("api.url") + "stub/sms?to=" + phone)).getString("code");
        post("regUser", "phoneNumber", phone, "verifyCode", code, "userPwd", "pw123456");
        // Returns the data object of the login answer, from which setUp reads passCode and userId.
        return JSON.parseObject(post("login", "pnoraccount", phone, "userPwd", "pw123456")).getJSONObject("data");
    }

    /**
     * kv holds alternating names and values. An odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static String post(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // Only values are URL-encoded; keys are appended as they are. For example, post("x",
            // "a", "1", "b", "c d") sends a=1&b=c+d, with i == 0 leaving out the leading &.
            b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return send(API + path, "application/x-www-form-urlencoded", b.toString().getBytes("UTF-8"));
    }

    /** Uploads a small PDF into the user's cabinet; its id. */
    public static String upload(String passCode, String name) throws Exception {
        return upload(passCode, name, "%PDF-1.4 test".getBytes("UTF-8"));
    }

    /**
     * Builds a multipart body by hand with the boundary "----b": a passCode field, then a
     * fileBankFile part carrying the name as filename and the raw content bytes. Returns the id
     * from the answer's data object.
     */
    public static String upload(String passCode, String name, byte[] content) throws Exception {
        String sep = "----b";
        String body = "--" + sep + "\r\nContent-Disposition: form-data; name=\"passCode\"\r\n\r\n" + passCode + "\r\n"
                + "--" + sep + "\r\nContent-Disposition: form-data; name=\"fileBankFile\"; filename=\"" + name + "\"\r\n"
                + "Content-Type: application/pdf\r\n\r\n";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(body.getBytes("UTF-8"));
        // The content goes in unencoded between the part headers and the closing delimiter.
        b.write(content);
        // The leading CRLF ends the file part; the trailing "--" marks the last boundary.
        b.write(("\r\n--" + sep + "--\r\n").getBytes("UTF-8"));
        String s = send(API + "filebank/uploadFileBank", "multipart/form-data; boundary=" + sep, b.toByteArray());
        return JSON.parseObject(s).getJSONObject("data").getString("id");
    }

    private static String get(String url) throws Exception {
        return send(url, null, null);
    }

    /**
     * Uses GET when body is null and POST with the given Content-Type otherwise.
     */
    private static String send(String url, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // HttpURLConnection.getInputStream throws IOException for an error status, so a failing
        // request fails the test instead of returning a body.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The whole answer is decoded as UTF-8 once it has all been read, so a multi-byte
            // character split across reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }

    private static String rowName(ListView list, int i) {
        // A null convertView makes the adapter inflate a fresh row, independent of what the
        // ListView is showing.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.tv_item_file_name)).getText().toString();
    }

    @Test
    public void myFilesAreListed() throws Exception {
        upload(passA, "合同.pdf");
        MyFileActivity a = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_my_file);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("合同", rowName(list, 0));
    }

    /** The names in a user's cabinet as the server keeps them (mine, or received with from ""). */
    static String names(String passCode, String from) throws Exception {
        // A null from reads the user's own page; any other value reads the received page filtered
        // by fromUserId. pageSize 100 covers every file a test creates.
        String s = from == null ? post("filebank/getMyFilePage", "passCode", passCode, "pageNum", "1", "pageSize", "100")
                : post("filebank/getShareFilePage", "passCode", passCode, "pageNum", "1", "pageSize", "100", "fromUserId", from);
        StringBuilder b = new StringBuilder();
        for (Object o : JSON.parseObject(s).getJSONObject("data").getJSONArray("content")) {
            // Show names are joined with commas in the server's order, so an empty content array
            // yields "".
            b.append(b.length() == 0 ? "" : ",").append(((JSONObject) o).getString("fileShowName"));
        }
        return b.toString();
    }

    /**
     * Depth-first search in child order. Returns the first TextView whose text equals text
     * exactly, or null when none matches.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof check in the loop condition stops the descent at leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private MyFileActivity myFiles() throws Exception {
        MyFileActivity a = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_my_file);
        // An adapter on the list is the sign that the first page has loaded.
        idleUntil(() -> list.getAdapter() != null);
        return a;
    }

    private static void longPress(ListView list, int i) {
        // Calls the long-click listener directly with a null view and id 0, so no touch event is
        // dispatched.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
    }

    @Test
    public void renameSelectedFileAndEmptyNameIsRefused() throws Exception {
        upload(passA, "旧名.pdf");
        MyFileActivity a = myFiles();
        longPress(a.findViewById(R.id.lv_my_file), 0);
        a.findViewById(R.id.ll_my_file_rename).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = d.findViewById(R.id.et_item_file_rename_name);
        // A name of a single space is refused: the confirm click leaves the dialog open, as the
        // next assertion checks.
        name.setText(" ");
        d.findViewById(R.id.ll_item_file_rename_confirm).performClick();
        assertTrue(d.isShowing());
        name.setText("新名");
        d.findViewById(R.id.ll_item_file_rename_confirm).performClick();
        // The dialog closes after the rename. names then reads the server's record, whose show
        // name has no ".pdf".
        idleUntil(() -> !d.isShowing());
        assertEquals("新名", names(passA, null));
    }

    @Test
    public void deleteSeveralSelectedFiles() throws Exception {
        upload(passA, "一.pdf");
        upload(passA, "二.pdf");
        upload(passA, "三.pdf");
        MyFileActivity a = myFiles();
        ListView list = a.findViewById(R.id.lv_my_file);
        longPress(list, 0);
        // Row 0 is selected by the long press and row 1 is added by this tap. Since only 一 of the
        // three uploads remains afterwards, rows 0 and 1 held the two later uploads: the list
        // shows newer files first.
        list.performItemClick(null, 1, 0);
        a.findViewById(R.id.ll_my_file_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button has no id known to the test, so it is found by its text in the
        // dialog's view tree.
        withText(confirm.getWindow().getDecorView(), "确认").performClick();
        // Waits on the server's record first, then on the screen's reloaded list.
        idleUntil(() -> names(passA, null).equals("一"));
        assertEquals("一", names(passA, null));
        idleUntil(() -> list.getAdapter().getCount() == 1); // the screen reloads the list after the server answers
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Two files selected and sent to a friend at once: both reach B. */
    @Test
    public void sendTwoFilesToFriendWhoSeesThemReceived() throws Exception {
        upload(passA, "报价.pdf");
        upload(passA, "合同.pdf");
        // Makes B a friend of A's named 小李, so that the chooser lists B.
        post("friend/addFriend", "passCode", passA, "phoneNum", phoneB, "name", "小李", "groupId", "", "localHeaderImg", "icon_1");
        MyFileActivity a = myFiles();
        longPress(a.findViewById(R.id.lv_my_file), 0);
        ((ListView) a.findViewById(R.id.lv_my_file)).performItemClick(null, 1, 0);
        a.findViewById(R.id.ll_my_file_send).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The chooser is built from the intent that the send button started, carrying both
        // selected files.
        ChooseFriendActivity choose = Robolectric.buildActivity(ChooseFriendActivity.class, pick).setup().get();
        ExpandableListView friends = choose.findViewById(R.id.elv_choose_friend);
        idleUntil(() -> friends.getExpandableListAdapter() != null);
        // ExpandableListView numbers the flat list with group 0 at position 0, so once the group
        // is expanded, position 1 is its first friend.
        friends.expandGroup(0);
        friends.performItemClick(null, 1, 0);
        choose.findViewById(R.id.tv_choose_friend_send).performClick();
        idleUntil(choose::isFinishing);
        // B's received list read straight from the server, with both files in this order.
        assertEquals("报价,合同", names(passB, ""));

        // From here on the app uses B's session.
        SPUtils.setString("passCode", passB);
        // title and fromUserId select A's files in B's received screen.
        MyReceiveFileActivity received = Robolectric.buildActivity(MyReceiveFileActivity.class,
                new Intent().putExtra("title", "小王").putExtra("fromUserId", idA)).setup().get();
        ListView list = received.findViewById(R.id.lv_my_file);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("报价", ((TextView) row.findViewById(R.id.tv_item_send_to_me_file_name)).getText().toString());
    }

    /**
     * A file of mine tapped in "my files" opens in the viewer; a stamp there is recorded as a use of the seal, and
     * the edited file goes up into that file's entry when the viewer closes (the storage path holds the other file's id).
     */
    @Test
    public void editInTheViewerIsUploadedOnCloseAndTheStampRecorded() throws Exception {
        String one = upload(passA, "一.pdf"), two = upload(passA, "二.pdf");
        // The storage root's folder name contains two's id. Matching on that path would hit two's
        // entry, so the final asserts check that only one's entry changes.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("sd" + two));
        File mine = new File(Environment.getExternalStorageDirectory(), "yizhengqian/" + one + ".pdf"); // downloaded before
        mine.getParentFile().mkdirs();
        Files.write(mine.toPath(), "%PDF-1.4 test".getBytes("UTF-8"));
        // Row 1, tapped next, is 一, because the later upload, 二, is listed first.
        MyFileActivity a = myFiles();
        ((ListView) a.findViewById(R.id.lv_my_file)).performItemClick(null, 1, 0);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PDFViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The seal serial is built from A's id so each run logs under its own serial.
        String sn = "SN-" + idA;
        // A sign result of "0" with this serial and an empty sealId. The assertions below show it
        // ends up as an entry in the seal's log on the server.
        a.sendBroadcast(new Intent(PDFViewActivity.ACTION_SIGN).putExtra("signResult", "0").putExtra("sealSN", sn).putExtra("sealId", ""));
        Callable<String> uses = () -> post("mseal/getSealAuthLog.do", "passCode", passA, "sealSN", sn);
        // Polls the seal log until an entry carries a sealFileName.
        idleUntil(() -> uses.call().contains("sealFileName"));
        assertEquals("一.pdf", JSON.parseObject(uses.call()).getJSONArray("data").getJSONObject(0).getString("sealFileName"));

        // The signed bytes replace the local copy before the viewer reports that it is done.
        Files.write(mine.toPath(), "%PDF-1.4 test signed".getBytes("UTF-8"));
        // DocResult "finished" is the signal after which one's entry on the server holds the local
        // copy's bytes.
        a.sendBroadcast(new Intent(PDFViewActivity.ACTION_DOC).putExtra("DocResult", "finished"));
        idleUntil(() -> post("filebank/downloadfile", "passCode", passA, "id", one).endsWith("signed"));
        assertEquals("%PDF-1.4 test signed", post("filebank/downloadfile", "passCode", passA, "id", one));
        // two's entry still holds the original bytes.
        assertEquals("%PDF-1.4 test", post("filebank/downloadfile", "passCode", passA, "id", two));
    }

    /** B is sent a file of A's and asks for its key: A opens the message from the list; the detail screen. */
    private MyNewsDetailActivity keyRequestOpened() throws Exception {
        String id = upload(passA, "机密.pdf");
        // A shares the file to B, and B's copy gets its own id, which the next line reads from B's
        // received page.
        post("filebank/shareFile", "passCode", passA, "fileBankId", id, "phoneNums", phoneB);
        String got = JSON.parseObject(post("filebank/getShareFilePage", "passCode", passB, "pageNum", "1", "pageSize", "9",
                "fromUserId", idA)).getJSONObject("data").getJSONArray("content").getJSONObject(0).getString("id");
        // B's key request must come back with status 0 before A's screens are opened.
        assertEquals(0, JSON.parseObject(post("message/applyDecryptKey", "passCode", passB, "fileId", got)).getIntValue("status"));

        // The stored pass code is still A's, so the list shows A's messages.
        MyNewsListActivity news = Robolectric.buildActivity(MyNewsListActivity.class).setup().get();
        RecyclerView rows = news.findViewById(R.id.normal_view);
        idleUntil(() -> rows.getChildCount() > 0);
        // The newest row is the key request, titled 解密申请.
        assertEquals("解密申请", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_new_title_news_list)).getText().toString());
        rows.getChildAt(0).performClick();
        MyNewsDetailActivity detail = Robolectric.buildActivity(MyNewsDetailActivity.class,
                shadowOf(news).getNextStartedActivity()).setup().get();
        TextView content = detail.findViewById(R.id.tv_content_news_detail);
        // The content arrives asynchronously; non-empty text means the message has loaded.
        idleUntil(() -> content.getText().length() > 0);
        assertTrue(content.getText().toString().contains("机密"));
        return detail;
    }

    /** The message A reads and agrees to: the applicant is told. */
    @Test
    public void messageListDetailAndAgree() throws Exception {
        MyNewsDetailActivity detail = keyRequestOpened();
        detail.findViewById(R.id.tv_agree_news_detail).performClick();
        // The detail screen finishes once the answer has been sent.
        idleUntil(detail::isFinishing);
        // B's messages are read straight from the server to see the answer.
        String toB = post("message/getMessageList", "passCode", passB, "pageNum", "1", "pageSize", "9");
        assertTrue(toB, toB.contains("同意了您对文件《机密》的解密申请"));
    }

    /** "Disagree" refuses the request (status 2): the applicant is told. */
    @Test
    public void messageDisagreeRefusesTheRequest() throws Exception {
        MyNewsDetailActivity detail = keyRequestOpened();
        detail.findViewById(R.id.tv_disagree_news_detail).performClick();
        idleUntil(detail::isFinishing);
        String toB = post("message/getMessageList", "passCode", passB, "pageNum", "1", "pageSize", "9");
        assertTrue(toB, toB.contains("拒绝了您对文件《机密》的解密申请"));
    }

    /** A file B may not decrypt (an envelope for A's certificate only): opening it asks A for the key. */
    @Test
    public void lockedReceivedFileAsksSenderForKey() throws Exception {
        // The JSON is 26 bytes long.
        byte[] json = "[{\"sn\":\"1234\",\"msg\":\"00\"}]".getBytes("UTF-8");
        ByteArrayOutputStream env = new ByteArrayOutputStream();
        env.write("#TELLAFEN_YZQ_FORMAT#".getBytes("US-ASCII"));
        // Eight bytes, of which only the last holds the JSON's byte count (26 here). The (byte)
        // cast wraps counts of 128 and above to negative values and keeps only the low 8 bits of
        // larger ones.
        env.write(new byte[]{0, 0, 0, 0, 0, 0, 0, (byte) json.length});
        env.write(json);
        // Sixteen zero bytes follow the JSON.
        env.write(new byte[16]);
        String id = upload(passA, "密件.pdf", env.toByteArray());
        post("filebank/shareFile", "passCode", passA, "fileBankId", id, "phoneNums", phoneB);

        // B opens the received file with B's session.
        SPUtils.setString("passCode", passB);
        MyReceiveFileActivity received = Robolectric.buildActivity(MyReceiveFileActivity.class,
                new Intent().putExtra("fromUserId", idA)).setup().get();
        ListView list = received.findViewById(R.id.lv_my_file);
        idleUntil(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        // Waits until the latest alert dialog is one holding tv_agree_news_detail, not merely any
        // dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_agree_news_detail) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_agree_news_detail).performClick();
        // The request shows up in A's messages once it names the file in 《》.
        idleUntil(() -> post("message/getMessageList", "passCode", passA, "pageNum", "1", "pageSize", "9").contains("《密件》"));
        String toA = post("message/getMessageList", "passCode", passA, "pageNum", "1", "pageSize", "9");
        assertTrue(toA, toA.contains("申请解密文件《密件》"));
    }

    /** A shares a link for friend B; B's tap on the page's deep link opens the file in the main screen. */
    @Test
    public void shareLinkOpensThroughDeepLink() throws Exception {
        upload(passA, "方案.pdf");
        // Makes B a friend of A's so that the link can be aimed at B.
        post("friend/addFriend", "passCode", passA, "phoneNum", phoneB, "name", "小李", "groupId", "", "localHeaderImg", "icon_1");
        MyFileActivity a = myFiles();
        longPress(a.findViewById(R.id.lv_my_file), 0);
        a.findViewById(R.id.ll_my_file_share).performClick();
        // Picking the link option in the share dialog starts the friend chooser, built from that
        // intent next.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_item_share_choose_lianjie).performClick();
        ChooseFriendActivity choose = Robolectric.buildActivity(ChooseFriendActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ExpandableListView friends = choose.findViewById(R.id.elv_choose_friend);
        idleUntil(() -> friends.getExpandableListAdapter() != null);
        friends.expandGroup(0);
        friends.performItemClick(null, 1, 0);
        choose.findViewById(R.id.tv_choose_friend_send).performClick();
        // The chooser's send starts ShareFileUrlActivity, which is built from that intent and
        // finishes after starting the share sheet.
        ShareFileUrlActivity share = Robolectric.buildActivity(ShareFileUrlActivity.class,
                shadowOf(choose).getNextStartedActivity()).setup().get();
        idleUntil(share::isFinishing);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The shared text is the link URL, whose sid and name query values identify the file.
        Uri url = Uri.parse(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The page is fetched as a browser would fetch it and must contain the deep link with the
        // same sid.
        String page = get(url.toString());
        assertTrue(page, page.contains("yzqscheme://share?sid=" + url.getQueryParameter("sid")));

        // From here the app is B's, with the login flag set on the application for the deep-link
        // screen.
        SPUtils.setString("passCode", passB);
        ((MyApplication) RuntimeEnvironment.getApplication()).setLogin(true);
        // Deep link rebuilt from the web link's sid and name query values.
        Uri link = Uri.parse("yzqscheme://share?sid=" + url.getQueryParameter("sid") + "&name=" + url.getQueryParameter("name"));
        UrlShareActivity open = Robolectric.buildActivity(UrlShareActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        idleUntil(open::isFinishing);
        Intent main = shadowOf(open).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity receives the sid as fileSid and the show name as fileName.
        assertEquals(url.getQueryParameter("sid"), main.getStringExtra("fileSid"));
        assertEquals("方案", main.getStringExtra("fileName"));
    }

    /** A tab's first row tapped: the viewer shows it under its name (after the download the tap starts). */
    private static void tapOpensTheViewer(FragmentActivity host, Fragment tab, String id, String name) throws Exception {
        ((ListView) host.findViewById(R.id.lv_my_file)).performItemClick(null, 0, 0);
        // The tap's certificate look-up fails with this toast, before any download.
        assertEquals("加密证书获取失败", ShadowToast.getTextOfLatestToast()); // the licence check
        // what follows the look-up, for a plain file the server hands back as it is
        ReflectionHelpers.callInstanceMethod(tab, "downloadPostWithRename", ClassParameter.from(String.class, MyUrl.DOWNLOADFILE),
                ClassParameter.from(RequestBody.class, new FormBody.Builder().add("passCode", SPUtils.getString("passCode", ""))
                        .add("id", id).build()), ClassParameter.from(String.class, id + ".pdf"));
        // Waits for the viewer to start, which follows the completed download.
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer's json carries realName without ".pdf" and the cabinet id as fileBankId.
        JSONObject json = JSON.parseObject(viewer.getStringExtra("json"));
        assertEquals(name, json.getString("realName"));
        assertEquals(id, json.getString("fileBankId"));
    }

    /**
     * Waits for the list adapter, so callers can read the rows immediately.
     */
    private static FragmentActivity host(Fragment tab) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ListView list = host.findViewById(R.id.lv_my_file);
        idleUntil(() -> list.getAdapter() != null);
        return host;
    }

    /**
     * The "my files" tab reads the same paged list as MyFileActivity; a tap opens the file in the viewer.
     * The open begins behind the licence check: the tap's download asks CertUtil for my encryption
     * certificate, which this build refuses; the test runs the download that follows the look-up.
     */
    @Test
    public void myFilesTabListsThePagedListAndOpensATappedFile() throws Exception {
        String id = upload(passA, "标书.pdf");
        MyFileFragment tab = new MyFileFragment();
        FragmentActivity host = host(tab);
        ListView list = host.findViewById(R.id.lv_my_file);
        // One upload gives exactly one row, named without its extension.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("标书", rowName(list, 0));
        tapOpensTheViewer(host, tab, id, "标书");
    }

    /** The "sent to me" tab: B's tap opens A's file in the viewer and marks it read. Begins behind the licence check, as above. */
    @Test
    public void receivedTabOpensATappedFileAndMarksItRead() throws Exception {
        post("filebank/shareFile", "passCode", passA, "fileBankId", upload(passA, "通知.pdf"), "phoneNums", phoneB);
        SPUtils.setString("passCode", passB);
        SendToMeFileFragment tab = new SendToMeFileFragment();
        FragmentActivity host = host(tab);
        ListView list = host.findViewById(R.id.lv_my_file);
        // The id comes from the tab's first item, which is B's received entry and not A's upload.
        tapOpensTheViewer(host, tab, ((FileBankListBean.DataBean) list.getAdapter().getItem(0)).getId(), "通知");
        // After the open, B's unread count for received files is 0.
        assertEquals(0, JSON.parseObject(post("filebank/getShareUnReadCount", "passCode", passB)).getIntValue("total"));
    }

    /** The file screens' receivers take only broadcasts from senders that hold the app's own permission. */
    @Test
    public void fileScreensReceiveOnlyTheAppsOwnBroadcasts() throws Exception {
        // Both the activity and the tab register receivers; the loop below inspects them all.
        Robolectric.buildActivity(MyFileActivity.class).setup();
        host(new SendToMeFileFragment());
        Application app = RuntimeEnvironment.getApplication();
        int screens = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Only receivers for the two openPDF actions are checked; any others are skipped.
            if (w.intentFilter.hasAction("com.MyFileActivity.openPDF") || w.intentFilter.hasAction("com.SendToMeFileFragment.openPDF")) {
                assertEquals(app.getPackageName() + ".permission.BROADCAST", w.broadcastPermission);
                screens++;
            }
        }
        // Exactly two: one from the screen and one from the tab.
        assertEquals(2, screens);
    }

    /** The "sent to me" tab's upload of a signed file the server refuses (the file is gone there): the signed copy is kept. */
    @Test
    public void refusedUploadFromReceivedTabKeepsTheSignedFile() throws Exception {
        post("filebank/shareFile", "passCode", passA, "fileBankId", upload(passA, "通知.pdf"), "phoneNums", phoneB);
        SPUtils.setString("passCode", passB);
        FragmentActivity host = host(new SendToMeFileFragment());
        String id = ((FileBankListBean.DataBean) ((ListView) host.findViewById(R.id.lv_my_file)).getAdapter().getItem(0)).getId();
        // B deletes the entry on the server, so the upload below is refused.
        post("filebank/delBankfile", "passCode", passB, "id", id);
        File signed = new File(Environment.getExternalStorageDirectory(), "yizhengqian/" + id + ".pdf");
        signed.getParentFile().mkdirs();
        Files.write(signed.toPath(), "%PDF-1.4 test signed".getBytes("UTF-8"));
        // The path the app keeps for the signed file; the test checks that it is still stored
        // afterwards.
        SPUtils.setString("temporaryFilePath", signed.getPath());
        // The upload broadcast names the deleted entry's id, with a placeholder hash and an empty
        // fileBankLogId.
        host.sendBroadcast(new Intent("com.SendToMeFileFragment.fileUpload").putExtra("fileHash", "h").putExtra("id", id)
                .putExtra("fileShowName", "通知.pdf").putExtra("fileBankLogId", ""));
        idleUntil(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the signed local file on disk.
        assertTrue(signed.exists());
        assertEquals(signed.getPath(), SPUtils.getString("temporaryFilePath", ""));
    }

    /** The main screen of the edition whose file tab is FileFragment (R.string.fileModuleType "0"; this build's is "1"). */
    public static class LocalFilesMain extends MainActivity {
        /**
         * Resources with fileModuleType "0", built on the first getResources call and reused
         * afterwards.
         */
        private Resources edition;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            SPUtils.setString("fileType", "0"); // as that edition's MyApplication writes it at its start
            super.onCreate(savedInstanceState);
        }

        @Override
        public Resources getResources() {
            // The assignment inside the conditional stores the new Resources, so localFilesEdition
            // runs once per activity.
            return edition == null ? edition = localFilesEdition(super.getResources()) : edition;
        }
    }

    /** That edition's file manage screen. */
    public static class LocalFilesManage extends FileManageActivity {
        /**
         * Same lazily built resources as LocalFilesMain, so the manage screen also sees
         * fileModuleType "0".
         */
        private Resources edition;

        @Override
        public Resources getResources() {
            return edition == null ? edition = localFilesEdition(super.getResources()) : edition;
        }
    }

    /** The resources with fileModuleType "0". */
    static Resources localFilesEdition(Resources base) {
        // Shares the base's assets, metrics and configuration. Only getString(int) is overridden,
        // so the same id read through getText or getString with arguments still returns the base
        // value.
        Resources edition = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                // fileModuleType reads as "0"; every other id passes through to the base.
                return id == R.string.fileModuleType ? "0" : super.getString(id);
            }
        };
        // this constructor takes the system class loader, which holds an uninstrumented framework
        ReflectionHelpers.setField(edition, "mClassLoader", base.getClassLoader());
        return edition;
    }

    /** In that edition a PDF tapped in the file manage screen goes to the file tab (com.openPDF) and joins its local list. */
    @Test
    public void pdfTappedInFileManageJoinsTheLocalFileTab() throws Exception {
        // The local list is stored under "fileJsonArray" plus userId, so userId is set first.
        SPUtils.setString("userId", idA);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/报告.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        FileManageActivityTest.files.put("application/pdf", file.getPath());
        // Registered under the media authority so that the manage screen's content queries reach
        // this provider.
        Robolectric.setupContentProvider(FileManageActivityTest.Media.class, "media");
        // The main screen is built first, so its file tab is listening for com.openPDF before the
        // tap.
        Robolectric.buildActivity(LocalFilesMain.class).setup();
        FileManageActivity manage = Robolectric.buildActivity(LocalFilesManage.class).setup().get();
        // Advances the main looper's clock four seconds, running every post delayed up to then,
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ServerUser.resetClick();
        ((ListView) manage.findViewById(R.id.lv_file_pdf)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped PDF becomes the first entry of A's local list in preferences.
        assertEquals(file.getPath(), new org.json.JSONArray(SPUtils.getString("fileJsonArray" + idA, "")).getJSONObject(0).getString("filePath"));
    }

    /** "+" → take a photo, in that edition: its PDF joins the tab's local list (com.openPDF to FileFragment) and opens in the viewer. */
    @Test
    public void photoFromPlusJoinsTheLocalFileTabAndOpens() throws Exception {
        SPUtils.setString("userId", idA);
        MainActivity main = Robolectric.buildActivity(LocalFilesMain.class).setup().get();
        main.getApplicationInfo().processName = main.getPackageName(); // the FileProvider authority (Robolectric leaves it null)
        main.findViewById(R.id.iv_main_add).performClick();
        // The popup's take-photo item starts the camera intent read next.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_item_main_add_take_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        // The photo's file name is the last segment of the camera's EXTRA_OUTPUT Uri, placed under
        // yizhengqian.
        File photo = new File(Environment.getExternalStorageDirectory(),
                "yizhengqian/" + ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        photo.getParentFile().mkdirs();
        // A 60 by 40 JPEG (a new TYPE_INT_RGB image is all black) written where the camera would
        // save it.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Delivers RESULT_OK with no data intent.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), viewer.getComponent().getClassName());
        // For example, yizhengqian/X.jpg becomes yizhengqian/X.pdf in the same folder. replace
        // changes every ".jpg" in the path.
        String pdf = photo.getPath().replace(".jpg", ".pdf");
        assertEquals(pdf, JSON.parseObject(viewer.getStringExtra("json")).getString("filePath"));
        ListView list = main.findViewById(R.id.lv_file);
        // The tab now lists the one new local file by its file name.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(new File(pdf).getName(), rowName(list, 0));
        assertEquals(pdf, new org.json.JSONArray(SPUtils.getString("fileJsonArray" + idA, "")).getJSONObject(0).getString("filePath"));
    }
    /**
     * That edition's com.openPDF for a file already in the local list opens that file's row, also when another screen
     * (as ShareActivity does) has added a newer file since the tab was shown (the list is newest first).
     */
    @Test
    public void openPdfOfAnOlderLocalFileOpensItsRow() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "yizhengqian/old.pdf");
        // Entries come back in the order old, then new.
        org.json.JSONArray files = oldAndNewLocalFiles();
        // Only old.pdf is stored when the screen starts.
        SPUtils.setString("fileJsonArray" + idA, "[" + files.get(0) + "]");
        MainActivity main = Robolectric.buildActivity(LocalFilesMain.class).setup().get();
        // The newer file is added after the tab has shown its list, as another screen would add
        // it.
        SPUtils.setString("fileJsonArray" + idA, files.toString());
        // Asks the tab to open old.pdf by path, so the viewer must get old's entry even though the
        // stored list changed.
        main.sendBroadcast(new Intent("com.openPDF").putExtra("filePath", old.getPath()));
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(old.getPath(), JSON.parseObject(viewer.getStringExtra("json")).getString("filePath"));
    }

    /** That edition's rename of a local file to the name of another file in the same folder is refused; both files stay. */
    @Test
    public void renameLocalFileToAnotherFilesNameIsRefused() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "yizhengqian/old.pdf");
        // The name that the rename below will collide with.
        File recent = new File(old.getParentFile(), "new.pdf");
        org.json.JSONArray files = oldAndNewLocalFiles();
        SPUtils.setString("fileJsonArray" + idA, files.toString());
        MainActivity main = Robolectric.buildActivity(LocalFilesMain.class).setup().get();
        ListView list = main.findViewById(R.id.lv_file);
        // new.pdf is row 0 and old.pdf is row 1, because the larger receiveTime comes first.
        assertEquals("old.pdf", rowName(list, 1));
        longPress(list, 1);
        main.findViewById(R.id.ll_file_fragment_rename).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_item_file_rename_name)).setText("new");
        // Renaming old.pdf to "new" targets new.pdf in the same folder.
        d.findViewById(R.id.ll_item_file_rename_confirm).performClick();
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
        // new.pdf keeps its own content, so it was not overwritten.
        assertEquals("%PDF-1.4 new.pdf", new String(Files.readAllBytes(recent.toPath()), "UTF-8"));
        assertTrue(old.exists());
        // The stored list is unchanged, entry for entry.
        assertEquals(files.toString(), SPUtils.getString("fileJsonArray" + idA, ""));
    }

    /** User A's local folder holds old.pdf (older) and new.pdf, each holding its own name; returns their list entries. */
    private org.json.JSONArray oldAndNewLocalFiles() throws Exception {
        // The local list key uses userId, so it is set before the caller stores the list.
        SPUtils.setString("userId", idA);
        File dir = new File(Environment.getExternalStorageDirectory(), "yizhengqian");
        dir.mkdirs();
        org.json.JSONArray files = new org.json.JSONArray();
        for (String name : new String[]{"old.pdf", "new.pdf"}) {
            File f = new File(dir, name);
            Files.write(f.toPath(), ("%PDF-1.4 " + name).getBytes("UTF-8"));
            // old.pdf gets the smaller receiveTime, so it sorts as older. isSign and fileSize are
            // stored as strings.
            files.put(new org.json.JSONObject().put("isSign", "false").put("filePath", f.getPath())
                    .put("receiveTime", name.equals("old.pdf") ? 1500000000000L : 1600000000000L).put("fileSize", "1KB"));
        }
        return files;
    }
}
