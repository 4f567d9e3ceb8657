/*
 * Reports the user's real-name verification outcome to the server and, for a verified user,
 * enrolls and binds a new personal certificate. initData reads fromType and the verification
 * extras, sets userIdentity and checkRealId, and calls updateUser. When the server accepts an
 * identity of "1", newCert builds a file certificate container on a worker thread, enrolls online
 * and stores the certificates in fields. It then broadcasts "com.NewCert.success", and the
 * receiver registered in initData runs bindingCertCn on the main thread to upload them and
 * navigate. The fields carry state between these steps, so the receiver must be registered before
 * the broadcast and is released in onDestroy.
 */
package com.wk.mobilesign.activity.IDReceive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import org.json.JSONObject;

/**
 * 联网申请证书
 */
public class NewCertActivity extends BaseActivity {
    /**
     * Read from SPUtils in updateUser, then reused by the sync and binding calls, so those steps
     * depend on updateUser having run first.
     */
    private String passCode = "";
    private String deviceId = "";
    private String phoneNumber = "";
    private String idCardName = "";
    private String idCardNumber = "";
    /**
     * Raw JSON from the "jbResult" extra, used only when fromType is 0.
     */
    private String smrzJson = "";
    private String returnCode = "";
    /**
     * Holds the "secondVerifyCode" value only in the "1001" branch; every other path leaves it
     * empty.
     */
    private String checkRealId = "";
    /**
     * Either "1" (verified, certificate issued) or "0" (not verified, no certificate); updateUser
     * branches on it.
     */
    private String userIdentity = "";
    /**
     * Defaults to 0 when the extra is missing; values 0 to 3 are handled and any other value sends
     * nothing, leaving the dialog shown.
     */
    private int fromType = 0;
    private OnlineEnroll onlineEnroll;
    private Device device;
    private Cert cert;
    /**
     * This field and the two below it are filled by newCert and read by bindingCertCn;
     * encryptCertB64 stays empty in the install-exception path.
     */
    private String signCertB64 = "";
    private String encryptCertB64 = "";
    private String deviceType = "";

    @Override
    public void initView() {
        // The dialog stays up through updateUser and newCert; it is hidden only by a network
        // failure or the binding response, or it closes with the activity.
        createMyDialog("请稍候···");
        showMyDialog();
    }

