/*
 * Handles a shared link opened as a URI carrying a file sid and name, and routes the user to that
 * file once access has been checked. initData reads the query parameters; a logged-in user's
 * passCode is checked against the sid on the server, while a user who is not logged in is sent to
 * SplashActivity with the same values. When a file activity is already open, the sid and name are
 * stored in fields, a broadcast asks that activity to close, and the local-broadcast receiver then
 * opens MainActivity. Every path that navigates onward first clears the same four stored file
 * preferences.
 */
package com.wk.mobilesign.activity.File;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.activity.SplashActivity;
import com.wk.mobilesign.application.ActivityUtils;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.LocalBroadcastUtils;
import com.wk.mobilesignaar.utils.SPUtils;

public class UrlShareActivity extends BaseActivity {

    /**
     * Set only after a successful check finds an open file activity, just before the close request
     * is broadcast, so the receiver can pass them to MainActivity.
     */
    private String fileName;
    private String fileSid;
    /**
     * Waits for an open file activity to confirm it has closed its PDF, then finishes the hand-off
     * that initData started.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // The two actions are handled the same way, except for which ActivityUtils clear
                // method is called.
                if (TextUtils.equals(action, "com.MyFileActivity.ClosePdf")) {
                    ActivityUtils.getInstance().ClearMyFileActivity();
                    hideMyDialog();
                    // The preferences describing the currently open file are emptied before
                    // MainActivity opens with the shared file.
                    SPUtils.setString("fileId", "");
                    SPUtils.setString("fileShowName", "");
                    SPUtils.setString("temporaryFilePath", "");
                    SPUtils.setString("fileBankLogId", "");
                    // The flag value 1, together with sid and name, is passed to MainActivity
                    // along with the shared file's details.
                    startActivity(new Intent(UrlShareActivity.this, MainActivity.class)
                            .putExtra("UrlShareActivity", 1)
                            .putExtra("fileSid", fileSid)
                            .putExtra("fileName", fileName));
                    finish();
                } else if (TextUtils.equals(action, "com.MyReceiveFileActivity.ClosePdf")) {
                    ActivityUtils.getInstance().ClearMyReceiveFileActivity();
                    hideMyDialog();
                    SPUtils.setString("fileId", "");
                    SPUtils.setString("fileShowName", "");
                    SPUtils.setString("temporaryFilePath", "");
                    SPUtils.setString("fileBankLogId", "");
                    startActivity(new Intent(UrlShareActivity.this, MainActivity.class)
                            .putExtra("UrlShareActivity", 1)
                            .putExtra("fileSid", fileSid)
                            .putExtra("fileName", fileName));
                    finish();
                }
            }
        }
    };

    /**
     * Registers the receiver before initData runs its request, so a close confirmation that
     * arrives after the broadcast is not missed.
     */
    @Override
    public void initView() {
        /**
         * 注册本地广播
         */
        IntentFilter intentFilter = new IntentFilter("com.MyFileActivity.ClosePdf");
        LocalBroadcastUtils.getInstance(this).registerReceiver(receiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter("com.MyReceiveFileActivity.ClosePdf");
        LocalBroadcastUtils.getInstance(this).registerReceiver(receiver, intentFilter2);
        // The dialog is only created here; initData and the success branches show it.
        createMyDialog("请稍候···");
    }

    /**
     * If the launch intent has no URI, no request is made and the activity neither navigates nor
     * finishes.
     */
    @Override
    public void initData() {
        final Uri data = getIntent().getData();
        if (data != null) {
            // These locals shadow the fields of the same names; the fields are copied from them
            // only in the branches that wait for the receiver.
            String fileSid = data.getQueryParameter("sid");
            final String fileName = data.getQueryParameter("name");
            if (((MyApplication) getApplication()).isLogin()) {
                showMyDialog();
                // The stored passCode defaults to an empty string when none is saved.
                SendRequest.checkFileAuth(SPUtils.getString("passCode", ""), fileSid, new MOkCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        hideMyDialog();
                        Log.e("wkSuccess", result);
                        // A reply containing an HTML tag is treated like an empty body, as a
                        // failed fetch rather than JSON.
                        if (result.contains("html>") || TextUtils.isEmpty(result)) {
                            Toast.makeText(UrlShareActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        JSONObject jsonObject = JSON.parseObject(result);
                        int status = jsonObject.getIntValue("status");
                        // A status of 0 means access is granted; any other status shows the
                        // server's msg and closes.
                        if (status == 0) {
                            // A return of 1 means a file activity was found open. Its close is
                            // requested through a system broadcast, and the dialog stays up until
                            // the local ClosePdf reply reaches the receiver.
                            if (ActivityUtils.getInstance().ClearMyFileActivity(UrlShareActivity.this) == 1) {
                                showMyDialog();
                                UrlShareActivity.this.fileName = fileName;
                                UrlShareActivity.this.fileSid = fileSid;
                                Intent intent = new Intent();
                                intent.setAction("com.yizhengqian.qianzhang.doc");
                                intent.putExtra("DocResult", "finished");
                                intent.putExtra("isShare", true);
                                sendBroadcast(intent);
                            } else if (ActivityUtils.getInstance().ClearMyReceiveFileActivity(UrlShareActivity.this) == 1) {
                                showMyDialog();
                                UrlShareActivity.this.fileName = fileName;
                                UrlShareActivity.this.fileSid = fileSid;
                                Intent intent = new Intent();
                                intent.setAction("com.yizhengqian.qianzhang.doc");
                                intent.putExtra("DocResult", "finished");
                                intent.putExtra("isShare", true);
                                sendBroadcast(intent);
                            } else {
                                SPUtils.setString("fileId", "");
                                SPUtils.setString("fileShowName", "");
                                SPUtils.setString("temporaryFilePath", "");
                                SPUtils.setString("fileBankLogId", "");
                                startActivity(new Intent(UrlShareActivity.this, MainActivity.class)
                                        .putExtra("UrlShareActivity", 1)
                                        .putExtra("fileSid", fileSid)
                                        .putExtra("fileName", fileName));
                                finish();
                            }
                        } else {
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(UrlShareActivity.this, "" + msg, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    // Network or request errors close the activity after a hint, with no
                    // navigation.
                    @Override
                    public void onFailure(Throwable throwable) {
                        hideMyDialog();
                        Log.e("wkFailure", throwable.toString());
                        Toast.makeText(UrlShareActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            } else {
                SPUtils.setString("fileId", "");
                SPUtils.setString("fileShowName", "");
                SPUtils.setString("temporaryFilePath", "");
                SPUtils.setString("fileBankLogId", "");
                startActivity(new Intent(this, SplashActivity.class)
                        .putExtra("fileSid", fileSid)
                        .putExtra("fileName", fileName));
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One unregister call is made for the receiver, which was registered under two filters.
        if (receiver != null) {
            LocalBroadcastUtils.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_url_share;
    }
}
