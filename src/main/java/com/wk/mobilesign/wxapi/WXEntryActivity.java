/*
 * Handles WeChat SDK callbacks for both login and file sharing. The lifecycle methods pass each
 * incoming intent to MyApplication.iwxapi.handleIntent, which calls back onReq or onResp on this
 * activity. onReq opens a file shared from WeChat: it checks access if the user is logged in,
 * otherwise it hands the file to SplashActivity. onResp exchanges a successful login code with the
 * server, then a worker thread stores the user profile in SPUtils and syncs certificates before
 * posting an outcome string to handler. The handler routes to MainActivity or LoginActivity, and
 * pDialog is shared between the login callback that shows it and the handler that cancels it.
 */
package com.wk.mobilesign.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.activity.Login.Register3Activity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.activity.SplashActivity;
import com.wk.mobilesign.application.ActivityUtils;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.bean.LoginBean;
import com.wk.mobilesignaar.utils.check.SyncUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created only in the status 0 login branch; handler cancels it, which is safe because
     * messages are only posted by the worker thread started after the dialog exists.
     */
    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent and calls onReq or onResp on this activity.
        MyApplication.iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result intent is fed to the SDK the same way as a launch intent.
        MyApplication.iwxapi.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent; the activity finishes right after
        // the SDK dispatch returns.
        setIntent(intent);
        MyApplication.iwxapi.handleIntent(intent, this);
        finish();

    }

    @Override
    public void onReq(BaseReq req) {
        // 微信发送请求到第三方应用时回调，打开分享的文件
        switch (req.getType()){
            // Request types 1 and 2 are accepted but ignored; only type 4, a show-message request
            // from WeChat, is acted on.
            case 1:
                break;
            case 2:
                break;
            case 4:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // 微信登录回调
        Log.e("wk---2","onResp==" + resp.errCode);
        // Error codes other than these three are not handled here.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 微信登录拒绝
                Log.e("wk","微信登录拒绝");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 微信登录取消
                Log.e("wk", "微信登录取消");
                finish();

                break;
            case BaseResp.ErrCode.ERR_OK:
                // The response is serialized to JSON and re-parsed so the "type" field can be read
                // from any response subclass; getIntValue yields 0 when the field is absent, which
                // falls to the default branch.
                int type = JSON.parseObject(JSON.toJSONString(resp)).getIntValue("type");
                // 分享应用到微信成功 或 微信登录成功
                SetFileShare();
                switch (type) {
                    case 1: // 微信登录
                        Log.e("wk","微信登录成功");
                        // The authorization "code" is read through the same JSON round trip;
                        // deviceId defaults to "" if never stored.
                        SendRequest.wxLogin(JSON.parseObject(JSON.toJSONString(resp)).getString("code"), SPUtils.getString("deviceId",""), getString(R.string.ms_appid), new MOkCallBack() {
                            @Override
                            public void onSuccess(String s) {
                                Log.e("wkSuccess","wxLogin response received");
                                JSONObject jsonObject = JSON.parseObject(s);
                                // Status 0 means logged in, -404 means no account is bound to this
                                // WeChat user (the wxid arrives in "data"), and any other status
                                // is a login failure.
                                if (jsonObject.getIntValue("status") == 0){
                                    // 登录成功
                                    pDialog = new ProgressDialog(WXEntryActivity.this);
                                    pDialog.setMessage("请稍候···");
                                    pDialog.setCanceledOnTouchOutside(false);
                                    pDialog.setCancelable(true);
                                    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    pDialog.show();
                                    final String response = s;
                                    // The profile is stored and certificates synced off the UI
                                    // thread; the outcome returns as Message.obj: "success",
                                    // "login" for a non-zero status, or the exception message.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Looper.prepare();
                                            Looper.myLooper().quit();
                                            try {
                                                LoginBean loginBean = JSON.parseObject(response,LoginBean.class);
                                                // The status is checked again on the typed bean
                                                // before any field is stored.
                                                if(loginBean.getStatus() == 0){
                                                    // phoneNumber is read from the raw JSON "data"
                                                    // object rather than from the bean.
                                                    SPUtils.setString("phoneNumber", JSON.parseObject(response).getJSONObject("data").getString("phoneNumber"));
                                                    SPUtils.setString("userIdentity",loginBean.getData().getUserIdentity());
                                                    SPUtils.setString("userId", loginBean.getData().getUserId());
                                                    // passCode
                                                    SPUtils.setString("passCode", loginBean.getData().getPassCode());
                                                    SPUtils.setString("idCardName",loginBean.getData().getName());
                                                    SPUtils.setString("idCardNumber", loginBean.getData().getIdCard());
                                                    // A null or empty company flag is stored as "0",
                                                    // meaning a personal account.
                                                    if (loginBean.getData().getIscompany() != null && !loginBean.getData().getIscompany().equals("")){
                                                        // 如果返回不为空且不为""
                                                        SPUtils.setString("isCompany", loginBean.getData().getIscompany());
                                                    }else{
                                                        // 返回值为空置为个人
                                                        SPUtils.setString("isCompany", "0");
                                                    }

                                                    SPUtils.setString("companyName", loginBean.getData().getCompanyName());

                                                    // 微信id
                                                    SPUtils.setString("wxid",loginBean.getData().getWxid());

                                                    // 同步证书、印章、协议模板
                                                    SyncUtils.syncCertAndSeal(getApplicationContext(), SyncUtils.isCo(loginBean.getData().getIscompany()),loginBean.getData().getPassCode(), SPUtils.getString("deviceId",""));

                                                    // 保存协议模板
                                                    SyncUtils.examplePDF(WXEntryActivity.this);

                                                    // handler was created on the main thread, so this
                                                    // message is handled there and can safely touch
                                                    // views and start activities.
                                                    Message msg = new Message();
                                                    msg.obj = "success";
                                                    handler.sendMessage(msg);
                                                }else{
                                                    Message msg = new Message();
                                                    msg.obj = "login";
                                                    handler.sendMessage(msg);
                                                }
                                            } catch (Exception e) {
                                                // Any exception in parsing, storage or sync is
                                                // reported to the user through handler as a toast,
                                                // followed by a return to LoginActivity.
                                                String text = e.getMessage();
                                                Message msg = new Message();
                                                msg.obj = text;
                                                handler.sendMessage(msg);
                                            }
                                            Looper.loop();
                                        }
                                    }).start();
                                }else if (jsonObject.getIntValue("status") == -404){
                                    // 该微信不存在
                                    startActivity(new Intent(WXEntryActivity.this, Register3Activity.class).putExtra("fromType", 1).putExtra("wxid",jsonObject.getString("data")));
                                    finish();
                                }else{
                                    // 登录失败
                                    Toast.makeText(WXEntryActivity.this, "微信登录失败", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                Log.e("wkFailure",e.toString());
                                Toast.makeText(WXEntryActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                        break;
                    default:// 分享应用至微信等其他回调，不用处理
                        finish();
                        break;
                }
        }
    }
    /**
     * Field initializers run on the main thread, so this Handler uses the main looper. It cancels
     * the progress dialog, then reacts to the string in msg.obj: "success" closes any open
     * LoginActivity, marks the app logged in and opens MainActivity; "login" reopens
     * LoginActivity; any other text is shown as a toast before reopening LoginActivity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pDialog.cancel();
            String text = (String) msg.obj;
            if ("success".equals(text)){
                // 登录成功
                if (LoginActivity.loginActivity != null){
                    LoginActivity.loginActivity.finish();
                }
                // 跳转主界面
                ((MyApplication) getApplication()).setLogin(true);


                startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                finish();
            }else{
                if ("login".equals(text)){
                    // 登录失败
                    startActivity(new Intent(WXEntryActivity.this, LoginActivity.class));
                    finish();
                }else{
                    Toast.makeText(WXEntryActivity.this, text,Toast.LENGTH_LONG).show();
                    startActivity(new Intent(WXEntryActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends pending share ids only when both the ids and a stored passCode are non-empty. Success
     * and failure both broadcast "com.file.share" and reset the ids to "", so the same ids are not
     * resent on the next successful response.
     */
    private void SetFileShare(){
        String shareFileIds = ((MyApplication) getApplication()).getShareFileIds();
        String passCode = SPUtils.getString("passCode", "");
        if (!TextUtils.isEmpty(shareFileIds) && !TextUtils.isEmpty(passCode)){
            SendRequest.setFileShare(passCode, shareFileIds, new MOkCallBack() {
                @Override
                public void onSuccess(String s) {
                    Log.e("share---",s);
                    Intent intent = new Intent();
                    intent.setAction("com.file.share");
                    sendBroadcast(intent);
                    ((MyApplication) getApplicationContext()).setShareFileIds("");
                }

                @Override
                public void onFailure(Throwable e) {
                    Intent intent = new Intent();
                    intent.setAction("com.file.share");
                    sendBroadcast(intent);
                    ((MyApplication) getApplicationContext()).setShareFileIds("");
                }
            });
        }
    }

    /**
     * Reads the JSON in the app-extend object's extInfo and returns early if it or its "fileId" is
     * empty; a missing "name" becomes the default label "文件" (file). A logged-in user gets a
     * server access check, while anyone else is sent to SplashActivity with the file details.
     */
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        Log.e("share", System.currentTimeMillis() + "");
        WXMediaMessage wxMsg = showReq.message;
        // The cast assumes the message carries a WXAppExtendObject.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
        String extInfo = obj.extInfo;
        if (TextUtils.isEmpty(extInfo))return;
        JSONObject jsonObject = JSON.parseObject(extInfo);
        final String fileSid = jsonObject.getString("fileId");
        String str = jsonObject.getString("name");
        if (TextUtils.isEmpty(fileSid))return;
        final String fileName = TextUtils.isEmpty(str) ? "文件": str;

        if (((MyApplication) getApplication()).isLogin()){
            SendRequest.checkFileAuth(SPUtils.getString("passCode", ""), fileSid, new MOkCallBack() {
                @Override
                public void onSuccess(String s) {
                    Log.e("wkSuccess",s);
                    // A body containing "html>" or an empty body is treated as an error page
                    // rather than JSON.
                    if (!s.contains("html>") && !TextUtils.isEmpty(s)){
                        JSONObject jsonObject1 = JSON.parseObject(s);
                        if (jsonObject1.getIntValue("status") == 0){
                            // 有权限查看
                            ActivityUtils.getInstance().ClearMyFileActivity();
                            startActivity(new Intent(WXEntryActivity.this, MainActivity.class).putExtra("UrlShareActivity",1).putExtra("fileSid",fileSid).putExtra("fileName",fileName));
                        }else{
                            Toast.makeText(WXEntryActivity.this, "" + jsonObject1.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }else{
                        // This branch shows a toast but does not finish the activity.
                        Toast.makeText(WXEntryActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.e("wkFailure",e.toString());
                    Toast.makeText(WXEntryActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }else{
            // Not logged in: the file id and name travel to SplashActivity.
            startActivity(new Intent(WXEntryActivity.this, SplashActivity.class).putExtra("fileSid",fileSid).putExtra("fileName",fileName));
            finish();
        }
    }
}
