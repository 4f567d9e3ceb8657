/*
 * Enrolls a new certificate into a freshly created file device, binds it to the server by pass
 * code, creates and uploads one seal per supplied seal image, then sends a QR-code sign request.
 * Control runs from initData to newCert on a worker thread, then through handler message 0 to
 * bindingCertCn after a 2 second delay, then through a chain of newSeal and saveSeal calls indexed
 * by i, and ends in qrCodeSign. The fields that newCert fills (cert, signCertB64, encryptCertB64,
 * commonCert, deviceType) are read by every later request, so the network steps only start after
 * enrollment has posted message 0. The progress dialog stays up until qrCodeSign answers or
 * binding fails.
 */
package com.wk.mobilesignaar.activity.IDReceive;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.GetSealByCert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.BindCertBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.CertUtil;
import com.wk.mobilesignaar.utils.MSActivityUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.WKUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MSaarReceiveActivity extends BaseActivity {
    private String passCode = "";
    private String serviceNo = "";
    /**
     * Comma-separated list of seal images from the intent. Each entry is either plain base64 or
     * "base64|width|height".
     */
    private String sealImgB64String = "";
    private String certName = "";
    private Cert cert = null;
    private String commonCert = "";
    private String signCertB64 = "";
    private String encryptCertB64 = "";
    private Device device;//证书设备
    private String deviceType = "";
    private String[]  sealImgB64Array;
    /**
     * Number of seals to create. It stays 0 when no seal images were passed, and then the seal
     * chain is skipped.
     */
    private int keySealCount=0;
    private LinearLayout llMsg;
    private String iscompany = "0";
    @Override
    public int intiLayout() {
        return R.layout.activity_msaar_receive;
    }

    @Override
    public void initView() {
        // The dialog is hidden only in the bind-failure and qrCodeSign callbacks.
        createMyDialog("同步key中签章...");
        showMyDialog();
        llMsg = findViewById(R.id.ll_msaar_receive_msg);
        // INVISIBLE keeps the panel's layout space. The panel is shown only after qrCodeSign
        // succeeds, and tapping it closes the screen.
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
        sealImgB64String = getIntent().getStringExtra("sealImgB64Array");
        certName = getIntent().getStringExtra("certName");
        iscompany = getIntent().getStringExtra("iscompany");

        // An empty or missing extra gives a null array and no seals. For example, "A,B|200|100"
        // splits into two entries, so two seals are made.
        if (TextUtils.isEmpty(sealImgB64String)) {
            sealImgB64Array = null;
        }else {
            sealImgB64Array = sealImgB64String.split(",");
        }
        newCert();
    }

    private void newCert() {
        new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                // Gives the worker thread its own Looper. The Looper.loop call at the end then
                // blocks this thread on its queue after enrollment ends.
                Looper.prepare();

                try{
                    // Appending the numeric timestamp makes each enrollment create a device under
                    // a distinct name.
                    String datenumber = WKUtils.GetStringDateOnlyNumber();
                    // The ms_certLocation string resource picks where the BKS device is stored:
                    // "0" means memory, and any other value means the SD card.
                    device = CertUtil.getProviderManager(MSaarReceiveActivity.this)
                            .createFileDevice(certName+datenumber, FileType.BKS,"0".equals(getString(R.string.ms_certLocation))? ProviderManager.FileDevicePosition.Memory:ProviderManager.FileDevicePosition.SDCard);

                    device.open();
                    device.login("123456");
                    OnlineEnroll enroll = new OnlineEnroll(MSaarReceiveActivity.this, MyUrl.getInstance(getApplicationContext()).getOnlineUrl());
                    RequestForm form = new RequestForm();
                    form.SetStringItem("ProjectID", Setting.getSetting(getApplicationContext(),"projectid"));//CA项目ID
                    form.SetStringItem("DivID","个人");
                    form.SetStringItem("UserName",certName);
                    form.SetStringItem("OperatorName",certName);
                    form.SetStringItem("IdentityCard","");
                    form.SetStringItem("OperatorPhone","");
                    form.SetStringItem("appopenmoney","0");
                    form.SetStringItem("TOKENTYPE","1");
                    // requestNew turns the form into request data. doNew then uses that data and
                    // the universal code to get the certificates and install them into the opened
                    // device.
                    String requestFormData = enroll.requestNew(form);
                    String code = WKUtils.GetUniversalCodeUtils();
                    enroll.doNew(requestFormData,device,code,certName,false);

                    Log.e("wk","doNewSuccess");

                    // The provider manager is reset before the device is queried for its name and
                    // certificates.
                    CertUtil.getProviderManager(getApplicationContext()).reset();
                    deviceType = device.getDeviceInfo().getDeviceName();
                    cert = device.getSignCert(0);
                    commonCert = cert.getSubjectItem(7,0);
                    Log.e("wk","commonCert=="+commonCert);
                    // The sign certificate's DER encoding is base64'd without line breaks. It is
                    // sent to the bind request and embedded in each seal request.
                    signCertB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                    encryptCertB64 = device.getEncryptCert(0).getCertB64();
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }catch (CertResponseInstallException e){
                    Log.e("wkException","CertResponseInstallException=="+e.toString());
                    try{
                        Log.e("wk","doNewSignCertSuccess");
                        CertUtil.getProviderManager(getApplicationContext()).reset();
                        deviceType = device.getDeviceInfo().getDeviceName();
                        cert = device.getSignCert(0);
                        commonCert = cert.getSubjectItem(7,0);
                        Log.e("wk","commonCert=="+commonCert);
                        signCertB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);

                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }catch (Exception ex){
                        // If this recovery fails, only a stack trace is printed and no message is
                        // posted, so the dialog stays up.
                        ex.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    Log.e("wkException",e.toString());
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    finish();
                }
                Looper.loop();
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                // Binding starts 2000 ms after enrollment is reported, on a separate Handler that
                // is bound to the main Looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindingCertCn();
                    }
                }, 2000);
            }else if(msg.what == 1){
                Toast.makeText(MSaarReceiveActivity.this, "新办失败", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

    private void bindingCertCn(){
        // Device id comes from shared preferences and defaults to an empty string.
        String deviceId = SPUtils.getString("deviceId","");
        // Sends the pass code, the sign and encryption certificates and the device name to bind
        // the new certificate.
        SendRequest.bindingCertCnByPassCode(getApplicationContext(), passCode, signCertB64, deviceType, "0", deviceId, encryptCertB64, "", new MOkCallBack() {
            @Override
            public void onSuccess(String responseString) {
                Log.e("wkSuccess",responseString);
                // A response containing "html>" is treated as an error page. The chain stops here
                // without parsing and without hiding the dialog.
                if (responseString.contains("html>")){
                    Toast.makeText(MSaarReceiveActivity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                BindCertBean bindCertBean = JSON.parseObject(responseString, BindCertBean.class);
                // Status 0 means bound. commonCert is persisted, and then either the first seal
                // (index 0) starts or, with no seals, qrCodeSign runs directly.
                if(bindCertBean.getStatus() == 0)
                {
                    SPUtils.setString("commonCert",commonCert);
                    if(sealImgB64Array != null){
                        keySealCount = sealImgB64Array.length;
                    }
                    Log.e("wk","keySealCount=="+keySealCount);
                    if(keySealCount > 0){
                        newSeal(sealImgB64Array[0],0);
                    }else{
                        qrCodeSign();
                    }
                }else {
                    Toast.makeText(MSaarReceiveActivity.this,""+bindCertBean.getMsg(),Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                hideMyDialog();
                Log.e("wkFailure",error.toString());
                Toast.makeText(MSaarReceiveActivity.this,"请检查网络",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Re-checks the pass code before each seal. Status -1 broadcasts the pass-code error action
     * and closes this and all tracked activities. Status 0 builds and creates the seal. Any other
     * status, an empty result or a parse error stops the chain silently.
     */
    private void newSeal(String sealImageB64,int i){
        SendRequest.checkPassCode(MSaarReceiveActivity.this, passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String strResult) {
                if(!TextUtils.isEmpty(strResult)){
                    JSONObject json = null;
                    try {
                        json = new JSONObject(strResult);
                        if(-1 == json.getInt("status")){
                            Intent intent = new Intent();
                            intent.setAction("com.CheckPassCodeError");
                            sendBroadcast(intent);
                            finish();
                            MSActivityUtils.getInstance().closeAllAc();
                        }else if(json.getInt("status") == 0){
                            //制章
                            try{
                                JSONObject sealjson = new JSONObject();
                                sealjson.put("certB64",signCertB64);
                                // For example, "AAAA|120|60" splits on the escaped pipe into
                                // sealB64 "AAAA", sealWidth "120" and sealHeight "60". Without a
                                // pipe, the whole string is the image and no size is sent.
                                if(sealImageB64.contains("|")){
                                    String[] sealImageB64Array = sealImageB64.split("\\|");
                                    sealjson.put("sealB64",sealImageB64Array[0]);
                                    Log.e("wk","sealB64=="+sealImageB64Array[0]);
                                    sealjson.put("sealWidth",sealImageB64Array[1]);
                                    Log.e("wk","sealWidth=="+sealImageB64Array[1]);
                                    sealjson.put("sealHeight",sealImageB64Array[2]);
                                    Log.e("wk","sealHeight=="+sealImageB64Array[2]);
                                }else{
                                    sealjson.put("sealB64",sealImageB64);
                                    Log.e("wk","sealB64_2=="+sealImageB64);
                                }
                                // The seal name is a subject item of the sign certificate followed
                                // by "的签章". The same name is sent again in saveSeal.
                                sealjson.put("sealName",cert.getSubjectItem(0,0)+"的签章");
                                // The start and expiry strings come from WKUtils helpers and use
                                // this activity as the context.
                                sealjson.put("userType",1);
                                sealjson.put("sealExprie", WKUtils.BJTimeAfterYear(MSaarReceiveActivity.this));
                                sealjson.put("sealStart",WKUtils.BJTime(MSaarReceiveActivity.this));
                                GetSealByCert getSealByCert = new GetSealByCert(MSaarReceiveActivity.this);
                                // The creation result is reported through the listener. On success
                                // the picture is URL-encoded as UTF-8, and the serial number and
                                // sealBase64 are read out.
                                getSealByCert.CreateSeal(sealjson.toString(), new ISealCreateListener() {
                                    @Override
                                    public void onSealCreateSuccess(final String sealJson) {
                                        //后续的涉及UI编程存库
                                        Log.e("wk","onSealCreateSuccessJson=="+sealJson);
                                        try{
                                            JSONObject jsonObject = new JSONObject(sealJson);
                                            String strSealImage = URLEncoder.encode(jsonObject.getString("picture"), "UTF-8");
                                            String serialnumber = jsonObject.getString("sealSerialNumber");
                                            String sealImagejson = jsonObject.getString("sealBase64");
                                            // saveSeal runs on the UI thread and is passed the
                                            // same index i, so the chain can continue with the
                                            // next image.
                                            MSaarReceiveActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    saveSeal(strSealImage,serialnumber,sealImagejson,i);
                                                }
                                            });

                                        }catch (Exception e){
                                            Log.e("wkException",e.toString());
                                        }
                                    }

                                    @Override
                                    public void onSealCreateFailed(String json) {
                                        Log.e("wk","onSealCreateFailed=="+json);
                                        if(!TextUtils.isEmpty(json)){
                                            try {
                                                JSONObject jsonObject = new JSONObject(json);
                                                String reason = jsonObject.optString("reason");
                                                String msg = jsonObject.optString("msg");
                                                if(!TextUtils.isEmpty(reason)){
                                                    Toast.makeText(getApplicationContext(),reason,Toast.LENGTH_LONG).show();
                                                }else if(!TextUtils.isEmpty(msg)){
                                                    Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }catch (Exception e){
                                Log.e("wkException",e.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Toast.makeText(MSaarReceiveActivity.this,"请检查网络",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uploads one created seal. The response is not parsed for status, and even an "html>" page
     * still advances the chain. For example, with keySealCount 2, i=0 calls newSeal(array[1],1),
     * then i=1 fails 2<2 and calls qrCodeSign.
     */
    private void saveSeal(String strSealImage, String sealImageid, String sealImagejson,int i){
        SendRequest.saveSeal(getApplicationContext(), passCode, cert.getSubjectItem(0,0)+"的签章", strSealImage, "", sealImageid, sealImagejson, SPUtils.getString("deviceId",""), commonCert,"",new MOkCallBack(){
            @Override
            public void onSuccess(String responseString) {
                Log.e("wkSuccess",responseString);
                Log.e("cloud-saveSeal--MSaarRe",responseString);
                if (responseString.contains("html>")){
                    Toast.makeText(MSaarReceiveActivity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                }
                if(i+1 < keySealCount){
                    newSeal(sealImgB64Array[i+1],i+1);
                }else{
                    qrCodeSign();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure stops the chain without hiding the dialog.
                Log.e("wkFailure",error.toString());
                Log.e("cloud-saveSeal--MSaarRe","error--"+error.toString());
                Toast.makeText(MSaarReceiveActivity.this,"请检查网络",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Last step of the flow. It sends the service number, the pass code, the certificate CN and
     * the company flag, and records the user identity locally on success.
     */
    private void qrCodeSign()
    {
        SendRequest.qrCodeSign(getApplicationContext(),serviceNo, passCode, commonCert,"","", certName, iscompany, new MOkCallBack() {
            @Override
            public void onSuccess(String responseString) {
                hideMyDialog();
                Log.e("wkSuccess",responseString);
                if (responseString.contains("html>")){
                    Toast.makeText(MSaarReceiveActivity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                // Parsed with fastjson into MainBean. Only status 0 counts as success.
                MainBean mainBean = JSON.parseObject(responseString, MainBean.class);//返回json
                if(mainBean.getStatus() == 0)
                {
                    SPUtils.setString("userIdentity","1");
                    SPUtils.setString("isCompany",iscompany);
                    // An iscompany value of "0" stores certName as the personal name. Any other
                    // value stores it as the company name.
                    if (iscompany.equals("0")){
                        SPUtils.setString("idCardName",certName);
                    }else {
                        SPUtils.setString("companyName",certName);
                    }
                    // Showing the panel signals completion. The user closes the screen by tapping
                    // it.
                    llMsg.setVisibility(View.VISIBLE);
                }else {
                    Toast.makeText(MSaarReceiveActivity.this,""+mainBean.getMsg(),Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                hideMyDialog();
                Log.e("wkFailure",error.toString());
                Toast.makeText(MSaarReceiveActivity.this,"请检查网络",Toast.LENGTH_LONG).show();
                // Unlike the bind and seal steps, a network failure here also closes the screen.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued enrollment messages so none are handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