    @Override
    public void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.NewCert.success");
        // Only senders holding this package's broadcast permission can trigger the receiver; it
        // must be registered here because newCert sends its broadcast later.
        registerReceiver(broadcastReceiver, filter, getPackageName() + ".permission.BROADCAST", null);
        deviceId = SPUtils.getString("deviceId", "");
        Intent intent = getIntent();
        if (intent != null) {
            ActivityCollector.finishAll();
            fromType = intent.getIntExtra("fromType", 0);
            if (fromType == 0) {
                smrzJson = intent.getStringExtra("jbResult");
                Log.e("wk ", "smrzJson==" +smrzJson);
                // An empty result sends nothing to the server.
                if (!TextUtils.isEmpty(smrzJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(smrzJson);
                        returnCode = jsonObject.getString("returnCode");
                        // "0000" is the only code that takes the name and number from the extras,
                        // persists them and marks the user verified.
                        if (returnCode.equals("0000")) {
                            idCardName = intent.getStringExtra("fullName");
                            idCardNumber = intent.getStringExtra("cardNumber");
                            Log.e("wk", idCardName+"||||"+idCardNumber);
                            SPUtils.setString("idCardName", idCardName);
                            SPUtils.setString("idCardNumber", idCardNumber);
                            checkRealId = "";
                            userIdentity = "1";
                            updateUser();
                        } else if (returnCode.equals("1001")) {
                            checkRealId = jsonObject.getString("secondVerifyCode");
                            Log.e("wk","checkRealId=="+checkRealId);
                            userIdentity = "0";
                            updateUser();
                        } else {
                            checkRealId = "";
                            userIdentity = "0";
                            updateUser();
                        }
                    }catch (Exception e){
                        Log.e("wkException", e.toString());
                        checkRealId = "";
                        userIdentity = "0";
                        updateUser();
                    }
                }
            } else if (fromType == 1) {
                idCardName = intent.getStringExtra("fullName");
                idCardNumber = intent.getStringExtra("cardNumber");
                Log.e("wk", idCardName+"||||"+idCardNumber);
                SPUtils.setString("idCardName", idCardName);
                SPUtils.setString("idCardNumber", idCardNumber);
                checkRealId = "";
                userIdentity = "1";
                updateUser();
            } else if (fromType == 2||fromType == 3) {
                checkRealId = "";
                userIdentity = "0";
                updateUser();
            }
        }
    }

    //更新实名认证信息
    private void updateUser(){
        // Refreshes passCode and phoneNumber; newCert later reuses both fields for the sync call
        // and the enrollment form.
        passCode = SPUtils.getString("passCode", "");
        phoneNumber = SPUtils.getString("phoneNumber", "");
        String merid = getString(R.string.ms_appid);
        SendRequest.updateUser(passCode,phoneNumber,idCardNumber,idCardName,userIdentity,checkRealId,"","0","",merid,new MOkCallBack(){
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // An HTML body is treated as a server error: the method returns without finishing
                // or hiding the dialog.
                if(result.contains("html>")){
                    Toast.makeText(NewCertActivity.this,"无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mainBean = JSON.parseObject(result, MainBean.class);
                if(mainBean.getStatus()==0){
                    SPUtils.setString("userIdentity", userIdentity);
                    SPUtils.setString("isCompany", "0");
                    // Only identity "1" continues to enrollment, and the dialog stays shown while
                    // newCert runs.
                    if (userIdentity.equals("1")) {
                        newCert();
                    } else {
                        // Example: fromType 0 with code "1001" has a non-empty checkRealId, so no
                        // toast appears and MainActivity opens directly.
                        if(fromType == 0){
                            if(TextUtils.isEmpty(checkRealId)){
                                Toast.makeText(NewCertActivity.this, "实名认证未通过，可点击“我的-实名认证”重新认证", Toast.LENGTH_LONG).show();
                            }
                            startActivity(new Intent(NewCertActivity.this, MainActivity.class));
                        }else if(fromType == 2){
                            Toast.makeText(NewCertActivity.this, "实名认证人工审核未通过，请重新认证", Toast.LENGTH_LONG).show();
                        }else if(fromType == 3){
                            Toast.makeText(NewCertActivity.this, "实名认证人工审核未通过，可点击“我的-实名认证”重新认证", Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                }else{
                    // A non-zero status shows the server message and leaves, returning to
                    // MainActivity only when fromType is 0.
                    Toast.makeText(NewCertActivity.this, ""+mainBean.getMsg(), Toast.LENGTH_LONG).show();
                    if(fromType == 0) {
                        startActivity(new Intent(NewCertActivity.this, MainActivity.class));
                    }
                    finish();
                }
            }
            @Override
            public void onFailure(Throwable throwable) {
                // A network failure hides the dialog but keeps the activity open.
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(NewCertActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    //申请证书
    private void newCert() {
        new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                Looper.prepare();
                Looper.myLooper().quit();
                try{
                    // The timestamp appended to the name makes each container name distinct across
                    // enrollments for the same person.
                    String timeStamp = WKUtils.GetStringDateOnlyNumber();
                    //创建一个证书容器，在Android端一般创建为软件容器
                    device = CertUtil.getProviderManager(NewCertActivity.this).createFileDevice(idCardName + timeStamp, FileType.BKS,
                            "0".equals(getApplicationContext().getString(R.string.ms_certLocation)) ? ProviderManager.FileDevicePosition.Memory : ProviderManager.FileDevicePosition.SDCard);
                    // The container is opened and logged in before enrollment, because doNew
                    // installs the certificates into it.
                    device.open();
                    //使用PIN码登录证书容器
                    device.login("123456");
                    // The form below carries the personal data; "DivID" is fixed to the individual
                    // category.
                    onlineEnroll = new OnlineEnroll(NewCertActivity.this, MyUrl.ONLINE_URL);
                    //生成服务器请求表单
                    RequestForm requestForm = new RequestForm();
                    requestForm.SetStringItem("ProjectID", Setting.getSetting(NewCertActivity.this, "projectid"));
                    requestForm.SetStringItem("DivID", "个人");
                    requestForm.SetStringItem("UserName", idCardName);
                    requestForm.SetStringItem("OperatorName", idCardName);
                    requestForm.SetStringItem("IdentityCard", idCardNumber);
                    requestForm.SetStringItem("OperatorPhone", phoneNumber);
                    requestForm.SetStringItem("appopenmoney", "0");
                    requestForm.SetStringItem("TOKENTYPE", "1");
                    // requestNew turns the form into a request string, and doNew submits it with
                    // the device, a universal code and the name.
                    String requestString = onlineEnroll.requestNew(requestForm);
                    String mui = WKUtils.GetUniversalCodeUtils();
                    onlineEnroll.doNew(requestString, device, mui, idCardName, false);
                    Log.e("wk", "doNewSuccess");
                    // The provider manager is reset before the installed certificates are read
                    // back from index 0.
                    CertUtil.getProviderManager(getApplicationContext()).reset();
                    cert = device.getSignCert(0);
                    signCertB64 = cert.getCertB64();
                    encryptCertB64 = device.getEncryptCert(0).getCertB64();
                    deviceType = device.getDeviceInfo().getDeviceName();
                    // A sync failure is only printed, so the binding broadcast is still sent.
                    try {
                        SyncUtils.example(getApplicationContext(), passCode, deviceId, cert, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.NewCert.success");
                    sendBroadcast(intent);
                }catch (CertResponseInstallException e) {
                    Log.e("wkException","CertResponseInstallException==" +e.toString());
                    try {
                        Log.e("wk", "doNewSignCertSuccess");
                        CertUtil.getProviderManager(getApplicationContext()).reset();
                        cert = device.getSignCert(0);
                        signCertB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(),Base64.NO_WRAP);
                        deviceType = device.getDeviceInfo().getDeviceName();
                        try {
                            SyncUtils.example(getApplicationContext(), passCode, deviceId, cert, false);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.setAction("com.NewCert.success");
                        sendBroadcast(intent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e) {
                    // Any other failure abandons enrollment, going back to MainActivity only for
                    // fromType 0.
                    Log.e("wkException", e.toString());
                    if (fromType == 0) {
                        startActivity(new Intent(NewCertActivity.this, MainActivity.class));
                    }
                    finish();
                }
                Looper.loop();
            }
        }).start();
    }

    //用户证书即时绑定
    private void bindingCertCn(){
        // Runs on the main thread through the receiver, after newCert has set cert, signCertB64,
        // deviceType and possibly encryptCertB64.
        SendRequest.bindingCertCnByPassCode(passCode,signCertB64,deviceType,"0",deviceId,encryptCertB64,new MOkCallBack(){
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                if(result.contains("html>")){
                    Toast.makeText(NewCertActivity.this,"无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                BindCertBean bindCertBean = JSON.parseObject(result, BindCertBean.class);
                // On success, the subject item (7, 0) of the signing certificate is stored as
                // "commonCert".
                if(bindCertBean.getStatus()==0){
                    String commonCert = cert.getSubjectItem(7,0);
                    Log.e("wk","commonCert=="+commonCert);
                    SPUtils.setString("commonCert", commonCert);
                }else{
                    Toast.makeText(NewCertActivity.this, ""+bindCertBean.getMsg(), Toast.LENGTH_LONG).show();
                }
                // Whatever the bind status, fromType 0 marks the session logged in and opens
                // MainActivity; every parsed response also broadcasts "com.to.sealGuide" and
                // finishes.
                if (fromType == 0) {
                    ((MyApplication) getApplication()).setLogin(true);
                    startActivity(new Intent(NewCertActivity.this, MainActivity.class));
                }
                Intent intent = new Intent();
                intent.setAction("com.to.sealGuide");
                sendBroadcast(intent);
                finish();
            }
            @Override
            public void onFailure(Throwable throwable) {
                // Failure leaves the certificate in the container but unbound, and the activity
                // stays open.
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(NewCertActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the certificate-success action is handled; it triggers the upload of the
            // enrolled certificates.
            switch (action){
                case "com.NewCert.success":
                    bindingCertCn();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the receiver is released with the activity.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_new_cert;
    }
}
