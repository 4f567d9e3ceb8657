/*
 * Sends a seal-creation request built from the launching intent's extras and reports the server's
 * reply to the user. onCreate packs the extras into an org.json string, and newSeal parses that
 * string back with fastjson. newSeal then looks up the signing certificate whose subject item
 * (7,0) equals the stored certCN and calls GetSealByCert.CreateSeal. isSeal decides what the
 * request carries: certB64 and userType when true, passCode and upPicUrl when false. Both kinds
 * need a matching certificate. Success toasts the reply's msg, failure toasts its message, and
 * every outcome, including exceptions, closes the screen.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.CertUtil;
import com.pelverix.pdf.reader.util.GetSealByCert;
import com.pelverix.pdf.reader.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewSeal2Activity extends AppCompatActivity {
    private String certCN="";
    private Cert cert = null;
    boolean isSeal = false;
    String name="";
    /**
     * sealB64, upPicUrl and passCode are filled in newSeal. upPicUrl and passCode become null when
     * the extra was absent, because their keys never reach the JSON.
     */
    String sealB64 = "";
    String isVerify = "";
    String upPicUrl = "";
    String passCode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_seal2);
        // Without extras nothing is sent and the screen stays open. certCN is also read only
        // inside this branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            certCN = SPUtils.getString("certCN","");
            try {
                JSONObject paramsJson = new JSONObject();
                // org.json's put with a null value leaves the key out, so a missing verifyName or
                // sealB64 extra simply has no key in the string.
                paramsJson.put("verifyName", bundle.getString("verifyName"));
                // Bundle.getBoolean gives false for a missing extra, so the isSeal key is always
                // written.
                paramsJson.put("isSeal", bundle.getBoolean("isSeal"));
                paramsJson.put("sealB64", bundle.getString("sealB64"));
                // These two keys are added only when the extra exists.
                if(bundle.getString("upPicUrl")!=null){
                    paramsJson.put("upPicUrl", bundle.getString("upPicUrl"));
                }
                if(bundle.getString("passCode")!=null){
                    paramsJson.put("passCode", bundle.getString("passCode"));
                }
                newSeal(paramsJson.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void newSeal(String paramsJsonStr) {
        com.alibaba.fastjson.JSONObject paramsJson = JSON.parseObject(paramsJsonStr);
        name = paramsJson.getString("verifyName");
        // The Boolean from fastjson is unboxed here, and the value is present because onCreate
        // always puts isSeal.
        isSeal = paramsJson.getBoolean("isSeal");
        upPicUrl = paramsJson.getString("upPicUrl");
        passCode = paramsJson.getString("passCode");
        // The containsKey check is needed because a null sealB64 extra left no key; in that case
        // the field becomes "" rather than null.
        sealB64 = paramsJson.containsKey("sealB64") ? paramsJson.getString("sealB64") : "";
        try {
            // The certificate lookup runs before the isSeal branch because both request kinds need
            // the match. As in the loop below, the last matching certificate wins.
            List<Cert> listCert = new ArrayList<Cert>();
            CertUtil.getProviderManager(this).reset();
            int count = CertUtil.getProviderManager(this).getSignCertCount();
            for (int i = 0; i < count; i++) {
                listCert.add(CertUtil.getProviderManager(this).getSignCert(i));
            }
            for(int i = 0;i <listCert.size();i++){
                if(certCN.equals(listCert.get(i).getSubjectItem(7, 0))){
                    cert = listCert.get(i);
                }
            }
            if(isSeal) {
                if (cert != null) {
                    String certB64 = cert.getCertB64();
                    String sealName = cert.getSubjectItem(0, 0) + "的签章";
                    Log.e("wkNewSeal", certB64 + "||||" + sealName + "||||" + certCN);

                    // The seal request carries the certificate's Base64 text and userType 0,
                    // alongside verifyName, sealB64 and the derived seal name.
                    JSONObject paramsJson2 = new JSONObject();
                    paramsJson2.put("verifyName", name);
                    paramsJson2.put("certB64", certB64);
                    paramsJson2.put("sealB64", sealB64);
                    paramsJson2.put("sealName", sealName);
                    paramsJson2.put("userType", 0);
                    GetSealByCert mGetSealByCert = new GetSealByCert(this);
                    mGetSealByCert.CreateSeal(paramsJson2.toString(), new ISealCreateListener() {
                        @Override
                        public void onSealCreateSuccess(String strJSON) {
                            try {
                                // The success reply must be JSON with a "msg" string. If it is
                                // not, the JSONException is logged and the screen still closes.
                                JSONObject paramsJson = new JSONObject(strJSON);
                                String msg = paramsJson.getString("msg");
                                Log.e("wk", "msg==" + msg);
                                Toast.makeText(NewSeal2Activity.this, msg, Toast.LENGTH_SHORT).show();
                                finish();
                            } catch (Exception e) {
                                Log.e("wkException", e.toString());
                                finish();
                            }
                        }

                        @Override
                        public void onSealCreateFailed(String strMessage) {
                            Toast.makeText(NewSeal2Activity.this, strMessage, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else {
                    // The toast says the certificate does not exist.
                    Toast.makeText(NewSeal2Activity.this, "证书不存在", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }else {

                // This branch uses the certificate only for the seal name "<subject item
                // (0,0)>的签章" and sends no certB64.
                if (cert != null) {
                    String sealName = cert.getSubjectItem(0, 0) + "的签章";
                    Log.e("wkNewSeal", certCN);
                    JSONObject paramsJson2 = new JSONObject();
                    paramsJson2.put("verifyName", name);
                    paramsJson2.put("sealB64", sealB64);
                    paramsJson2.put("sealName", sealName);
                    // A null passCode or upPicUrl drops that key from the request, because
                    // org.json's put with null leaves the key out.
                    paramsJson2.put("passCode", passCode);
                    paramsJson2.put("upPicUrl", upPicUrl);
                    GetSealByCert mGetSealByCert = new GetSealByCert(this);
                    mGetSealByCert.CreateSeal(paramsJson2.toString(), new ISealCreateListener() {
                        @Override
                        public void onSealCreateSuccess(String strJSON) {
                            try {
                                JSONObject paramsJson = new JSONObject(strJSON);
                                String msg = paramsJson.getString("msg");
                                Log.e("wk", "msg==" + msg);
                                Toast.makeText(NewSeal2Activity.this, msg, Toast.LENGTH_SHORT).show();
                                finish();
                            } catch (Exception e) {
                                Log.e("wkException", e.toString());
                                finish();
                            }
                        }

                        @Override
                        public void onSealCreateFailed(String strMessage) {
                            Toast.makeText(NewSeal2Activity.this, strMessage, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else {
                    Toast.makeText(NewSeal2Activity.this, "证书不存在", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } catch (Exception e) {
            // Errors from the provider manager, JSON building or the unboxing above all end here,
            // and the screen closes.
            Log.e("wkException", e.toString());
            finish();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("wk",requestCode+"||||"+resultCode);
        if(resultCode == 0){
            finish();
        }else if(requestCode == 101&&resultCode == 102){
            String result = data.getStringExtra("json");
            Log.e("wk","onActivityResultJson=="+result);
            try {
                JSONObject paramsJson = new JSONObject(result);
                String msg = paramsJson.getString("msg");
                Log.e("wk","msg=="+msg);
                Toast.makeText(NewSeal2Activity.this,msg, Toast.LENGTH_SHORT).show();
                finish();
            } catch (Exception e) {
                Log.e("wkException", e.toString());
                finish();
            }
        }
    }
}
