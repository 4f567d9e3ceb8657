/*
 * Covers the WeChat entry activity's callbacks by hand-building the SDK's request and response
 * objects and calling onResp or onReq directly. A login answer with an unknown code sends the user
 * to Register3Activity to bind a phone number by SMS code; answering with the same code again then
 * logs that phone in and stores its wxid. A successful share answer must clear the application's
 * pending file ids, broadcast com.file.share and mark the file shared on the server. A WeChat
 * message carrying a share id must start MainActivity on that file.
 */
package com.wk.mobilesign.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.StubHttp;
import com.wk.mobilesign.activity.File.FileCabinetTest;
import com.wk.mobilesign.activity.Login.Register3Activity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login (an unbound WeChat user binds a phone, then logs in) and WeChat's answer to a file share. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat's answer to the login request, as the SDK hands it to the entry screen. */
    private static WXEntryActivity answer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // Zero is the SDK's ERR_OK, so the entry handles this answer as a granted login.
        resp.errCode = 0;
        resp.code = code;
        Bundle b = new Bundle();
        // The response is written into a bundle, the form in which it reaches the activity through
        // its intent.
        resp.toBundle(b);
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(b)).setup().get();
        // onResp is called directly with a response rebuilt from that bundle, in place of the
        // SDK's own dispatch.
        a.onResp(new SendAuth.Resp(b));
        return a;
    }

    @Test
    public void bindThenLogin() throws Exception {
        // Builds an eleven-digit number from 135 and the first eight digits of nanoTime, e.g.
        // 123456789012345 gives 13512345678, so runs do not reuse an existing account.
        String phone = "135" + String.valueOf(System.nanoTime()).substring(0, 8);
        // The phone gets an ordinary account first, so binding attaches WeChat to an existing
        // user.
        StubHttp.newUser(phone, "secret1");
        // A fresh code yields a wxid the server has not seen yet, which is why the first answer
        // leads to binding; the entry prefixes it with wx_, as asserted below.
        String code = "c" + System.nanoTime();
        final WXEntryActivity first = answer(code);
        // The entry finishes once it has sent the user on, so finishing marks the end of the
        // lookup.
        StubHttp.idleUntil(() -> first.isFinishing());
        Intent bind = shadowOf(first).getNextStartedActivity();
        assertEquals(Register3Activity.class.getName(), bind.getComponent().getClassName());
        assertEquals("wx_" + code, bind.getStringExtra("wxid"));

        final Register3Activity r = Robolectric.buildActivity(Register3Activity.class, bind).setup().get();
        ((EditText) r.findViewById(R.id.et_register3_phone)).setText(phone);
        r.findViewById(R.id.tv_register3_get_code).performClick();
        // The SMS code can be read only after sending succeeded, which the success toast signals.
        StubHttp.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) r.findViewById(R.id.et_register3_code)).setText(StubHttp.smsCode(phone));
        r.findViewById(R.id.tv_register3_next).performClick();
        // The bind screen finishes when binding completes, so the latest toast then holds the bind
        // result.
        StubHttp.idleUntil(() -> r.isFinishing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // Clearing the stored passCode makes sure that the login checked below comes from the
        // second answer and not from an earlier session.
        SPUtils.setString("passCode", "");
        // The same code now maps to a bound account, so this answer logs in instead of opening the
        // bind screen.
        answer(code);
        StubHttp.idleUntil(() -> !SPUtils.getString("wxid", "").isEmpty()); // kept last, on a worker thread
        assertEquals(phone, SPUtils.getString("phoneNumber", ""));
        assertEquals("wx_" + code, SPUtils.getString("wxid", ""));
    }

    /** A file shared to WeChat (ChooseFriendActivity keeps its id): WeChat's ok marks it shared on the server. */
    @Test
    public void shareAnswerMarksFileShared() throws Exception {
        ServerUser user = ServerUser.login();
        // The uploaded file's id is set as the application's pending share ids, which is what the
        // entry works on when WeChat confirms a share.
        String id = FileCabinetTest.upload(user.passCode, "contract.pdf");
        ((MyApplication) RuntimeEnvironment.getApplication()).setShareFileIds(id);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Bundle b = new Bundle();
        resp.toBundle(b);
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(b)).setup().get();
        a.onResp(new SendMessageToWX.Resp(b));
        // The pending ids are emptied once the share has been reported, so an empty value marks
        // completion.
        StubHttp.idleUntil(() -> ((MyApplication) RuntimeEnvironment.getApplication()).getShareFileIds().isEmpty());

        assertTrue(a.isFinishing());
        // The application shadow records every broadcast sent, so the com.file.share notice can be
        // found among them.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.file.share".equals(i.getAction())));
        // The first row on page 1 is taken to be the only file this new user uploaded.
        JSONObject file = user.call("v1/filebank/getMyFilePage", "pageNum", "1", "pageSize", "10")
                .getJSONObject("data").getJSONArray("content").getJSONObject(0);
        assertEquals(id, file.getString("id"));
        assertEquals(1, file.getIntValue("isShared"));
    }

    /** A file link opened from a WeChat message (ShowMessageFromWX): the main screen opens the file. */
    @Test
    public void wechatMessageOpensTheSharedFile() throws Exception {
        ServerUser user = ServerUser.login();
        // Sharing the upload to the user's own phone returns a share id, which the WeChat message
        // then carries as fileId.
        String sid = ServerUser.post("v1/shareFile/share", "id", FileCabinetTest.upload(user.passCode, "plan.pdf"),
                "phoneNums", user.phone).getString("data");
        ((MyApplication) RuntimeEnvironment.getApplication()).setLogin(true);
        WXAppExtendObject ext = new WXAppExtendObject();
        // extInfo is the JSON the entry receives from the WeChat message, and it reads fileId and
        // name from it.
        ext.extInfo = "{\"fileId\":\"" + sid + "\",\"name\":\"plan\"}";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(ext);
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        a.onReq(req);
        // peekNextStartedActivity leaves the intent in the queue, so the next line can still take
        // it.
        StubHttp.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(sid, main.getStringExtra("fileSid"));
        assertEquals("plan", main.getStringExtra("fileName"));
    }
}
