/*
 * Takes the outcome of an identity check and, for a verified user, enrolls a new certificate and
 * binds it to the account. initData reads the launch intent and chooses the identity values, then
 * calls updateUser. If the server accepts an update marked "1", newCert enrolls a certificate on a
 * worker thread and sends the "com.NewCert.success" broadcast. The activity's own receiver handles
 * that broadcast on the main thread and calls bindingCertCn, which posts the certificate data and
 * closes the screen. Each step reads fields that the step before it filled in, so they must run in
 * this order.
 */
package com.wk.mobilesign.activity.IDReceive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.tellafen.crypto.enroll.server.response.CertResponseInstallException;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.ActivityCollector;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.BindCertBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.check.SyncUtils;

/**
 * The fields carry state from one step to the next. The strings start as "" so that a branch which
 * never sets one sends an empty value, not null.
 */
public class IdentityReceiveActivity extends BaseActivity {
    private OnlineEnroll onlineEnroll;
    private Device device;
    private Cert cert;
    private String passCode = "";
    private String deviceId = "";
    private String phoneNumber = "";
    private String companyName = "";
    private String Email = "";
    private String idCardName = "";
    private String idCardNumber = "";
    private String checkRealId = "";
    private String userIdentity = "";
    /**
     * 0 means the intent carries a CorpInfoModel, and 1 or 2 mean it does not. Any other value
     * does nothing after finishAll, so the dialog stays up and the screen stays open.
     */
    private int fromType = 0;
    private String signCertB64 = "";
    /**
     * On the CertResponseInstallException path only the sign certificate is read, so this stays
     * empty there.
     */
    private String encryptCertB64 = "";
    private String deviceType = "";

    @Override
    public void initView() {
        // The dialog stays up until a network callback hides it or the activity finishes.
        createMyDialog("请稍候···");
        showMyDialog();
    }

