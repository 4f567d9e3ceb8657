/*
 * Shows a captured seal or handwritten-signature image beside a sample picture so the user can
 * confirm it, capture it again, or go back. initData reads intent extras and stored preferences
 * into fields, and closes the screen if the image file at operatedPath is absent. Confirming reads
 * that file as Base64, requires an alpha channel and rejects indexed-palette PNGs. It then either
 * uploads the image directly, or checks the pass code, finds the stored signing certificate,
 * creates a seal from it, reloads seals and saves the result. saveSeal reads sealName, picPath,
 * sealSN, sealBase64 and certCN from fields, so those must be filled by the earlier steps before
 * it runs.
 */
package com.wk.mobilesignaar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.GetSealByCert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.BitmapManager;
import com.wk.mobilesignaar.utils.CertUtil;
import com.wk.mobilesignaar.utils.MSActivityUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.WKUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below carry values between initData, onClick, the creation callbacks and saveSeal, so
 * the order in which those run decides what is finally sent to the server.
 */
public class SealCompareActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_seal_compare_title,tv_seal_compare_top;
    private ImageView seal_compare_orgin_im,seal_compare_operated_im;
    private TextView seal_compare_submit_tv,seal_compare_collect_tv;
    private EditText seal_compare_name_et;
    private ImageView ms_seal_compare_back_im;
    /**
     * Taken from the "operatedPath" extra; when the extra is missing it stays empty, the existence
     * check in initData fails and the screen closes.
     */
    private String operatedPath="";
    /**
     * Read from preferences and sent with the pass-code check, the seal save and the direct
     * upload.
     */
    private String passCode = "";
    /**
     * Chosen in newSeal by matching a certificate subject item against commonCert; it remains null
     * when nothing matches, which ends the flow with a toast.
     */
    private Cert cert = null;
    private String certB64 = "";
    /**
     * Base64 of the image file; newSeal replaces it with the Base64 of a freshly written PNG copy
     * before putting it in the creation request.
     */
    private String sealB64 = "";
    private String sealName = "";
    /**
     * -1 until set from the "userType" extra or derived from isCompany; it is only forwarded to
     * SealConvertActivity, while the creation request derives its own user type from isCompany.
     */
    private int userType=-1;
    private String picPath = "";
    private String sealTypeId = "";
    /**
     * Filled, together with sealBase64 and picPath, from a creation result (the callback or
     * onActivityResult) and sent by saveSeal.
     */
    private String sealSN = "";
    private String sealBase64 = "";
    private String deviceSN="";
    private String commonCert = "";
    private String isCompany="";
    private String certCN="";
    /**
     * Selects the capture screen reopened by the collect button: 1 opens SealConvertActivity, 2
     * opens SealCropActivity, and any other value just closes this screen.
     */
    private int type=-1;
    private String color="0";
    private String cut="1";
    /**
     * "0", the default, takes the certificate-based newSeal path on confirm; any other value
     * uploads the image directly through yzqAddImage.
     */
    private String yzqAddImage="0";
    /**
     * Picks the header texts and the sample image in initData; only the two literal values
     * compared there change them, and anything else gets the default seal texts.
     */
    private String title="";
    @Override
    public int intiLayout() {
        return R.layout.activity_seal_compare;
    }

    @Override
    public void initView() {
        tv_seal_compare_title = findViewById(R.id.tv_seal_compare_title);
        tv_seal_compare_top = findViewById(R.id.tv_seal_compare_top);
        seal_compare_orgin_im = findViewById(R.id.seal_compare_orgin_im);
        seal_compare_operated_im = findViewById(R.id.seal_compare_operated_im);
        seal_compare_submit_tv = findViewById(R.id.seal_compare_submit_tv);
        seal_compare_collect_tv = findViewById(R.id.seal_compare_collect_tv);
        seal_compare_name_et = findViewById(R.id.seal_compare_name_et);
        ms_seal_compare_back_im = findViewById(R.id.ms_seal_compare_back_im);

        seal_compare_submit_tv.setOnClickListener(this);
        seal_compare_collect_tv.setOnClickListener(this);
        ms_seal_compare_back_im.setOnClickListener(this);
        createMyDialog("请稍候···");

    }

    @Override
    public void initData() {
        // Each optional extra overwrites its field only when present, so the defaults declared
        // above apply otherwise.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type",-1);
        }
        if (getIntent().hasExtra("color")) {
            color = getIntent().getStringExtra("color");
        }
        if (getIntent().hasExtra("cut")) {
            cut = getIntent().getStringExtra("cut");
        }
        if (getIntent().hasExtra("yzqAddImage")) {
            yzqAddImage = getIntent().getStringExtra("yzqAddImage");
        }
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        passCode = SPUtils.getString("passCode", "");
        deviceSN = SPUtils.getString("deviceId", "");
        commonCert = SPUtils.getString("commonCert", "");
        isCompany = SPUtils.getString("isCompany", "");
        // An explicit "userType" extra wins; otherwise isCompany "0" gives 0, "1" gives 1, and any
        // other stored value leaves -1.
        if (getIntent().hasExtra("userType")) {
            userType = getIntent().getIntExtra("userType",-1);
        }else {
        if (isCompany.equals("0")) {
            userType=0;
        } else if (isCompany.equals("1")) {
            userType=1;
        }}
        if (getIntent().hasExtra("operatedPath")) {
            operatedPath = getIntent().getStringExtra("operatedPath");
        }
            // With no "operatedPath" extra the path is empty, no file exists there, and the screen
            // closes before any view is filled in; the return keeps the rest of initData from
            // running on a finishing activity.
            File file = new File(operatedPath);
            if (!file.exists()) {
                SyncUtils.showShortToast(getApplicationContext(), "未获取到图片");
                finish();
                return;
            }
        if (title.equals("方章")){
            tv_seal_compare_title.setText("印章确认");
            tv_seal_compare_top.setText("请确认您要采集的印章");
            seal_compare_orgin_im.setImageResource(R.mipmap.ms_seal_eg2);
        }else if (title.equals("手签")){
            tv_seal_compare_title.setText("手签确认");
            tv_seal_compare_top.setText("请确认您要采集的手写签名");
            seal_compare_orgin_im.setImageResource(R.mipmap.ms_seal_eg3);
        }else {
            tv_seal_compare_title.setText("印章确认");
            tv_seal_compare_top.setText("请确认您要采集的印章");
            seal_compare_orgin_im.setImageResource(R.mipmap.ms_seal_eg);
        }
            seal_compare_operated_im.setImageURI(Uri.fromFile(file));
        // The stored company name or ID-card name is chosen by isCompany, and the seal name
        // becomes that name plus a fixed suffix; the field is then hidden, so this generated text
        // is what onClick reads as the seal name.
        String utname=isCompany.equals("1")? "companyName":"idCardName";
        String userName=SPUtils.getString(utname, "");
        seal_compare_name_et.setText(userName +"的签章");
            seal_compare_name_et.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.seal_compare_submit_tv) {


            String sealNameEt = seal_compare_name_et.getText().toString();
            if (TextUtils.isEmpty(sealNameEt)) {
                SyncUtils.showShortToast(getApplicationContext(), "请输入印章名称");
                return;
            }else {
                sealName=sealNameEt;
            }
                try {
                    // The whole file is read as Base64 and decoded back to bytes for
                    // BitmapFactory; bytes that do not decode give a null bitmap, whose hasAlpha
                    // call throws into the catch below and closes the screen.
                    sealB64 = WKUtils.encodeBase64File(operatedPath);
                    Bitmap bitmap;
                    // Below API 21 the image is first measured with inJustDecodeBounds, then
                    // decoded with the inSampleSize that BitmapManager.computeSampleSize returns
                    // for -1 and 128 * 128, which shrinks the bitmap; newer versions decode at
                    // full size.
                    if (Build.VERSION.SDK_INT < 21) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.NO_WRAP), 0, Base64.decode(sealB64, Base64.NO_WRAP).length, options);
                        options.inSampleSize = BitmapManager.computeSampleSize(options, -1, 128 * 128);
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.NO_WRAP), 0, Base64.decode(sealB64, Base64.NO_WRAP).length, options);
                    } else {
                        bitmap = BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.NO_WRAP), 0, Base64.decode(sealB64, Base64.NO_WRAP).length);
                    }
                    // Only images with an alpha channel are accepted; an opaque image shows a
                    // toast and closes the screen.
                    if (bitmap.hasAlpha()) {
                        // The palette check runs only when the path contains ".png"; if image2byte
                        // cannot read the file it returns null, and indexing it throws into the
                        // catch.
                        if (operatedPath.contains(".png")) {
                            byte[] pngArray = image2byte(operatedPath);
                            // Byte 25 is the PNG colour type; 3 means an indexed palette image
                            if (pngArray[25] == 3) {
                                Toast.makeText(this, "所选图片格式不符合要求，请更换其它图片", Toast.LENGTH_LONG).show();
                                finish();
                                return;
                            }
                        }
                        // newSeal uses the bitmap only for a null check, because the image it
                        // sends is rebuilt from sealB64; height and width are passed as text taken
                        // from string resources.
                        if (yzqAddImage.equals("0")){
                            newSeal(bitmap, getString(R.string.ms_seal_height_server), getString(R.string.ms_seal_width_server));
                        }else {
                            yzqAddImage(sealB64);
                        }
                    } else {
                        Toast.makeText(this, "请选择带有透明度的图片", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    finish();
                }

        }  else if (view.getId() == R.id.seal_compare_collect_tv) {
            // The settings this screen received are passed on only to SealConvertActivity;
            // SealCropActivity is started without extras.
            if (type == 1) {
                Intent intent=new Intent(SealCompareActivity.this, SealConvertActivity.class);
                intent.putExtra("userType",userType);
                intent.putExtra("color",color);
                intent.putExtra("cut",cut);
                intent.putExtra("yzqAddImage",yzqAddImage);
                intent.putExtra("title",title);
                startActivity(intent);
            }else  if (type == 2) {
                startActivity(new Intent(SealCompareActivity.this, SealCropActivity.class));
            }
            // Closes this screen in every case, including when type matched neither value.
            finish();
        } else if (view.getId() == R.id.ms_seal_compare_back_im) {
            finish();
        }
    }

    /**
     * Seal creation starts only after the server answers the pass-code check: status -1 broadcasts
     * "com.CheckPassCodeError", finishes this screen and calls closeAllAc; status 0 continues; any
     * other status, or an empty response, does nothing further and leaves the screen open.
     */
    private void newSeal(final Bitmap bitmap, final String sealHeight, final String sealWidth) {
        SendRequest.checkPassCode(SealCompareActivity.this, passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (-1==jsonObject.getInt("status")){
                            Intent intent = new Intent();
                            intent.setAction("com.CheckPassCodeError");
                            sendBroadcast(intent);
                            SealCompareActivity.this.finish();
                            MSActivityUtils.getInstance().closeAllAc();
                        }else if(jsonObject.getInt("status")==0){
                            showMyDialog();
                            try {
                                if (bitmap != null) {
                                    // The image is decoded again from sealB64 and written as a PNG
                                    // under the external-storage folder "yizhengqian", named with
                                    // a yyyyMMddHHmmss timestamp followed by "seal0.png"; sealB64
                                    // is then re-encoded from that saved file.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                    String s = sdf.format(new Date());
                                    String filePath = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/" + s + "seal0.png";
                                    File file = SyncUtils.saveBitmapToPNG(getApplicationContext(), BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.NO_WRAP), 0, Base64.decode(sealB64, Base64.NO_WRAP).length, null), filePath);
                                    sealB64 = WKUtils.encodeBase64File(file.getPath());
                                }
                                List list = new ArrayList();
                                // The provider is reset before counting so the signing
                                // certificates are enumerated afresh, and every one of them is
                                // collected into list before any matching.
                                CertUtil.getProviderManager(SealCompareActivity.this).reset();
                                int certCount = CertUtil.getProviderManager(SealCompareActivity.this).getSignCertCount();
                                for (int j = 0; j < certCount; j++) {
                                    list.add(CertUtil.getProviderManager(SealCompareActivity.this).getSignCert(j));
                                }
                                // Subject item (7, 0) of each certificate is compared with the
                                // stored commonCert; the loop does not stop at a match, so the
                                // last matching certificate wins, and the same item later becomes
                                // certCN.
                                for (int j=0;j<list.size();j++){
                                    if (commonCert.equals(((Cert)list.get(j)).getSubjectItem(7,0))){
                                        cert=(Cert)list.get(j);
                                    }
                                }
                                if (cert!=null){
                                    // The certificate enters the request as Base64 of its DER
                                    // encoding, with no line breaks.
                                    certB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                                    certCN = cert.getSubjectItem(7,0);
                                    Log.e("wkNewSeal", certB64 + "||||" + sealName + "||||" + certCN);
                                    JSONObject obj = new JSONObject();
                                    obj.put("certB64", certB64);
                                    obj.put("sealB64", sealB64);
                                    obj.put("sealName", sealName);
                                    // Derived from isCompany alone: "0" gives 0 and every other
                                    // value, including an empty one, gives 1.
                                    obj.put("userType", isCompany.equals("0")?0:1);
                                    obj.put("sealHeight", sealHeight);
                                    obj.put("sealWidth", sealWidth);
                                    // Validity runs from the current time given by WKUtils.BJTime
                                    // to the value returned by BJTimeAfterYear.
                                    obj.put("sealExprie", WKUtils.BJTimeAfterYear(SealCompareActivity.this));
                                    obj.put("sealStart", WKUtils.BJTime(SealCompareActivity.this));

                                    showMyDialog();
                                    new GetSealByCert(SealCompareActivity.this).CreateSeal(obj.toString(), new ISealCreateListener() {
                                        @Override
                                        public void onSealCreateSuccess(String json) {
                                            hideMyDialog();
                                            Log.e("wk","onSealCreateSuccessJson=="+json);
                                            try {
                                                JSONObject jsonObject = new JSONObject(json);
                                                String pictureType = jsonObject.getString("pictureType");
                                                Log.e("wk","pictureType=="+pictureType);
                                                // The picture value is URL-encoded as UTF-8 before
                                                // saveSeal sends it; a missing key in the result
                                                // throws into the catch below, which logs and closes
                                                // the screen without saving.
                                                picPath = jsonObject.getString("picture");
                                                picPath = URLEncoder.encode(picPath, "UTF-8");
                                                sealSN = jsonObject.getString("sealSerialNumber");
                                                sealBase64 = jsonObject.getString("sealBase64");
                                                // The reload is started from the UI thread;
                                                // isRequestOnline is raised before it and lowered
                                                // again only in the success callback.
                                                runOnUiThread(new Runnable() {

                                                    public void run() {
                                                        PDFApplication.isRequestOnline = true;
                                                        PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {

                                                            public void onExecutePre() {
                                                                isRunning = true;
                                                                showMyDialog();
                                                            }

                                                            public void onExecuteSuccess() {
                                                                PDFApplication.isRequestOnline = false;
                                                                saveSeal();
                                                                hideMyDialog();
                                                            }

                                                            // saveSeal runs after a failed reload just as after
                                                            // a successful one, so the server save does not
                                                            // depend on the reload outcome; on failure the
                                                            // exception message is also shown.
                                                            public void onExecuteFail(PDFException exception) {
                                                                SyncUtils.showShortToast(getApplicationContext(),exception.getMessage());
                                                                saveSeal();
                                                                hideMyDialog();
                                                            }

                                                        });
                                                    }
                                                });
                                            } catch (Exception ex) {
                                                Log.e("wkException", ex.toString());
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onSealCreateFailed(String e) {
                                            Log.e("wk","onSealCreateFailed=="+e);
                                            hideMyDialog();
                                            if (!TextUtils.isEmpty(e)) {
                                                try {
                                                    JSONObject jsonObject1 = new JSONObject(e);
                                                    String reason = jsonObject1.optString("reason");
                                                    String msg = jsonObject1.optString("msg");
                                                    if (!TextUtils.isEmpty(reason)) {
                                                        Toast.makeText(SealCompareActivity.this.getApplicationContext(), reason, Toast.LENGTH_LONG).show();
                                                    } else if (!TextUtils.isEmpty(msg)) {
                                                        Toast.makeText(SealCompareActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                            finish();
                                        }
                                    });
                                }else {
                                    // No stored certificate matched commonCert, so the dialog is
                                    // hidden, a toast is shown and the screen closes.
                                    hideMyDialog();
                                    Toast.makeText(getApplicationContext(),"证书不存在",Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }catch (Exception e){
                                hideMyDialog();
                                Log.e("wkException",e.toString());
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(SealCompareActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result is ignored before the codes are checked.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Only request code 101 with result code 102 is handled; when its "json" extra has "code"
        // "0" it carries the same picture, serial and seal fields as a successful creation and
        // goes through the same reload-then-save sequence.
        if (requestCode == 101 && resultCode == 102) {
            String json = data.getStringExtra("json");
            Log.e("wk", "onActivityResultJson==" + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.getString("code");
                if (code.equals("0")) {
                    picPath = jsonObject.getString("picture");
                    picPath = URLEncoder.encode(picPath, "UTF-8");
                    sealSN = jsonObject.getString("sealSerialNumber");
                    sealBase64 = jsonObject.getString("sealBase64");
                    PDFApplication.isRequestOnline = true;
                    PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {

                        public void onExecutePre() {
                            isRunning = true;
                            showMyDialog();
                        }

                        public void onExecuteSuccess() {
                            PDFApplication.isRequestOnline = false;
                            saveSeal();
                            hideMyDialog();
                        }

                        public void onExecuteFail(PDFException exception) {
                            SyncUtils.showShortToast(getApplicationContext(),exception.getMessage());
                            saveSeal();
                            hideMyDialog();
                        }

                    });
                }else {
                    String msg=jsonObject.getString("msg");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (Exception e) {
                Log.e("wkException", e.toString());
                finish();
            }
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks; the exceptions are only printed, so the
     * method returns null if the file cannot be opened or read.
     */
    public byte[] image2byte(String path){
        byte[] data = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(new File(path));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int numBytesRead = 0;
            while ((numBytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, numBytesRead);
            }
            data = output.toByteArray();
            output.close();
            input.close();
        }
        catch (FileNotFoundException ex1) {
            ex1.printStackTrace();
        }
        catch (IOException ex1) {
            ex1.printStackTrace();
        }
        return data;
    }

    private void saveSeal() {
        showMyDialog();
        // Sends the seal fields gathered by the earlier steps together with the stored pass code
        // and device id.
        SendRequest.saveSeal(getApplicationContext(), passCode, sealName, picPath, sealTypeId, sealSN, sealBase64, deviceSN, certCN,"", new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("cloud-saveSeal--SealCom",response);
                // An answer containing "html>" is treated as an error page: a toast is shown and
                // the screen stays open for another try.
                if (response.contains("html>")){
                    Toast.makeText(getApplicationContext(),"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                // Otherwise the reply is parsed into MainBean, its msg is shown and the screen
                // closes; a network failure only shows a toast and keeps the screen open.
                MainBean mainBean = JSON.parseObject(response, MainBean.class);
                Toast.makeText(getApplicationContext(),""+mainBean.getMsg(), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("cloud-saveSeal--SealCom","error--"+e.toString());
                Log.e("wkFailure",e.toString());
                Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uploads the image without a certificate. The form body encodes the Base64 text ('+', '/',
     * '='), so it is passed as it is.
     */
    private void yzqAddImage(String image){
        // The dialog stays up until the upload callback or the catch below hides it.
        showMyDialog();
        try {
        SendRequest.addImage(SealCompareActivity.this, passCode, image, sealName, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess",response);
                // An empty answer or one containing "html>" shows a toast and leaves the screen
                // open; otherwise the "msg" field of the reply is shown and the screen closes.
                if (response.contains("html>")||TextUtils.isEmpty(response)){
                    Toast.makeText(SealCompareActivity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                com.alibaba.fastjson.JSONObject jb= JSON.parseObject(response);
                Toast.makeText(getApplicationContext(),jb.getString("msg"), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure",e.toString());
                Toast.makeText(SealCompareActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }catch (Exception e){
            hideMyDialog();
            Log.e("wkException",e.toString());
            finish();
        }
    }
}
