package com.wk.mobilesign.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasadex.base.server.TokenUtils;
import com.wk.checkupdatelibrary.checkupdate.CheckUpdate;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Guide.GuideActivity;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.activity.ToScanActivity;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher. Asks for the app's permissions, shows the guide on the first start, runs a silent
 * update check, then logs in with the stored passCode when "remember me" was set (autologin) and
 * opens the main tabs, or else opens LoginActivity. A shared file (srcFilePath), a shared link
 * (fileSid, fileName) or a push for a scan (serviceNo and the push extras) started through here is
 * passed on.
 */
public class SplashActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    private static final int PERMISSION_CODE = 100;
    private static final int GUIDE_CODE = 101;
    private static final String[] PERMISSION_ARRAY = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS};

    private boolean updateChecked, routed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver noUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            route();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(R.string.app_name);
        view.setTextSize(24);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        setContentView(view);
        registerReceiver(noUpdateReceiver, new IntentFilter("update.no.do"), getPackageName() + ".permission.BROADCAST", null);
        if (EasyPermissions.hasPermissions(this, PERMISSION_ARRAY)) {
            afterPermissions();
        } else {
            EasyPermissions.requestPermissions(this, "需要存储、相机、电话和通讯录权限", PERMISSION_CODE, PERMISSION_ARRAY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (EasyPermissions.hasPermissions(this, PERMISSION_ARRAY)) {
            afterPermissions();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // the app still starts; what needs a refused permission asks again there
        afterPermissions();
    }

    private void afterPermissions() {
        if (SPUtils.getInt("isShowGuide", 0) == 0) {
            startActivityForResult(new Intent(this, GuideActivity.class), GUIDE_CODE);
        } else {
            checkUpdate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GUIDE_CODE) {
            SPUtils.setInt("isShowGuide", 1);
            checkUpdate();
        }
    }

    /** Silent: CheckUpdate sends "update.no.do" unless a newer version is being installed. */
    private void checkUpdate() {
        if (updateChecked) {
            return;
        }
        updateChecked = true;
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            CheckUpdate.getInstance(this).getCheckData(0, "android", "YOUR_APP_ID", version == null ? "" : version);
        } catch (PackageManager.NameNotFoundException e) {
            route();
        }
    }

    private void route() {
        if (routed) {
            return;
        }
        routed = true;
        String passCode = SPUtils.getString("passCode", "");
        if (SPUtils.getInt("isAutoLogin", 0) == 1 && !TextUtils.isEmpty(passCode)) {
            autoLogin(passCode);
        } else {
            toLogin();
        }
    }

    private void autoLogin(String passCode) {
        SendRequest.LoginPassCode(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", "autologin response: " + (result == null ? 0 : result.length()));
                if (TextUtils.isEmpty(result) || result.contains("html>")) {
                    toLogin();
                    return;
                }
                JSONObject json = JSON.parseObject(result);
                if (json.getIntValue("status") == 0 && json.getJSONObject("data") != null) {
                    keepAndSync(json.getJSONObject("data"));
                } else {
                    if (!TextUtils.isEmpty(json.getString("msg"))) {
                        Toast.makeText(SplashActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                    toLogin();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(SplashActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                toLogin();
            }
        });
    }

    /** Keeps the login data as LoginActivity does, syncs certificates and seals, then opens the tabs. */
    private void keepAndSync(final JSONObject data) {
        SPUtils.setString("userIdentity", data.getString("userIdentity"));
        SPUtils.setString("userId", data.getString("userId"));
        SPUtils.setString("passCode", data.getString("passCode"));
        SPUtils.setString("idCardName", data.getString("name"));
        SPUtils.setString("idCardNumber", data.getString("idCard"));
        SPUtils.setString("isCompany", TextUtils.isEmpty(data.getString("iscompany")) ? "0" : data.getString("iscompany"));
        SPUtils.setString("companyName", data.getString("companyName"));
        SPUtils.setString("wxid", data.getString("wxid"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String imei = SPUtils.getString("deviceId", "");
                    String passCode = data.getString("passCode");
                    boolean isCo = SyncUtils.isCo(data.getString("iscompany"));
                    if ("1".equals(Setting.getSetting(getApplicationContext(), "loginType"))) {
                        if ("1".equals(data.getString("userIdentity")) && !TextUtils.isEmpty(data.getString("userCertCN"))) {
                            SyncUtils.syncCertAndSeal2(getApplicationContext(), isCo, passCode, imei, data.getString("userCertCN"));
                        }
                    } else {
                        TokenUtils.remove(SplashActivity.this, "token");
                        SyncUtils.syncCertAndSeal(getApplicationContext(), isCo, passCode, imei);
                    }
                } catch (Exception e) {
                    Log.e("wk", "sync: " + e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toMain();
                    }
                });
            }
        }).start();
    }

    private void toMain() {
        ((MyApplication) getApplication()).setLogin(true);
        Intent in = getIntent();
        Intent intent = new Intent(this, MainActivity.class);
        if (!TextUtils.isEmpty(in.getStringExtra("srcFilePath"))) {
            intent.putExtra("ShareActivity", 1).putExtra("srcFilePath", in.getStringExtra("srcFilePath"));
        } else if (!TextUtils.isEmpty(in.getStringExtra("fileSid")) && !TextUtils.isEmpty(in.getStringExtra("fileName"))) {
            intent.putExtra("UrlShareActivity", 1).putExtra("fileSid", in.getStringExtra("fileSid"))
                    .putExtra("fileName", in.getStringExtra("fileName"));
        }
        startActivity(intent);
        if (in.hasExtra("serviceNo")) {
            // a push for a scan: the scan screen over the tabs, with the fresh passCode
            Intent scan = new Intent(this, ToScanActivity.class).putExtras(in);
            scan.putExtra("passCode", SPUtils.getString("passCode", ""));
            startActivity(scan);
        }
        finish();
    }

    private void toLogin() {
        Intent in = getIntent();
        Intent intent = new Intent(this, LoginActivity.class);
        for (String key : new String[]{"srcFilePath", "fileSid", "fileName"}) {
            if (in.hasExtra(key)) {
                intent.putExtra(key, in.getStringExtra(key));
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(noUpdateReceiver);
        super.onDestroy();
    }
}