    @Override
    public void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.NewCert.success");
        // On API 33 and above the receiver is registered as not exported, below it takes only senders
        // that hold this app's broadcast permission, so only broadcasts from inside this app reach it.
        // The outgoing intents also set the package for the same reason.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter, getPackageName() + ".permission.BROADCAST", null);
        }
        // deviceId is read once here, and later both SyncUtils.example and bindingCertCn send it.
        // It is empty if it was never stored.
        deviceId = SPUtils.getString("deviceId", "");
        Intent intent = getIntent();
        if (intent != null) {
            ActivityCollector.finishAll();
            fromType = intent.getIntExtra("fromType", 0);
            if (fromType == 0) {
                CorpInfoModel corpInfoModel = (CorpInfoModel) intent.getSerializableExtra("ITT_MODEL");
                // A null return code finishes at once. "0000" fills the company, name and ID
                // fields and sets userIdentity "1", the only value that leads to enrollment.
                // "1001" keeps the second verify code and sets identity "0". "0002" finishes. Any
                // other code sends identity "0" with an empty checkRealId.
                if (corpInfoModel.getReturnCode() != null) {
                    if (corpInfoModel.getReturnCode().equals("0000")) {
                        companyName = corpInfoModel.getCorpname();
                        idCardName = corpInfoModel.getFullName();
                        idCardNumber = corpInfoModel.getCardNumber();
                        Log.e("wk", companyName + "||||" + idCardName + "||||" + idCardNumber);
                        // The name and ID number are cached only on the "0000" path.
                        SPUtils.setString("idCardName", idCardName);
                        SPUtils.setString("idCardNumber", idCardNumber);
                        checkRealId = "";
                        userIdentity = "1";
                        updateUser();
                    } else if (corpInfoModel.getReturnCode().equals("1001")) {
                        checkRealId = corpInfoModel.getSecondVerifyCode();
                        Log.e("wk", "checkRealId==" + checkRealId);
                        userIdentity = "0";
                        updateUser();
                    } else if (corpInfoModel.getReturnCode().equals("0002")) {
                        finish();
                    } else {
                        checkRealId = "";
                        userIdentity = "0";
                        updateUser();
                    }
                } else {
                    Log.e("wk", "null==corpInfoModel.getReturnCode()");
                    finish();
                }

            } else if (fromType == 1 || fromType == 2) {
                checkRealId = "";
                userIdentity = "0";
                updateUser();
            }
        }
    }


    /**
     * passCode, phone number and email are read from SPUtils at call time. passCode goes into the
     * field, and newCert and bindingCertCn reuse it later.
     */
    private void updateUser() {
        passCode = SPUtils.getString("passCode", "");
        phoneNumber = SPUtils.getString("phoneNumber", "");
        Email = SPUtils.getString("Email", "");
        String appid = getString(R.string.ms_appid);
        SendRequest.updateUser(passCode, phoneNumber, idCardNumber, idCardName, userIdentity, checkRealId, Email, "1",
                companyName, appid, new MOkCallBack() {
                    @Override
                    public void onSuccess(String Object) {
                        Log.e("wkSuccess", Object);
                        // A reply containing "html>" is taken to be a page, not JSON. The method
                        // returns before parsing and leaves the dialog up and the activity open.
                        if (Object.contains("html>")) {
                            Toast.makeText(IdentityReceiveActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                            return;
                        }
                        MainBean mainBean = JSON.parseObject(Object, MainBean.class);
                        // userIdentity and isCompany are saved only when the status is 0. With
                        // identity "0" and fromType 0, the re-verify toast shows only when
                        // checkRealId is empty, which excludes the "1001" path. Both cases then
                        // open MainActivity.
                        if (mainBean.getStatus() == 0) {
                            SPUtils.setString("userIdentity", userIdentity);
                            SPUtils.setString("isCompany", "1");
                            if (userIdentity.equals("1")) {
                                newCert();
                            } else {
                                if (fromType == 0) {
                                    if (TextUtils.isEmpty(checkRealId)) {
                                        Toast.makeText(IdentityReceiveActivity.this, "实名认证未通过，可点击“我的-实名认证”重新认证", Toast.LENGTH_LONG).show();
                                    }
                                    startActivity(new Intent(IdentityReceiveActivity.this, MainActivity.class));
                                } else if (fromType == 1) {
                                    Toast.makeText(IdentityReceiveActivity.this, "实名认证人工审核未通过，请重新认证", Toast.LENGTH_LONG).show();
                                } else if (fromType == 2) {
                                    Toast.makeText(IdentityReceiveActivity.this, "实名认证人工审核未通过，可点击“我的-实名认证”重新认证", Toast.LENGTH_LONG).show();
                                }
                                finish();
                            }
                        } else {
                            // Appending "" gives the toast a non-null string even if getMsg
                            // returns null.
                            Toast.makeText(IdentityReceiveActivity.this, mainBean.getMsg() + "", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // On failure the dialog is hidden, but the activity is not finished, so
                        // the user stays on this screen.
                        hideMyDialog();
                        Log.e("wkFailure", e.toString());
                        Toast.makeText(IdentityReceiveActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Enrollment blocks, so it runs on its own thread. Looper.prepare lets Toast and other
     * Handler-based calls work on that thread. The looper is quit at once, so Looper.loop
     * returns and the thread ends after the work.
     */
    private void newCert() {
        new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                Looper.prepare();
                Looper.myLooper().quit();
                try {
                    // The device name is companyName followed by this date-number string, which
                    // ties each container to the time it was created.
                    String nowDate = WKUtils.GetStringDateOnlyNumber();
                    //创建证书容器
                    ProviderManager providerManager = CertUtil.getProviderManager(IdentityReceiveActivity.this);
                    // When ms_certLocation is "0" the BKS file device is created in memory; any
                    // other value puts it on the SD card.
                    if ("0".equals(getApplicationContext().getString(R.string.ms_certLocation))) {
                        device = providerManager.createFileDevice(companyName + nowDate, FileType.BKS, ProviderManager.FileDevicePosition.Memory);
                    } else {
                        device = providerManager.createFileDevice(companyName + nowDate, FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
                    }
                    // The device is opened and logged in before enrollment receives it in doNew.
                    device.open();
                    device.login("123456");
                    onlineEnroll = new OnlineEnroll(IdentityReceiveActivity.this, MyUrl.ONLINE_URL);
                    RequestForm requestItem = new RequestForm();
                    requestItem.SetStringItem("ProjectID", Setting.getSetting(IdentityReceiveActivity.this, "projectid"));
                    requestItem.SetStringItem("DivID", "个人");
                    requestItem.SetStringItem("UserName", companyName);
                    requestItem.SetStringItem("OperatorName", companyName);
                    requestItem.SetStringItem("IdentityCard", idCardNumber);
                    requestItem.SetStringItem("OperatorPhone", Email);
                    requestItem.SetStringItem("appopenmoney", "0");
                    requestItem.SetStringItem("TOKENTYPE", "1");
                    // requestNew turns the form into a request string. doNew then sends that
                    // string with the device, the generated code and idCardName, and writes the
                    // result into the device.
                    String requestReq = onlineEnroll.requestNew(requestItem);
                    //生成万能码
                    String codeUtils = WKUtils.GetUniversalCodeUtils();
                    onlineEnroll.doNew(requestReq, device, codeUtils, idCardName, false);
                    Log.e("wk", "doNewSuccess");
                    // The provider manager is reset before the certificates are read back from
                    // index 0 of the device.
                    providerManager = CertUtil.getProviderManager(getApplicationContext());
                    providerManager.reset();
                    cert = device.getSignCert(0);
                    signCertB64 = cert.getCertB64();
                    encryptCertB64 = device.getEncryptCert(0).getCertB64();
                    deviceType = device.getDeviceInfo().getDeviceName();
                    try {
                        // A sync failure is only printed, so the success broadcast is still sent.
                        SyncUtils.example(getApplicationContext(), passCode, deviceId, cert, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The package is set so that only this app receives the broadcast. This
                    // activity's receiver then runs bindingCertCn on the main thread, not on this
                    // worker thread.
                    Intent intent = new Intent();
                    intent.setAction("com.NewCert.success");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                } catch (CertResponseInstallException ex) {
                    Log.e("wkException", "CertResponseInstallException==" + ex.toString());
                    try {
                        Log.e("wk", "doNewSignCertSuccess");
                        ProviderManager providerManager = CertUtil.getProviderManager(getApplicationContext());
                        providerManager.reset();
                        cert = device.getSignCert(0);
                        java.security.cert.Certificate certificate = cert.getX509Certificate();
                        signCertB64 = Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
                        deviceType = device.getDeviceInfo().getDeviceName();
                        try {
                            SyncUtils.example(getApplicationContext(), passCode, deviceId, cert, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.setAction("com.NewCert.success");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    if (fromType == 0) {
                        startActivity(new Intent(IdentityReceiveActivity.this, MainActivity.class));
                    }
                    finish();
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * Sends the sign certificate, device name, device ID and encrypt certificate gathered by
     * newCert, with the passCode from updateUser. It is called only from the receiver, after
     * newCert has filled these fields.
     */
    private void bindingCertCn() {
        SendRequest.bindingCertCnByPassCode(passCode, signCertB64, deviceType, "0", deviceId, encryptCertB64, new MOkCallBack() {
            @Override
            public void onSuccess(String Object) {
                hideMyDialog();
                Log.e("wkSuccess", Object);
                if (Object.contains("html>")) {
                    Toast.makeText(IdentityReceiveActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                BindCertBean bindCertBean = JSON.parseObject(Object, BindCertBean.class);
                // commonCert is item (7, 0) of the certificate subject and is saved together with
                // companyName only when the status is 0. A non-zero status shows a toast, and the
                // flow still continues below.
                if (bindCertBean.getStatus() == 0) {
                    String commonCert = cert.getSubjectItem(7, 0);
                    Log.e("wk", "commonCert==" + commonCert);
                    SPUtils.setString("commonCert", commonCert);
                    SPUtils.setString("companyName", companyName);
                } else {
                    Toast.makeText(IdentityReceiveActivity.this, bindCertBean.getMsg() + "", Toast.LENGTH_LONG).show();
                }
                // Whatever the bind status, a fromType 0 launch is marked as logged in and opens
                // MainActivity. Every launch then sends "com.to.sealGuide" and finishes.
                if (fromType == 0) {
                    ((MyApplication) getApplication()).setLogin(true);
                    startActivity(new Intent(IdentityReceiveActivity.this, MainActivity.class));
                }
                Intent intent = new Intent();
                intent.setAction("com.to.sealGuide");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(IdentityReceiveActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in initData. Because the receiver goes away here, a
        // broadcast sent after the activity is destroyed runs no bindingCertCn.
        unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context content, Intent intent) {
            String action = intent.getAction();
            // Only "com.NewCert.success" is acted on; any other action falls through to default
            // and is ignored.
            switch (action) {
                case "com.NewCert.success":
                    bindingCertCn();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public int intiLayout() {
        return R.layout.activity_identity_receive;
    }
}
