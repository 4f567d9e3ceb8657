/*
 * Creates a seal for the user as soon as the screen opens, using the isSeal and verifyName extras
 * and the certCN value kept in preferences. When isSeal is true it reads every signing certificate
 * from the provider manager and keeps the one whose subject item (7,0) equals certCN. It then
 * builds a JSON request from that certificate's Base64 text, subject name and validity dates and
 * hands it to GetSealByCert.CreateSeal. When isSeal is false, CreateSeal gets an empty string
 * instead. onActivityResult closes the screen on a cancelled result, or shows the msg from a
 * returned JSON and then closes.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.tellafen.crypto.Cert;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.CertUtil;
import com.pelverix.pdf.reader.util.GetSealByCert;
import com.pelverix.pdf.reader.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewSeal1Activity extends AppCompatActivity {
    /**
     * Starts empty and is loaded from preferences in onCreate, where a missing key also gives "".
     * newSeal compares it with each certificate's subject item (7,0).
     */
    private String certCN="";
    /**
     * Holds the matched certificate, and stays null when nothing matches, which sends newSeal to
     * the toast-and-finish branch.
     */
    private Cert cert = null;
    boolean isSeal = false;
    String name="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_seal1);
        // With no extras, isSeal stays false and name stays "", so newSeal takes the branch that
        // calls CreateSeal with an empty string.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isSeal = bundle.getBoolean("isSeal");
            name = bundle.getString("verifyName");
        }
        // Must be read before newSeal runs, because the certificate match depends on it.
        certCN = SPUtils.getString("certCN","");
        newSeal(isSeal,name);
    }

    private void newSeal(boolean isSeal,String verifyName) {
        if(isSeal) {
            try {
                List<Cert> listCert = new ArrayList<Cert>();
                // The manager is reset first, then its signing certificates are copied by index
                // from 0 to count-1 into listCert.
                CertUtil.getProviderManager(this).reset();
                int count = CertUtil.getProviderManager(this).getSignCertCount();
                for (int i = 0; i < count; i++) {
                    listCert.add(CertUtil.getProviderManager(this).getSignCert(i));
                }
                // The loop never breaks, so when several certificates match certCN the last one in
                // the list is kept.
                for(int i = 0;i <listCert.size();i++){
                    if(certCN.equals(listCert.get(i).getSubjectItem(7, 0))){
                        cert = listCert.get(i);
                    }
                }
                if (cert != null) {
                    String certB64 = cert.getCertB64();
                    // The seal name is subject item (0,0) followed by a fixed suffix, so a subject
                    // "X" gives "X的签章".
                    String sealName = cert.getSubjectItem(0,0)+"的签章";
                    Log.e("wkNewSeal",certB64+"||||"+sealName+"||||"+certCN);
                    // isVerify is sent as the string "0" and userType as the integer 0, and
                    // sealB64 is left empty. sealStart and sealExprie are epoch milliseconds from
                    // Date.getTime().
                    JSONObject paramsJson = new JSONObject();
                    paramsJson.put("verifyName", verifyName);
                    paramsJson.put("isVerify", "0");
                    paramsJson.put("certB64", certB64);
                    paramsJson.put("sealB64", "");
                    paramsJson.put("sealName", sealName);
                    paramsJson.put("userType", 0);
                    paramsJson.put("userName", certCN);

                    paramsJson.put("sealOwner", cert.getSubjectItem(0,0));
                    paramsJson.put("sealStart", cert.getNotBefore().getTime());
                    paramsJson.put("sealExprie", cert.getNotAfter().getTime());

                    GetSealByCert mGetSealByCert = new GetSealByCert(this);
                    mGetSealByCert.CreateSeal(paramsJson.toString(), new ISealCreateListener() {
                        @Override
                        public void onSealCreateSuccess(String strJSON) {

                        }
                        @Override
                        public void onSealCreateFailed(String strMessage) {

                        }
                    });
                } else {
                    // The toast text says the certificate does not exist, and the screen closes
                    // because no request can be built.
                    Toast.makeText(NewSeal1Activity.this, "证书不存在", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                Log.e("wkException", e.toString());
                finish();
            }
        }else {

            // The non-seal path skips certificate lookup completely and passes CreateSeal an empty
            // parameter string.
            GetSealByCert mGetSealByCert = new GetSealByCert(this);
            mGetSealByCert.CreateSeal("", new ISealCreateListener() {
                @Override
                public void onSealCreateSuccess(String strJSON) {

                }
                @Override
                public void onSealCreateFailed(String strMessage) {

                }
            });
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
                Toast.makeText(NewSeal1Activity.this,msg, Toast.LENGTH_SHORT).show();
                finish();
            } catch (Exception e) {
                Log.e("wkException", e.toString());
                finish();
            }
        }
    }
}
