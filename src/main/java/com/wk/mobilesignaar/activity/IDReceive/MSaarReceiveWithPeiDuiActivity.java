/*
 * Enrolment runs on a worker thread, which reports its outcome to a main-looper Handler. Only on
 * success does the Handler make the backend pairing request. Every failure path hides the progress
 * dialog, shows a toast and closes the screen, except an HTML reply, which leaves it open.
 * initData fills the fields from intent extras, and both the enrolment form and the request use
 * them. The worker fills the three certificate fields that the request later sends. The progress
 * dialog opened in initView stays up until the request answers.
 */
package com.wk.mobilesignaar.activity.IDReceive;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.tellafen.crypto.enroll.server.response.CertResponseInstallException;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.WKUtils;

/**
 * Real-name enrolment with pairing (after the real-name check of opType 115, or once a paid
 * order, acceptno, is confirmed): enrols a certificate for certName into a new file device as
 * MSaarReceiveActivity does, then sends both certificates with this device to the backend
 * (identityWithPeiDui), which binds and pairs them; the user is then stored as real-named.
 */
public class MSaarReceiveWithPeiDuiActivity extends BaseActivity {
    private String passCode = "";
    private String serviceNo = "";
    private String certName = "";
    /**
     * This stays "0" unless the intent carries a non-empty iscompany. On success it decides
     * whether certName is stored under idCardName ("0") or companyName (anything else).
     */
    private String iscompany = "0";
    /**
     * The worker thread writes these before it posts message 0, and the main thread reads them
     * only after that message arrives.
     */
    private String commonCert = "";
    private String signCertB64 = "";
    /**
     * Stays empty when the encryption certificate fails to install, and is then sent empty.
     */
    private String encryptCertB64 = "";
    private Device device;
    private LinearLayout llMsg;

    @Override
    public int intiLayout() {
        return R.layout.activity_msaar_receive;
    }

    @Override
    public void initView() {
        createMyDialog("同步key中签章...");
        showMyDialog();
        llMsg = findViewById(R.id.ll_msaar_receive_msg);
        // INVISIBLE keeps the message's space in the layout. The message is shown only after the
        // backend confirms, and tapping it closes the screen.
        llMsg.setVisibility(View.INVISIBLE);
        llMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        serviceNo = getIntent().getStringExtra("serviceNo");
        certName = getIntent().getStringExtra("certName");
        // The isEmpty check covers both a missing and an empty extra, which leaves the default in
        // place.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("iscompany"))) {
            iscompany = getIntent().getStringExtra("iscompany");
        }
        newCert();
    }

    private void newCert() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A message is sent on every path: what 0 after the certificates are read, what 1
                // after any exception, including a failed device creation, open or login.
                Message msg = new Message();
                try {
                    // The device name is certName plus a numeric date string, so each enrolment
                    // gets its own file device. The ms_certLocation resource selects memory when
                    // it is "0" and the SD card otherwise.
                    device = CertUtil.getProviderManager(MSaarReceiveWithPeiDuiActivity.this)
                            .createFileDevice(certName + WKUtils.GetStringDateOnlyNumber(), FileType.BKS, "0".equals(getString(R.string.ms_certLocation)) ? ProviderManager.FileDevicePosition.Memory : ProviderManager.FileDevicePosition.SDCard);
                    device.open();
                    device.login("123456");
                    OnlineEnroll enroll = new OnlineEnroll(MSaarReceiveWithPeiDuiActivity.this, MyUrl.getInstance(getApplicationContext()).getOnlineUrl());
                    RequestForm form = new RequestForm();
                    form.SetStringItem("ProjectID", Setting.getSetting(getApplicationContext(), "projectid"));
                    form.SetStringItem("DivID", "个人");
                    form.SetStringItem("UserName", certName);
                    form.SetStringItem("OperatorName", certName);
                    form.SetStringItem("IdentityCard", "");
                    form.SetStringItem("OperatorPhone", "");
                    form.SetStringItem("appopenmoney", "0");
                    form.SetStringItem("TOKENTYPE", "1");
                    try {
                        enroll.doNew(enroll.requestNew(form), device, WKUtils.GetUniversalCodeUtils(), certName, false);
                        // The provider manager is reset both after a full install and after the
                        // install exception, before any certificate is read back.
                        CertUtil.getProviderManager(getApplicationContext()).reset();
                        encryptCertB64 = device.getEncryptCert(0).getCertB64();
                    } catch (CertResponseInstallException e) {
                        // the sign certificate is in, the encryption one is not
                        Log.e("wkException", "CertResponseInstallException==" + e.toString());
                        CertUtil.getProviderManager(getApplicationContext()).reset();
                    }
                    // Runs after both outcomes of the inner try. If no sign certificate is
                    // present, the outer catch turns this into failure message 1.
                    Cert cert = device.getSignCert(0);
                    // commonCert is taken from subject item (7, 0) of the sign certificate. It is
                    // stored as the user's certificate name once pairing succeeds.
                    commonCert = cert.getSubjectItem(7, 0);
                    // NO_WRAP gives a single line of Base64 with no line breaks.
                    signCertB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                    msg.what = 0;
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    msg.what = 1;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                identityWithPeiDui();
            } else {
                hideMyDialog();
                Toast.makeText(MSaarReceiveWithPeiDuiActivity.this, "新办失败", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

    @SuppressLint("MissingPermission")
    private String deviceType() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && !TextUtils.isEmpty(adapter.getName())) {
                return adapter.getName();
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
        return "手机";
    }

    private void identityWithPeiDui() {
        // Sends passCode, serviceNo, the stored deviceId, both certificates, the device label,
        // commonCert, certName and iscompany, then "0" and "" as they stand.
        SendRequest.identityWithPeiDui(getApplicationContext(), passCode, serviceNo, SPUtils.getString("deviceId", ""),
                signCertB64, encryptCertB64, deviceType(), commonCert, certName, iscompany, "0", "", new MOkCallBack() {
                    @Override
                    public void onSuccess(String responseString) {
                        hideMyDialog();
                        Log.e("wkSuccess", responseString);
                        // A body containing html> is treated as a page rather than JSON. The toast
                        // shows, but unlike the other failure paths the screen stays open.
                        if (responseString.contains("html>")) {
                            Toast.makeText(MSaarReceiveWithPeiDuiActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                            return;
                        }
                        MainBean mainBean = JSON.parseObject(responseString, MainBean.class);
                        // Status 0 is success: commonCert, the real-name flag "1" and iscompany
                        // are stored, and certName goes under the person or unit name key.
                        if (mainBean.getStatus() == 0) {
                            SPUtils.setString("commonCert", commonCert);
                            SPUtils.setString("userIdentity", "1");
                            SPUtils.setString("isCompany", iscompany);
                            SPUtils.setString(iscompany.equals("0") ? "idCardName" : "companyName", certName);
                            // the paid order is used up
                            SPUtils.setString("onlinePayInfo", "");
                            // The screen stays open, showing the message, until the user taps it.
                            llMsg.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(MSaarReceiveWithPeiDuiActivity.this, "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        hideMyDialog();
                        Log.e("wkFailure", error.toString());
                        Toast.makeText(MSaarReceiveWithPeiDuiActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending result message, so the handler does not start the request or toast for
        // an activity that is already destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
