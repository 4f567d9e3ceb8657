/*
 * Handles sign-in for the app and the certificate renewal payment that can be started from the
 * login screen. A password login runs on a worker thread and stores the returned profile in
 * SPUtils. It then syncs certificates, or hands over to the payment polling when a renewal payment
 * is still pending. A renewal gets a charge plan, shows a fee dialog, submits a signed application
 * and starts a WeChat payment. After payment it polls the pay state, runs the online postponement,
 * uploads the refreshed certificates and logs in again. Worker threads report back through a
 * main-thread Handler, and steps are chained through broadcasts this activity sends to itself.
 */
package com.wk.mobilesign.activity.Login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.quasadex.base.server.TokenUtils;
import com.quasadex.seseal.AesUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.activity.Mine.AgreementActivity;
import com.wk.mobilesign.activity.Mine.CertAgreementActivity;
import com.wk.mobilesign.activity.Mine.PrivateActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.LoginBean;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.check.SyncUtils;
import com.wk.mobilesignaar.utils.check.http.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout and theming depend on the "loginType" setting; the value "1" selects the alternate
 * login screen, status bar colour and certificate sync path.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These hold the last trimmed input, refreshed on every click, and are reused later when the
     * "com.msaar.certDiaoxiao" broadcast logs in again without user input.
     */
    private String username = "", password = "";
    private EditText etUsername, etPassword;
    private TextView tvFindPassword, tvRegister, tvLogin;
    private LinearLayout llWX;
    private ImageView ivLogo;
    private ImageView ivSelect;
    /**
     * 1 means the auto-login box is ticked and 0 means it is not; it starts ticked, matching the
     * image set in initView, and is saved as "isAutoLogin" on a successful or WeChat login.
     */
    private int isSelect = 1;
    /**
     * These are optional share targets passed in by the launching intent; they stay empty strings
     * when the extras are absent and are forwarded to MainActivity after login.
     */
    private String srcFilePath = "", fileSid = "", fileName = "";

    /**
     * Colours the status bar to match the chosen login layout and lets content draw beneath it.
     */
    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Window.setStatusBarColor exists only from Lollipop, so older devices keep the base
        // activity's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Setting.getSetting(this, "loginType").equals("1")) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
            }
            // LAYOUT_FULLSCREEN lays the content out under the status bar, which is why the
            // default layout can use a transparent bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Returns the layout resource the base activity inflates, so the same view ids must exist in
     * both layouts for initView to find them.
     */
    @Override
    public int intiLayout() {
        if (Setting.getSetting(this, "loginType").equals("1")) {
            return R.layout.activity_login_jishiqian;
        }
        return R.layout.activity_login;
    }

    /**
     * Binds the views, routes every click to onClick, and hides the entries that the settings
     * switch off.
     */
    @Override
    public void initView() {
        ivLogo = findViewById(R.id.iv_login_logo);
        etUsername = findViewById(R.id.et_login_username);
        etPassword = findViewById(R.id.et_login_password);
        ivSelect = findViewById(R.id.iv_login_select);
        tvFindPassword = findViewById(R.id.tv_login_find_password);
        tvLogin = findViewById(R.id.tv_login_login);
        tvRegister = findViewById(R.id.tv_login_register);
        llWX = findViewById(R.id.ll_login_wx);

        ivSelect.setOnClickListener(this);
        tvFindPassword.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        llWX.setOnClickListener(this);

        // Starts the auto-login box in its ticked state to agree with isSelect = 1.
        ivSelect.setImageResource(R.mipmap.img_login_select);

        // Register and find-password are shown only when "showReg" is exactly "1"; any other
        // value, including empty, hides both.
        if (!Setting.getSetting(getApplicationContext(), "showReg").equals("1")) {
            tvFindPassword.setVisibility(View.GONE);
            tvRegister.setVisibility(View.GONE);
        }
        // The WeChat entry is hidden unless "showWX" is "1", though the logo branch in initData
        // sets this same view's visibility again.
        if (!Setting.getSetting(getApplicationContext(), "showWX").equals("1")) {
            llWX.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the share extras, picks the logo, shows the agreement dialog on first run, stores the
     * device id and registers the receiver that drives the renewal steps.
     */
    @Override
    public void initData() {
        // Exposes this instance through a static field so other code can reach the live login
        // screen.
        loginActivity = this;
        // Each extra is copied only when present, so the empty-string defaults mean "no share
        // target".
        if (getIntent().hasExtra("srcFilePath")) {
            srcFilePath = getIntent().getStringExtra("srcFilePath");
        }
        if (getIntent().hasExtra("fileSid")) {
            fileSid = getIntent().getStringExtra("fileSid");
        }
        if (getIntent().hasExtra("fileName")) {
            fileName = getIntent().getStringExtra("fileName");
        }

        // 登录logo设置
        if (Setting.getSetting(this, "loginType").equals("1")) {
            // The alternate login type takes precedence over the package-name check below, so it
            // never reaches the WeChat visibility changes.
            ivLogo.setImageResource(R.mipmap.img_login_logo_jishiqian);
        } else if (getPackageName().equals("com.pelverix.mingzheng")) {
            // For that one package the WeChat login entry is always removed, whatever "showWX"
            // says.
            ivLogo.setImageResource(R.mipmap.img_login_logo_mingzheng);
            llWX.setVisibility(View.GONE);
        } else {
            ivLogo.setImageResource(R.mipmap.img_login_logo);
            llWX.setVisibility(View.VISIBLE);
        }

        // 首次登录提示隐私协议与用户协议
        if (SPUtils.getInt("isShowPrivateAndAgreement", 0) == 0) {
            // The flag stays 0 until the user taps agree in this dialog, so the dialog returns on
            // every launch until then.
            showTipsDialog();
        }

        //获取imeI号
        String IMEI = WKUtils.getIMEI(this);
        // On failure "deviceId" keeps whatever value was stored before (or empty), and that value
        // is what login sends.
        if (TextUtils.isEmpty(IMEI)) {
            Toast.makeText(this, "获取手机imei失败", Toast.LENGTH_LONG).show();
        } else {
            SPUtils.setString("deviceId", IMEI);
        }

        // These three actions chain the renewal flow: "com.msaar.certYanqi" starts a renewal,
        // "com.wxPay.certYanqi" starts payment polling and "com.msaar.certDiaoxiao" triggers a
        // fresh login.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.msaar.certYanqi");
        filter.addAction("com.msaar.certDiaoxiao");
        filter.addAction("com.wxPay.certYanqi");
        // From API 33 a runtime receiver must declare whether it is exported; NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 the receiver is guarded by an app-specific permission name, so only
            // senders holding that permission reach it.
            registerReceiver(broadcastReceiver, filter, getPackageName() + ".permission.BROADCAST", null);
        }
    }

    /**
     * Returning from the payment client lands here, so a pending WeChat renewal payment is checked
     * on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String onlinePayInfo = SPUtils.getString("onlinePayInfo", "");
        // "onlinePayInfo" is written by wxPrePayApp just before the payment request and cleared
        // once the renewal finishes or polling gives up, so a non-empty value means a payment may
        // still need confirming.
        if (!TextUtils.isEmpty(onlinePayInfo)) {
            onlinePayInfoJson = JSON.parseObject(onlinePayInfo);
            // Polling needs isLoginJiekou, which only loginSync sets, so a pending payment is not
            // polled on a fresh screen until a login has taken the sync path.
            if (onlinePayInfoJson.getString("wxPayCertType").equals("1") && isLoginJiekou) {
                createMyDialog("请稍候···");
                showMyDialog();
                getPayState();
            }
        }
    }

    /**
     * Handles every clickable view set up in initView.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view) {
        // Reading both fields before the switch keeps username and password current for the
        // relogin done by the broadcast receiver.
        username = etUsername.getText().toString().trim();
        password = etPassword.getText().toString().trim();

        switch (view.getId()) {
            case R.id.iv_login_select:
                // Toggles between ticked (1) and unticked (0) and swaps the image to match.
                if (isSelect == 0) {
                    ivSelect.setImageResource(R.mipmap.img_login_select);
                    isSelect = 1;
                } else {
                    ivSelect.setImageResource(R.mipmap.img_login_unselect);
                    isSelect = 0;
                }
                break;
            case R.id.tv_login_find_password:
                startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
                break;
            case R.id.tv_login_login:
                // Hides the keyboard before validation so any toast and the progress dialog are
                // not covered.
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
                    return;
                }

                // The stored device id may be empty if the IMEI could not be read in initData;
                // login is attempted anyway.
                String deviceId = SPUtils.getString("deviceId", "");
                loginSync(username, password, deviceId);
                break;
            case R.id.tv_login_register:
                // fromType 0 with an empty wxid tells the register screen this is a plain sign-up
                // rather than one linked to a WeChat account.
                startActivity(new Intent(LoginActivity.this, Register3Activity.class).putExtra("fromType", 0).putExtra("wxid", ""));
                break;
            case R.id.ll_login_wx:
                // Auth is requested only when the WeChat client is installed; otherwise the user
                // gets an install prompt.
                if (MyApplication.iwxapi.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "ms_微信登录";
                    ((MyApplication) getApplication()).setSrcFilePath(srcFilePath);
                    MyApplication.iwxapi.sendReq(req);
                    // The path to share is kept on the application and the tick state saved before
                    // leaving, because the auth result comes back outside this activity.
                    SPUtils.setInt("isAutoLogin", isSelect);
                } else {
                    Toast.makeText(mContext, "请先安装微信客户端", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Builds the first-run privacy and agreement dialog; it cannot be dismissed with the back key,
     * so the user must agree or leave.
     */
    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_private_agreement, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Set after show(), but it still blocks back-key and outside-touch dismissal for the rest
        // of the dialog's life.
        dialog.setCancelable(false);

        TextView tvPrivate = view.findViewById(R.id.tv_item_private_agreement_private);
        TextView tvAgreement = view.findViewById(R.id.tv_item_private_agreement_agreement);
        TextView tvCertAgreement = view.findViewById(R.id.tv_item_private_agreement_cert_agreement);
        TextView tvDisagree = view.findViewById(R.id.tv_item_private_agreement_disagree);
        TextView tvAgree = view.findViewById(R.id.tv_item_private_agreement_agree);

        tvPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, PrivateActivity.class));
            }
        });
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, AgreementActivity.class));
            }
        });
        tvCertAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, CertAgreementActivity.class));
            }
        });
        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disagreeing closes the login screen without setting the flag, so the dialog
                // appears again on the next launch.
                finish();
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Persisting 1 here is the only way the first-run check in initData stops showing
                // this dialog.
                SPUtils.setInt("isShowPrivateAndAgreement", 1);
                dialog.cancel();
            }
        });
    }

    /**
     * Shows a progress dialog, logs in off the main thread and reports the outcome to handler as
     * either "success" or an error text to toast.
     */
    private void loginSync(String pnoraccount, String userPwd, String mIMEI) {
        createMyDialog("请稍候···");
        showMyDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread a Looper so calls that need one on the current thread
                // can be made; quitting it at once makes the loop() at the end return immediately,
                // so the thread still ends.
                Looper.prepare();
                Looper.myLooper().quit();
                try {
                    String appId = getString(R.string.ms_appid);
                    String appmark = Setting.getSetting(getApplicationContext(), "appmark");
                    // With an app mark set, the account gets the mark and a literal "1" appended,
                    // since isEmpty("1") is always false; for example account "user" with mark
                    // "ab" becomes "userab1". Without a mark the account is sent unchanged.
                    String mark = TextUtils.isEmpty(appmark) ? pnoraccount : pnoraccount + appmark + (TextUtils.isEmpty("1") ? "" : "1");
                    // This is a blocking network call, which is why the whole login runs on this
                    // worker thread.
                    LoginBean loginBean = SyncUtils.login(getApplicationContext(), mark, userPwd, mIMEI, appId);
                    if (loginBean.getStatus() == 0) {
                        // This tests the field username, which holds the same value as pnoraccount
                        // because both callers pass that field.
                        if (WKUtils.isPhone(username)) {
                            SPUtils.setString("phoneNumber", username);
                        } else {
                            SPUtils.setString("Email", username);
                        }
                        // These profile values become the shared state the renewal steps read
                        // later, notably "passCode" and "isCompany".
                        SPUtils.setString("userIdentity", loginBean.getData().getUserIdentity());
                        SPUtils.setString("userId", loginBean.getData().getUserId());
                        SPUtils.setString("passCode", loginBean.getData().getPassCode());
                        SPUtils.setString("idCardName", loginBean.getData().getName());
                        SPUtils.setString("idCardNumber", loginBean.getData().getIdCard());
                        // 是否个人  是否企业
                        if (loginBean.getData().getIscompany() != null && !loginBean.getData().getIscompany().equals("")) {
                            // A null or empty company flag is stored as "0", so later checks of
                            // "isCompany" only ever see a real value or "0".
                            SPUtils.setString("isCompany", loginBean.getData().getIscompany());
                        } else {
                            SPUtils.setString("isCompany", "0");
                        }
                        SPUtils.setString("companyName", loginBean.getData().getCompanyName());
                        SPUtils.setString("wxid", loginBean.getData().getWxid());
                        //登录同步证书
                        if (Setting.getSetting(LoginActivity.this, "loginType").equals("1")) {
                            //用户身份为1且有证书CN时才同步证书
                            if (SPUtils.getString("userIdentity", "0").equals("1") && loginBean.getData().getUserCertCN() != null && !TextUtils.isEmpty(loginBean.getData().getUserCertCN())) {
                                // Sync needs both a stored identity of "1" and a non-empty
                                // certificate CN; anything else skips straight to success.
                                Log.e("wk", "userCertCN==" + loginBean.getData().getUserCertCN());

                                // A stored payment record means an earlier renewal payment has not
                                // been confirmed yet, so the code checks it before syncing.
                                String onlinePayInfo = SPUtils.getString("onlinePayInfo", "");
                                if (TextUtils.isEmpty(onlinePayInfo)) {
                                    // Marks that this session has taken the certificate sync path,
                                    // which onResume requires before it polls a later payment.
                                    isLoginJiekou = true;
                                    SyncUtils.syncCertAndSeal2(getApplicationContext(), SyncUtils.isCo(loginBean.getData().getIscompany()),
                                            loginBean.getData().getPassCode(), mIMEI, loginBean.getData().getUserCertCN());
                                    Message message = new Message();
                                    message.obj = "success";
                                    handler.sendMessage(message);
                                } else {
                                    onlinePayInfoJson = JSON.parseObject(onlinePayInfo);
                                    if (onlinePayInfoJson.getString("wxPayCertType").equals("1")) {
                                        // Keeps the CN as certG so certPostpone can pick the right
                                        // certificate, then hands over to payment polling. No
                                        // message is sent here, so the progress dialog stays up
                                        // until polling or the renewal reports back.
                                        certG = loginBean.getData().getUserCertCN();
                                        Intent intent = new Intent();
                                        intent.setAction("com.wxPay.certYanqi");
                                        sendBroadcast(intent);
                                    } else {
                                        SyncUtils.syncCertAndSeal2(getApplicationContext(), SyncUtils.isCo(loginBean.getData().getIscompany()),
                                                loginBean.getData().getPassCode(), mIMEI, loginBean.getData().getUserCertCN());
                                        Message message = new Message();
                                        message.obj = "success";
                                        handler.sendMessage(message);
                                    }
                                }
                            } else {
                                // no identity or no certificate yet: nothing to sync, the login goes on
                                handler.sendMessage(handler.obtainMessage(0, "success"));
                            }
                        } else {
                            // The other login type drops the stored token before syncing, so the
                            // sync runs without it.
                            TokenUtils.remove(LoginActivity.this, "token");
                            SyncUtils.syncCertAndSeal(getApplicationContext(), SyncUtils.isCo(loginBean.getData().getIscompany()),
                                    loginBean.getData().getPassCode(), mIMEI);
                            Message message = new Message();
                            message.obj = "success";
                            handler.sendMessage(message);
                        }
                    } else {
                        // "错误" is the fallback text when the server returns a failed status with
                        // no message.
                        String msg = "错误";
                        if (loginBean.getMsg() != null && !TextUtils.isEmpty(loginBean.getMsg())) {
                            msg = loginBean.getMsg();
                        }

                        Message message = new Message();
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception from login or sync is shown to the user as its message text
                    // through the same handler path as a server error.
                    String message = e.getMessage();
                    Message message1 = new Message();
                    message1.obj = message;
                    handler.sendMessage(message1);
                }

                // Returns at once because the Looper was already told to quit at the start of run.
                Looper.loop();
            }
        }).start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so it binds to the main
     * Looper and worker threads can post UI results through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every result, success or error, ends the progress dialog first.
            hideMyDialog();

            String s = (String) msg.obj;

            // Only the exact text "success" counts as a login; every other string, including null,
            // is shown as a toast.
            if ("success".equals(s)) {
                SPUtils.setInt("isAutoLogin", isSelect);
                ((MyApplication) getApplication()).setLogin(true);
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);

                // A local file share takes precedence; the URL share is forwarded only when
                // srcFilePath is empty and both fileSid and fileName are present.
                if (TextUtils.isEmpty(srcFilePath)) {
                    if (!TextUtils.isEmpty(fileSid) && !TextUtils.isEmpty(fileName)) {
                        intent.putExtra("UrlShareActivity", 1);
                        intent.putExtra("fileSid", fileSid);
                        intent.putExtra("fileName", fileName);
                    }
                } else {
                    intent.putExtra("ShareActivity", 1);
                    intent.putExtra("srcFilePath", srcFilePath);
                }

                startActivity(intent);
                finish();
            } else {
                Toast.makeText(LoginActivity.this, s, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Holds the parsed "onlinePayInfo" record; getPayState and certPostpone read its "acceptno".
     */
    private JSONObject onlinePayInfoJson;
    /**
     * Display labels for the plan terms, one per entry of dataPayPlan in the same order, so a list
     * position indexes both.
     */
    private String[] dataNianXian;
    private JSONArray dataPayPlan = null;
    /**
     * The three fees of the selected plan; the dialog shows their sum as the total.
     */
    private double KEYPAYMONEY = 0.00, BUSINESSPAYMONEY = 0.00, SIGNMONEY = 0.00;
    /**
     * PLANID and VALIDTIME of the selected plan, sent with the renewal application.
     */
    private String planid = "";
    private String postponeyears = "";
    private String[] itemIsNeedFapiao = {"无需发票", "企业发票"};
    /**
     * certG identifies the certificate to renew by comparing it with a subject item of each stored
     * certificate; certCN is URL-encoded into the application.
     */
    private String certG = "", certCN = "";
    /**
     * Returned by the application request and used as the order reference for prepayment and
     * pay-state polling.
     */
    private String acceptNo = "";
    /**
     * Set only by loginSync before the first certificate sync; onResume needs it true before it
     * polls.
     */
    private boolean isLoginJiekou = false;

    /**
     * Dispatches the renewal steps sent as broadcasts by this activity and the rest of the app.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action registered on the filter falls through without effect.
            switch (intent.getAction()) {
                case "com.msaar.certYanqi":
                    certG = intent.getStringExtra("certG");
                    certCN = intent.getStringExtra("certCN");
                    // Stores the certificate to renew, then fetches the charge plans that feed the
                    // fee dialog.
                    getChargePlanByAppid();
                    break;
                case "com.wxPay.certYanqi":
                    // Polls only while a WeChat renewal payment record is stored; an empty record
                    // ignores the broadcast.
                    String onlinePayInfo = SPUtils.getString("onlinePayInfo", "");
                    if (!TextUtils.isEmpty(onlinePayInfo)) {
                        onlinePayInfoJson = JSON.parseObject(onlinePayInfo);
                        if (onlinePayInfoJson.getString("wxPayCertType").equals("1")) {
                            getPayState();
                        }
                    }
                    break;
                case "com.msaar.certDiaoxiao":
                    String deviceId = SPUtils.getString("deviceId", "");
                    // Logs in again with the credentials last typed on this screen, so the renewed
                    // certificate is synced like a normal login.
                    loginSync(username, password, deviceId);
                    break;
            }
        }
    };

    /**
     * Fetches the charge plans for the company or personal app id and opens the fee dialog with
     * the one-year plan preselected.
     */
    private void getChargePlanByAppid() {
        boolean isCo = SPUtils.getString("isCompany", "0").equals("1");
        // The app id depends on the stored "isCompany" flag, which loginSync always sets to a
        // value or "0".
        String appId = isCo ? "YOUR_COMPANY_APP_ID" : "YOUR_PERSONAL_APP_ID";

        SendRequest.getChargePlanByAppid(appId, "5", new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.e("wkSuccess", s);
                // An HTML page or an empty body means the server did not return JSON, so parsing
                // is skipped.
                if (s.contains("html>") || TextUtils.isEmpty(s)) {
                    Toast.makeText(LoginActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(s);
                // Any parse or field error on the plan list is caught below and shown as a
                // parse-failure toast.
                if (jsonObject.getBoolean("success")) {
                    dataPayPlan = JSON.parseArray(jsonObject.getString("data"));

                    try {
                        if (dataPayPlan.size() > 0) {
                            dataNianXian = new String[dataPayPlan.size()];
                            for (int i = 0; i < dataPayPlan.size(); i++) {
                                String nianxian = dataPayPlan.getJSONObject(i).getString("VALIDTIME");
                                dataNianXian[i] = nianxian + "年";
                            }
                            // Picks the last plan whose VALIDTIME is "1", defaulting to index 0;
                            // for VALIDTIME values ["3","1"] num is 1, and for ["2","3"] it stays
                            // 0.
                            int num = 0;
                            for (int i = 0; i < dataPayPlan.size(); i++) {
                                String year = dataPayPlan.getJSONObject(i).getString("VALIDTIME");
                                if (year.equals("1")) {
                                    num = i;
                                }
                            }
                            // The preselected plan's fees and ids are copied into fields now, so
                            // the dialog can show a total before the user touches the term picker.
                            KEYPAYMONEY = dataPayPlan.getJSONObject(num).getDoubleValue("KEYPAYMONEY");
                            BUSINESSPAYMONEY = dataPayPlan.getJSONObject(num).getDoubleValue("BUSINESSPAYMONEY");
                            SIGNMONEY = dataPayPlan.getJSONObject(num).getDoubleValue("SIGNMONEY");
                            planid = dataPayPlan.getJSONObject(num).getString("PLANID");
                            postponeyears = dataPayPlan.getJSONObject(num).getIntValue("VALIDTIME") + "";

                            // The dialog is opened only when at least one plan was parsed, which
                            // keeps num a valid index.
                            certPostponeDialog(num);
                        } else {
                            Toast.makeText(LoginActivity.this, "收费策略数据为空", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Log.e("wkException", e.toString());
                        Toast.makeText(LoginActivity.this, "收费策略解析异常", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "获取收费策略失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the renewal dialog with invoice choice, term picker and fee breakdown, and submits the
     * application on confirm.
     */
    private void certPostponeDialog(int position) {
        //  弹出证书延期框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_cert_postpone, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        // An outside touch will not close the dialog; only cancel, confirm or the back key do.
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout llFapiao = view.findViewById(R.id.ll_item_cert_postpone_fapiao);
        EditText etFapiaotaitou = view.findViewById(R.id.et_item_cert_postpone_fapiaotaitou);
        EditText etShuihao = view.findViewById(R.id.et_item_cert_postpone_shuihao);

        TextView tvIsNeedFapiao = view.findViewById(R.id.tv_item_cert_postpone_is_need_fapiao);
        TextView tvNianXian = view.findViewById(R.id.tv_item_cert_postpone_nianxian);
        TextView tvZongFeiYong = view.findViewById(R.id.tv_item_cert_postpone_zongfeiyong);
        TextView tvFeiYongBaoHan = view.findViewById(R.id.tv_item_cert_postpone_feiyongbaohan);

        TextView tvCancel = view.findViewById(R.id.tv_item_cert_postpone_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_item_cert_postpone_confirm);

        tvIsNeedFapiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //是否需要发票
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                View view1 = LayoutInflater.from(LoginActivity.this).inflate(R.layout.item_is_need_fapiao, null);
                builder.setView(view1);
                AlertDialog dialog = builder.create();
                dialog.show();
                ListView lvIsNeedFapiao = view1.findViewById(R.id.lv_item_is_need_fapiao);
                lvIsNeedFapiao.setAdapter(new ArrayAdapter(LoginActivity.this, android.R.layout.simple_list_item_1, itemIsNeedFapiao));
                lvIsNeedFapiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Position 0 is "无需发票" and hides the invoice fields; position 1 shows
                        // them, and the label text is what confirm checks later.
                        tvIsNeedFapiao.setText(itemIsNeedFapiao[position] + "  ▼");
                        if (position == 0) {
                            llFapiao.setVisibility(View.GONE);
                        } else {
                            llFapiao.setVisibility(View.VISIBLE);
                        }
                        dialog.cancel();
                    }
                });
            }
        });
        // position is the index chosen in getChargePlanByAppid, so the label matches the fees
        // already loaded.
        tvNianXian.setText(dataNianXian[position] + "  ▼");
        tvNianXian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //年限
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                View view1 = LayoutInflater.from(LoginActivity.this).inflate(R.layout.item_nianxian, null);
                builder.setView(view1);
                AlertDialog dialog = builder.create();
                dialog.show();
                ListView lvNianxian = view1.findViewById(R.id.lv_item_nianxian);
                lvNianxian.setAdapter(new ArrayAdapter(LoginActivity.this, android.R.layout.simple_list_item_1, dataNianXian));
                lvNianxian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        tvNianXian.setText(dataNianXian[position] + "  ▼");

                        // Choosing a term replaces all five plan fields, so confirm always submits
                        // the plan currently shown.
                        KEYPAYMONEY = dataPayPlan.getJSONObject(position).getDoubleValue("KEYPAYMONEY");
                        BUSINESSPAYMONEY = dataPayPlan.getJSONObject(position).getDoubleValue("BUSINESSPAYMONEY");
                        SIGNMONEY = dataPayPlan.getJSONObject(position).getDoubleValue("SIGNMONEY");
                        planid = dataPayPlan.getJSONObject(position).getString("PLANID");
                        postponeyears = dataPayPlan.getJSONObject(position).getIntValue("VALIDTIME") + "";

                        // The total is a double sum turned into text, so fees 100.0, 50.0 and 10.0
                        // display as "160.0元".
                        tvZongFeiYong.setText((KEYPAYMONEY + BUSINESSPAYMONEY + SIGNMONEY) + "元");
                        tvFeiYongBaoHan.setText("包含：key费" + KEYPAYMONEY + "元，服务费" + BUSINESSPAYMONEY + "元，签章费" + SIGNMONEY + "元");
                        dialog.cancel();
                    }
                });
            }
        });
        // Shows the breakdown of the preselected plan before any term is picked.
        tvZongFeiYong.setText((KEYPAYMONEY + BUSINESSPAYMONEY + SIGNMONEY) + "元");
        tvFeiYongBaoHan.setText("包含：key费" + KEYPAYMONEY + "元，服务费" + BUSINESSPAYMONEY + "元，签章费" + SIGNMONEY + "元");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fapiaotaitou = "";
                String shuihao = "";
                // The invoice check reads the label, which holds "企业发票" only after the enterprise
                // option was picked.
                if (tvIsNeedFapiao.getText().toString().trim().contains("企业发票")) {
                    fapiaotaitou = etFapiaotaitou.getText().toString().trim();
                    if (TextUtils.isEmpty(fapiaotaitou)) {
                        return;
                    } else {
                        fapiaotaitou = URLEncoder.encode(fapiaotaitou);
                    }

                    shuihao = etShuihao.getText().toString().trim();
                    if (TextUtils.isEmpty(shuihao)) {
                        return;
                    } else if (shuihao.length() != 15 && shuihao.length() != 18) {
                        Toast.makeText(LoginActivity.this, "请输入15位或18位纳税人识别号", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // The progress dialog stays up through softCertApply and wxPrePayApp, and each
                // failure path hides it.
                showMyDialog();
                softCertApply(fapiaotaitou, shuihao);
                dialog.cancel();
            }
        });
    }

    /**
     * Finds the certificate to renew, signs a random code with it and submits the postponement
     * application along with the chosen plan and invoice data.
     */
    private void softCertApply(String fapiaotaitou, String shuihao) {
        boolean isCo = SPUtils.getString("isCompany", "0").equals("1");
        // The id, app id and password are all chosen by the same stored "isCompany" flag.
        String idCard = isCo ? "YOUR_COMPANY_ID" : "YOUR_PERSONAL_ID";
        String appId = isCo ? "YOUR_COMPANY_APP_ID" : "YOUR_PERSONAL_APP_ID";
        String appPwd = isCo ? "YOUR_COMPANY_APP_PWD" : "YOUR_PERSONAL_APP_PWD";
        // certCN is URL-encoded here; the invoice title was encoded in the dialog, and the other
        // values are passed as they are.
        String encodedCertCN = URLEncoder.encode(certCN);
        Cert cert = null;
        try {
            List<Cert> certs = new ArrayList<>();
            // Resets the provider manager before enumeration so the signing-certificate list is
            // reloaded.
            CertUtil.getProviderManager(this).reset();
            int signCertCount = CertUtil.getProviderManager(this).getSignCertCount();
            for (int i = 0; i < signCertCount; i++) {
                certs.add(CertUtil.getProviderManager(this).getSignCert(i));
            }

            // The first certificate whose subject item matches certG is used; later matches are
            // ignored.
            for (int i = 0; i < certs.size(); i++) {
                String certG1N = certs.get(i).getSubjectItem(7, 0);
                if (certG.equals(certG1N)) {
                    cert = certs.get(i);
                    break;
                }
            }

            //打开设备并登录
            Device certDevice = cert.getContainer().getDevice();
            // The device is opened and logged in before signing, because createSigner uses the
            // certificate's key on that device.
            certDevice.open();
            certDevice.login("123456");

            String mSignatureB64 = cert.getCertB64();
            String mRandom = WKUtils.GetUniversalCodeUtils();
            // Signs the random code with SM2 over SM3; the server gets the certificate, the code
            // and the signature together.
            String mSignature = cert.createSigner("SM3WithSM2").signB64(mRandom.getBytes());
            // The fees are sent as their double text, for example "100.0".
            SendRequest.softCertApplyPostpone(idCard, appId, appPwd, encodedCertCN, fapiaotaitou, shuihao, KEYPAYMONEY + "", BUSINESSPAYMONEY + "", SIGNMONEY + "",
                    planid, postponeyears, certG, mSignatureB64, mRandom, mSignature, new MOkCallBack() {
                        @Override
                        public void onSuccess(String s) {
                            Log.e("wkSuccess", s);
                            if (s.contains("html>") || TextUtils.isEmpty(s)) {
                                hideMyDialog();
                                Toast.makeText(LoginActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                return;
                            }

                            JSONObject jsonObject = JSON.parseObject(s);
                            try {
                                if (jsonObject.getBoolean("success")) {
                                    // A successful application returns the acceptance number,
                                    // which the prepayment request then uses.
                                    acceptNo = jsonObject.getString("acceptNo");
                                    wxPrePayApp();
                                } else {
                                    hideMyDialog();
                                    Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                hideMyDialog();
                                Log.e("wkFailure", e.toString());
                                Toast.makeText(LoginActivity.this, "提交申请单失败", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            hideMyDialog();
                            Log.e("wkFailure", e.toString());
                            Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception e) {
            hideMyDialog();
            Log.e("wkException", e.toString());
        }
    }

    /**
     * Requests a WeChat prepay order for acceptNo and starts the payment in the WeChat client.
     */
    private void wxPrePayApp() {
        SendRequest.wxPrePayApp(acceptNo, new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                hideMyDialog();
                Log.e("wkSuccess", s);
                if (s.contains("html>") || TextUtils.isEmpty(s)) {
                    Toast.makeText(LoginActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject jsonObject = JSONObject.parseObject(s);
                    // Only status 1 starts payment; any other status shows the server's message.
                    if (jsonObject.getIntValue("status") == 1) {
                        JSONObject jsonObject1 = new JSONObject();
                        // The payment record is saved before the request is sent, so on returning
                        // to the app onResume finds it and polls for the result.
                        jsonObject1.put("wxPayCertType", "1");
                        jsonObject1.put("acceptno", acceptNo);
                        SPUtils.setString("onlinePayInfo", jsonObject1.toJSONString());

                        // Every payment field is copied unchanged from the prepay response, so the
                        // signed values reach the WeChat client as they came.
                        PayReq payReq = new PayReq();
                        payReq.appId = jsonObject.getString("appid");
                        payReq.partnerId = jsonObject.getString("partnerid");
                        payReq.prepayId = jsonObject.getString("prepayid");
                        payReq.nonceStr = jsonObject.getString("noncestr");
                        payReq.timeStamp = jsonObject.getString("timestamp");
                        payReq.packageValue = jsonObject.getString("package");
                        payReq.sign = jsonObject.getString("sign");
                        MyApplication.iwxapi.sendReq(payReq);
                    } else {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "微信预支付==json解析异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Counts failed pay-state checks in a row; a success or giving up resets it to 0.
     */
    private int number = 0;

    /**
     * Checks whether the renewal order is paid and, once it is, runs the certificate postponement
     * on a worker thread.
     */
    private void getPayState() {
        // Posting recreates the progress dialog on a later main-loop pass, so each poll shows a
        // fresh "请稍候···" dialog.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                hideMyDialog();
                createMyDialog("请稍候···");
                showMyDialog();
            }
        });

        // acceptno comes from the stored payment record, so onlinePayInfoJson must have been
        // parsed before each call.
        SendRequest.getPayState(onlinePayInfoJson.getString("acceptno"), new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.e("wkSuccess", s);
                if (s.contains("html>") || TextUtils.isEmpty(s)) {
                    hideMyDialog();
                    Toast.makeText(LoginActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(s);
                // A paid order starts certPostpone on its own thread because it does blocking
                // certificate and network work.
                if (jsonObject.getBoolean("success")) {
                    number = 0;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            Looper.myLooper().quit();
                            //证书延期
                            certPostpone();
                            Looper.loop();
                        }
                    }).start();
                } else {
                    // Each unpaid result retries after one second until five checks in a row have
                    // failed; on the fifth failure number is 5, so polling stops.
                    number++;
                    if (number < 5) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getPayState();
                            }
                        }, 1000);
                    } else {
                        // Giving up clears the payment record, so neither onResume nor a later
                        // login polls this order again.
                        hideMyDialog();
                        SPUtils.setString("onlinePayInfo", "");
                        number = 0;
                    }
                }

            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Holds the instance last set in initData.
     */
    public static LoginActivity loginActivity;

    /**
     * Runs on a worker thread after payment: postpones the certificate online, exports the
     * refreshed keys as an AES-encrypted PKCS#12, uploads them and triggers a relogin. Results go
     * to handler or the relogin broadcast.
     */
    private void certPostpone() {
        try {
            // Resets the provider manager so the certificate list is read fresh before searching
            // for certG.
            CertUtil.getProviderManager(this).reset();

            List<Cert> certList = new ArrayList<Cert>();
            // This search walks all certificates from getCertCount, while softCertApply looked
            // only at signing certificates.
            int certCount = CertUtil.getProviderManager(this).getCertCount();
            for (int i = 0; i < certCount; i++) {
                Cert cert1 = CertUtil.getProviderManager(this).getCert(i);
                certList.add(cert1);
            }
            Cert cert = null;
            for (int i = 0; i < certList.size(); i++) {
                String certG1N = certList.get(i).getSubjectItem(7, 0);
                if (certG.equals(certG1N)) {
                    cert = certList.get(i);
                    break;
                }
            }
            // Without a matching certificate the renewal stops here, and the user sees the generic
            // failure toast through handler.
            if (cert == null) {
                Log.e("wkException", "延期cert==null");
                handler.sendMessage(handler.obtainMessage(0, "证书延期失败"));
                return;
            }

            //打开设备并登录
            Device certDevice = cert.getContainer().getDevice();
            // The device must be open and logged in before the online postponement can use its
            // container.
            certDevice.open();
            certDevice.login("123456");

            // The postponement is tied to the paid order through acceptno and sent with a new
            // random code.
            OnlineEnroll enrollment = new OnlineEnroll(this, MyUrl.ONLINE_URL);
            String mRandom = WKUtils.GetUniversalCodeUtils();
            enrollment.doPostpone(onlinePayInfoJson.getString("acceptno"), mRandom, cert.getContainer(), cert.getSubjectItem(7, 0), false);
            Log.e("wk", "延期成功");

            // A second reset reloads the device so the certificates read below are the renewed
            // ones.
            CertUtil.getProviderManager(this).reset();


            // Both expiry dates are logged after the reload.
            Log.e("wk", "签名证书到期时间==" + certDevice.getSignCert(0).getNotAfterDateString());
            Log.e("wk", "加密证书到期时间==" + certDevice.getEncryptCert(0).getNotAfterDateString());


            // The device name locates the keystore file of this device on external storage.
            String keyPath = certDevice.getSignCert(0).getContainer().getDevice().getName();
            // Loads the device's BKS keystore from the provider registered as "BC2", protected by
            // the same password used when writing the PKCS#12.
            KeyStore ks = KeyStore.getInstance("BKS", "BC2");
            ks.load(new FileInputStream(new File(Environment.getExternalStorageDirectory() + "/tellafen/" + keyPath + ".keystore")), "123456".toCharArray());

            //  转p12
            KeyStore p12 = KeyStore.getInstance("PKCS12", "BC2");
            // p12文件的证书别名
            Enumeration<String> aliasenum = ks.aliases();
            // Loading with a null stream creates an empty PKCS#12 keystore that the loop then
            // fills.
            p12.load(null, "123456".toCharArray());
            while (aliasenum.hasMoreElements()) {
                String keyAlias = aliasenum.nextElement();
                // Only key entries are copied, each with its certificate chain; plain certificate
                // entries are skipped.
                if (ks.isKeyEntry(keyAlias)) {
                    Key k = ks.getKey(keyAlias, "123456".toCharArray());
                    Certificate[] cs = ks.getCertificateChain(keyAlias);    // 单一证书直接设置
                    p12.setKeyEntry(keyAlias, k, "123456".toCharArray(), cs);
                }
            }

            // The PKCS#12 is written to the app cache directory and read back as Base64 before it
            // is deleted.
            FileOutputStream p12out = new FileOutputStream(getCacheDir() + "/" + keyPath + ".p12");
            p12.store(p12out, "123456".toCharArray());
            p12out.close();
            Log.e("wk", "toP12Success");

            //  p12变成Base64
            String p12Path = getCacheDir() + "/" + keyPath + ".p12";
            // The Base64 text is AES-encrypted before it goes into the upload.
            String certP12 = WKUtils.fileToBase64(p12Path);

            //  aes加密
            String certP12_AES = AesUtils.encrypttoStr(certP12, "YOUR_AES_KEY");

            //  删除p12
            File deletefile = new File(p12Path);
            // The delete result is only logged, so a failed delete does not stop the upload.
            boolean certP12Delete = deletefile.delete();
            Log.e("wk", "certP12Delete==" + certP12Delete);

            // passCode and deviceId come from the stored login profile and initData; either can be
            // empty.
            String passCode = SPUtils.getString("passCode", "");
            String deviceId = SPUtils.getString("deviceId", "");

            // The upload binds the renewed signing and encryption certificates and the encrypted
            // key file to this user and device.
            Map<String, String> params = new HashMap<>();
            params.put("passCode", passCode);
            params.put("deviceType", Build.BRAND + " " + Build.MODEL);
            params.put("phoneDeviceSN", deviceId);
            params.put("signCertB64", certDevice.getSignCert(0).getCertB64());
            params.put("jiamicert", certDevice.getEncryptCert(0).getCertB64());
            params.put("pfxBase64", certP12_AES);

            // A blocking POST, which is safe to call here because certPostpone runs off the main
            // thread.
            String bindingRecoverCertCnByPassCodeResponse = HttpUtil.httpClientPost(MyUrl.BINDINGRECOVERCERTCNBYPASSCODE, params);
            Log.e("wk", "bindingRecoverCertCnByPassCodeResponse==" + bindingRecoverCertCnByPassCodeResponse);


            JSONObject jsonObject = JSON.parseObject(bindingRecoverCertCnByPassCodeResponse);
            // Status 0 means the binding worked: the payment record is cleared and a relogin is
            // started through the receiver.
            if (jsonObject.getIntValue("status") == 0) {
                //绑定成功
                SPUtils.setString("onlinePayInfo", "");

                // The relogin runs loginSync with the last typed credentials, and its handler
                // result finally hides the dialog and opens MainActivity.
                Intent intent1 = new Intent();
                intent1.setAction("com.msaar.certDiaoxiao");
                sendBroadcast(intent1);
            } else {
                // The server's message is shown as a toast by the handler.
                handler.sendMessage(handler.obtainMessage(0, jsonObject.getString("msg")));
            }
        } catch (Exception e) {
            // Any failure in postponement, export or upload ends with the same failure toast
            // through handler.
            Log.e("wkException", "延期==" + e.toString());
            handler.sendMessage(handler.obtainMessage(0, "证书延期失败"));
        }
    }

    /**
     * Releases what initData and the worker threads left behind.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops a late login result from opening MainActivity after this
        // screen is gone; the receiver registered in initData is unregistered to match.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(broadcastReceiver);
    }
}
