package com.wk.mobilesign.activity.File;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelverix.pdf.reader.ui.PDFViewActivity;
import com.quasadex.pdf.seal.PdfTestSetup;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ObjectFactory;
import com.tellafen.ext3.crypto.sm4.SM4SecretKeySpec;
import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.activity.Friend.ChooseFriendActivity;
import com.wk.mobilesign.bean.FileListBean;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.utils.CryptFormatUtils;
import com.wk.mobilesignaar.activity.ToScanActivityTest;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Encrypted files of the cabinet, with users whose encryption certificates are bound on the stand-in
 * server. These tests begin behind the licence check: CertUtil sets the app's licence, whose
 * placeholder is refused, so the screens find no certificate of mine; each test enrols the users'
 * certificates itself through the provider manager and runs the step that follows the look-up with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CipherFileTest {
    private final File DIR = new File(Environment.getExternalStorageDirectory(), "yizhengqian");
    private final byte[] plain = "%PDF-1.4 机密内容".getBytes(java.nio.charset.StandardCharsets.UTF_8);
    private ServerUser a, b, noCert;
    private Cert certA, certB;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PdfTestSetup.freshProviders(app);
        // Order matters: each login overwrites the stored login, so A logs in last and the app
        // acts as A. noCert is never enrolled.
        noCert = ServerUser.login();
        b = ServerUser.login();
        certB = ToScanActivityTest.enrol("张三", b.phone, b.passCode).getEncryptCert(0);
        a = ServerUser.login(); // the app is A's
        certA = ToScanActivityTest.enrol("张三", a.phone, a.passCode).getEncryptCert(0);
        // Android names the process after the package when the manifest names none (the FileProvider authority)
        app.getApplicationInfo().processName = app.getPackageName();
    }

    /** The app's file format for one certificate (as another client of the cabinet makes it). */
    static byte[] envelope(Cert to, byte[] content) throws Exception {
        // A fresh random 16-byte key for each envelope. Only the key varies: the IV below is
        // fixed.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        // Registers the provider named "BC2" that getInstance asks for. Adding it again on later
        // calls is ignored by Security.addProvider.
        java.security.Security.addProvider(new org2.bouncycastle.jce.provider.BouncyCastleProvider());
        Cipher sm4 = Cipher.getInstance("SM4", "BC2");
        sm4.init(Cipher.ENCRYPT_MODE, new SM4SecretKeySpec(key), new IvParameterSpec("vYwAKtIR10MI8x28".getBytes()));
        // Header: a JSON array with one entry, holding the certificate's serial number and the SM4
        // key encrypted to that certificate, hex-encoded.
        byte[] env = new org.json.JSONArray().put(new org.json.JSONObject().put("sn", to.getSerialNumber().toString())
                .put("msg", new String(org2.bouncycastle.util.encoders.Hex.encode(to.createExtEnAsymCrypter().crypt(key)))))
                .toString().getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Layout: ASCII marker, header length as an 8-byte big-endian long, header, then the SM4
        // ciphertext. For example, a 120-byte header gives a length of 00 00 00 00 00 00 00 78.
        out.write("#TELLAFEN_YZQ_FORMAT#".getBytes("US-ASCII"));
        out.write(ByteBuffer.allocate(8).putLong(env.length).array());
        out.write(env);
        out.write(sm4.doFinal(content));
        return out.toByteArray();
    }

    /** My envelope: downloaded with my certificate, decrypted into the viewer; changed there, uploaded again on close. */
    @Test
    public void myEnvelopeOpensDecryptedAndIsUploadedAgainWhenChanged() throws Exception {
        byte[] sealed = envelope(certA, plain);
        String id = FileCabinetTest.upload(a.passCode, "密件.pdf", sealed);
        MyFileActivity screen = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_my_file);
        ServerUser.idleUntil(() -> list.getAdapter() != null);
        // Taps the only row; performItemClick accepts a null view.
        list.performItemClick(null, 0, 0);
        // The tap stops at this toast, before any download, so the steps below do the rest by
        // hand.
        assertEquals("加密证书获取失败", ShadowToast.getTextOfLatestToast()); // the licence check

        // the download that follows the look-up, with my certificate
        RequestBody form = new FormBody.Builder().add("passCode", a.passCode).add("id", id).add("cryptCert", certA.getCertB64()).build();
        // Calls the screen's private download step directly, with the form it would build after
        // the look-up; the last two arguments are -1 and null.
        ReflectionHelpers.callInstanceMethod(screen, "downloadPostWithRename", ClassParameter.from(String.class, MyUrl.DOWNLOADFILE),
                ClassParameter.from(RequestBody.class, form), ClassParameter.from(String.class, id + ".pdf"),
                ClassParameter.from(int.class, -1), ClassParameter.from(FileListBean.DataBean.ContentBean.class, null));
        File got = new File(DIR, id + ".pdf");
        // The download finishes in the background. It counts as done once the file has the
        // envelope's full length.
        ServerUser.idleUntil(() -> got.length() == sealed.length);
        assertTrue(CryptFormatUtils.isOneOfCert(certA, got));
        // what decryptFile does after its look-up: decrypt next to it, then open
        File clear = new File(DIR, "解密明文" + id + ".pdf");
        // Decrypts with A's certificate; isOneOfCert above confirmed that the envelope was made
        // for it.
        CryptFormatUtils.genFile(certA, got, clear.getPath());
        // filePath is the clear copy and filePathOri the downloaded envelope; both are handed over
        // to the open step.
        screen.sendBroadcast(new Intent("com.MyFileActivity.openPDF").putExtra("filePath", clear.getPath())
                .putExtra("filePathOri", got.getPath()));
        ServerUser.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), viewer.getComponent().getClassName());
        JSONObject json = JSON.parseObject(viewer.getStringExtra("json"));
        // The shown name is the uploaded name without ".pdf".
        assertEquals("密件", json.getString("realName"));
        assertArrayEquals(plain, Files.readAllBytes(new File(json.getString("filePath")).toPath()));

        // a seal put on it in the viewer, which then closes
        byte[] signed = (new String(plain, "UTF-8") + " signed").getBytes("UTF-8");
        // Changes the clear copy's bytes before the viewer reports "finished", so the file counts
        // as changed.
        Files.write(clear.toPath(), signed);
        screen.sendBroadcast(new Intent(PDFViewActivity.ACTION_DOC).putExtra("DocResult", "finished"));
        String stored = "filebank/downloadfile";
        // Polls the stored copy until it ends with "signed", which means the new upload has
        // arrived.
        ServerUser.idleUntil(() -> FileCabinetTest.post(stored, "passCode", a.passCode, "id", id).endsWith("signed"));
        assertEquals(new String(signed, "UTF-8"), FileCabinetTest.post(stored, "passCode", a.passCode, "id", id));
        // Still one file under the old name: the changed file replaced the stored one instead of
        // being added.
        assertEquals("密件", FileCabinetTest.names(a.passCode, null));
    }

    /**
     * Opens the friend picker for a file and checks that sending with nobody chosen keeps it open.
     * It then picks the named friend in the first group and sends.
     */
    private ChooseFriendActivity choose(String id, File file, String friendName) throws Exception {
        ChooseFriendActivity choose = Robolectric.buildActivity(ChooseFriendActivity.class, new Intent()
                .putExtra("fileBankId", id).putExtra("filePath", file.getPath()).putExtra("type", 2)
                .putExtra("showName", "合同")).setup().get();
        ExpandableListView friends = choose.findViewById(R.id.elv_choose_friend);
        ServerUser.idleUntil(() -> friends.getExpandableListAdapter() != null);
        // Reset before each click, so two clicks this close together are not taken as a double
        // click.
        ServerUser.resetClick();
        choose.findViewById(R.id.tv_choose_friend_send).performClick(); // nobody chosen: nothing is sent
        assertFalse(choose.isFinishing());
        friends.expandGroup(0);
        for (int i = 0; i < friends.getExpandableListAdapter().getChildrenCount(0); i++) {
            if (friendName.equals(((JSONObject) friends.getExpandableListAdapter().getChild(0, i)).getString("name"))) {
                // Flat position 1 + i, because position 0 is the header of the expanded first
                // group.
                friends.performItemClick(null, 1 + i, 0);
            }
        }
        ServerUser.resetClick();
        choose.findViewById(R.id.tv_choose_friend_send).performClick();
        return choose;
    }

    /**
     * A shares her envelope as a cipher to friend B: the server hands out B's bound certificate and the
     * envelope made for it opens with B's key. A friend with no certificate is refused with the server's word.
     */
    @Test
    public void cipherShareToANamedFriendOpensWithTheFriendsKey() throws Exception {
        String id = FileCabinetTest.upload(a.passCode, "合同.pdf", envelope(certA, plain));
        File mine = new File(DIR, id + ".pdf"); // where the share menu's download leaves it
        DIR.mkdirs();
        Files.write(mine.toPath(), envelope(certA, plain));
        a.call("v1/friend/addFriend", "phoneNum", b.phone, "name", "小李", "groupId", "", "localHeaderImg", "icon_1");
        a.call("v1/friend/addFriend", "phoneNum", noCert.phone, "name", "小张", "groupId", "", "localHeaderImg", "icon_2");

        choose(id, mine, "小张");
        // The server's refusal names the friend's phone number; it reaches the user as a toast.
        String refused = "用户" + noCert.phone + "未申请证书，无法加密分享";
        ServerUser.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        ChooseFriendActivity choose = choose(id, mine, "小李");
        // Counted before waiting, so only a new toast ends the wait.
        int toasts = ShadowToast.shownToastCount();
        ServerUser.idleUntil(() -> ShadowToast.shownToastCount() > toasts); // the licence check: no certificate of mine
        // what follows the look-up, with the certificate the server gives for B
        Cert friend = ObjectFactory.getInstance(choose).createCert();
        // The server's answer maps each phone number to that friend's bound certificate.
        friend.parse(a.call("v1/shareFile/shareFileToFriend", "phoneNums", b.phone, "shareType", "1", "id", id)
                .getJSONObject("data").getString(b.phone));
        File out = new File(DIR, "temporary/合同.pdf");
        out.getParentFile().mkdirs();
        CryptFormatUtils.genFile2(certA, mine, out.getPath(), Collections.singletonList(friend), false);
        Handler handler = ReflectionHelpers.getField(choose, "handler");
        // Message 0 carries the result JSON the picker expects from its own encryption step. The
        // picker then finishes and opens the share sheet.
        handler.sendMessage(Message.obtain(handler, 0, new JSONObject().fluentPut("isSuccess", true)
                .fluentPut("filePath", out.getPath()).fluentPut("fileId", id).toJSONString()));
        ServerUser.idleUntil(choose::isFinishing);
        // The share sheet is a chooser; the actual send intent is inside it as EXTRA_INTENT.
        Intent sent = shadowOf(choose).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", sent.getType());

        File opened = new File(DIR, "b.pdf");
        // B's certificate must open what was made for B and give back the original bytes.
        CryptFormatUtils.genFile(certB, out, opened.getPath());
        assertArrayEquals(plain, Files.readAllBytes(opened.toPath()));
    }
}
