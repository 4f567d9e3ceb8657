/*
 * Drives one seal-creation attempt and closes itself when it ends. initData reads the stored pass
 * code, device id and certificate name, plus the userType and type extras. It then hands off to
 * SealConvertActivity, opens the gallery, or starts server-side creation directly. Creation
 * re-checks the pass code, finds the matching signing certificate and sends a JSON request to
 * GetSealByCert.CreateSeal. A successful result fills picPath, sealSN, sealBase64 and possibly
 * sealName, reloads seals through PDFApplication.asyncLoadSeals, and only then uploads those
 * shared fields with saveSeal, so saveSeal must follow a creation result.
 */
package com.wk.mobilesignaar.activity.SignatureManage;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.GetSealByCert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.activity.SealConvertActivity;
import com.wk.mobilesignaar.activity.SealCropActivity;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.session.Setting;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects int extras userType and type; onActivityResult routes gallery picks, the cropper, the
 * converter and an external creation result, and finishes on cancel or on most outcomes.
 */
public class NewSealActivity extends BaseActivity {
    /**
     * Request code for the direct gallery pick, whose image becomes sealB64 before newSeal runs;
     * SELECT_PHOTO1 (104) instead sends the pick to cropping. Both differ from 101, 9901 and 9902,
     * which onActivityResult routes separately.
     */
    private static int SELECT_PHOTO = 103;
    private static int SELECT_PHOTO1 = 104;
    /**
     * Read from SharedPreferences in initData and sent with every pass-code check and with
     * saveSeal; an empty default is still sent.
     */
    private String passCode = "";
    /**
     * Signing certificate whose subject item (7, 0) equals commonCert; it stays null when none
     * matches, and creation then ends with a toast.
     */
    private Cert cert = null;
    private String certB64 = "";
    /**
     * Base64 of the image picked under SELECT_PHOTO; on every other path it stays empty, so
     * newSeal sends an empty sealB64.
     */
    private String sealB64 = "";
    /**
     * Starts as the certificate's subject item (0, 0) plus a fixed suffix, and is replaced by a
     * non-empty sealName from a creation result.
     */
    private String sealName = "";
    /**
     * Both default to -1 when the intent lacks the extra; with userType -1 initData starts nothing
     * and the activity stays open.
     */
    private int userType = -1;
    private int type = -1;
    /**
     * Picture value from a creation result, stored already URL-encoded and passed to saveSeal in
     * that form.
     */
    private String picPath = "";
    /**
     * Never assigned in this class, so saveSeal always sends it empty.
     */
    private String sealTypeId = "";
    /**
     * sealSN and sealBase64 come from the creation result JSON and are read only by saveSeal.
     */
    private String sealSN = "";
    private String sealBase64 = "";
    private String deviceSN = "";
    /**
     * Compared with subject item (7, 0) of each signing certificate to choose cert; certCN later
     * holds that same value taken from the chosen cert.
     */
    private String commonCert = "";
    private String certCN = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_new_seal;
    }

    @Override
    public void initView() {
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        // Stored values are read before branching because both creation paths and saveSeal use
        // them.
        passCode = SPUtils.getString("passCode", "");
        deviceSN = SPUtils.getString("deviceId", "");
        commonCert = SPUtils.getString("commonCert", "");
        userType = getIntent().getIntExtra("userType", -1);
        type = getIntent().getIntExtra("type", -1);

        // Example: userType 0 with type 1 opens the converter with colour "0" and cut "1"; type 3
        // opens it with colour "1", cut "0" and an image flag; type 0 depends on the
        // ms_is_show_imgSeal resource; any other type creates directly from the certificate.
        if (userType == 0) {
            if(type ==1){
                // Converter results come back under request code 9901, which onActivityResult only
                // uses to finish.
                startActivityForResult(new Intent(this, SealConvertActivity.class).putExtra("userType", userType).putExtra("color", "0").putExtra("cut", "1").putExtra("title", "方章"), 9901);
            }else if(type ==3){
                // yzqAddImage is the inverse of the ms_is_show_imgSeal resource: "0" there sends
                // "1" here, and any other value sends "0".
                String isShowImgSeal = "0";
                    if (getString(R.string.ms_is_show_imgSeal).equals("0")) {
                        isShowImgSeal = "1";
                    } else {
                        isShowImgSeal = "0";
                    }
                    startActivityForResult(new Intent(this, SealConvertActivity.class).putExtra("userType", userType).putExtra("color", "1").putExtra("cut", "0").putExtra("yzqAddImage", isShowImgSeal).putExtra("title", "手签"), 9901);
            }else if (type == 0) {
                // onActivityResult ties to this choice: for type 0 with the resource at "0", a
                // 101/102 result is not read and the activity just finishes.
                if (getString(R.string.ms_is_show_imgSeal).equals("0")) {
                    newSealImage();
                } else {
                    newSeal();
                }
            } else {
                newSeal();
            }
        } else if (userType == 1) {
            // userType 1: type 1 opens the converter, type 2 picks an image for cropping, and any
            // other type picks an image that must pass the transparency checks before newSeal
            // runs.
            if (type == 1) {
                startActivityForResult(new Intent(this, SealConvertActivity.class).putExtra("userType", userType).putExtra("title", "圆章"), 9901);
            } else if (type == 2) {
                selectImg1();
            } else {
                selectImg();
            }
        }
    }

    public void selectImg() {
        // Opens a picker for any image type; the pick returns to the SELECT_PHOTO branch of
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PHOTO);
    }

    public void selectImg1() {
        // Same picker as selectImg, but under SELECT_PHOTO1, so the pick goes to SealCropActivity
        // instead of being used directly.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PHOTO1);
    }

    private void newSeal() {
        // Verifies the pass code, then creates a seal from the matching signing certificate,
        // reloads seals and uploads through saveSeal. Status -1 is a rejected pass code and 0
        // continues; any other status, an empty response or unparseable JSON does nothing and
        // leaves the activity open. A network failure only shows a toast.
        SendRequest.checkPassCode(this, passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject Jason = new JSONObject(response);
                        if (-1 == Jason.getInt("status")) {
                            Intent intent = new Intent();
                            intent.setAction("com.CheckPassCodeError");
                            sendBroadcast(intent);
                            NewSealActivity.this.finish();
                            MSActivityUtils.getInstance().closeAllAc();
                        } else if (Jason.getInt("status") == 0) {
                            try {
                                List<Cert> certs = new ArrayList<>();
                                // The provider is reset before counting; the count then bounds the
                                // indices passed to getSignCert.
                                CertUtil.getProviderManager(NewSealActivity.this).reset();
                                int certCount = CertUtil.getProviderManager(NewSealActivity.this).getSignCertCount();
                                for (int i = 0; i < certCount; i++) {
                                    certs.add(CertUtil.getProviderManager(NewSealActivity.this).getSignCert(i));
                                }
                                // The loop does not stop at a match, so if several certificates
                                // share subject item (7, 0) the last one wins. cert is never
                                // cleared, so a match from an earlier call would remain.
                                for (int i = 0; i < certs.size(); i++) {
                                    if (commonCert.equals(certs.get(i).getSubjectItem(7, 0))) {
                                        cert = certs.get(i);
                                    }
                                }

                                if (cert != null) {
                                    // certB64 is the DER encoding of the X.509 certificate, in
                                    // Base64 with no line breaks.
                                    certB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                                    sealName = cert.getSubjectItem(0, 0) + "的签章";
                                    certCN = cert.getSubjectItem(7, 0);
                                    String whetherWR = Setting.getSetting(NewSealActivity.this, "writingRec");
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("certB64", certB64);
                                    jsonObject.put("sealB64", sealB64);
                                    jsonObject.put("sealName", sealName);
                                    jsonObject.put("userType", userType);
                                    // Only non-zero types send the seal height and width from
                                    // resources; type 0 omits both keys.
                                    if (type != 0) {
                                        jsonObject.put("sealHeight", getString(R.string.ms_seal_height_server));
                                        jsonObject.put("sealWidth", getString(R.string.ms_seal_width_server));
                                    }
                                    // verifyName is added only when the writingRec setting equals
                                    // "1".
                                    if (whetherWR.equals("1")) {
                                        jsonObject.put("verifyName", cert.getSubjectItem(0, 0));
                                    }
                                    jsonObject.put("sealExprie", WKUtils.BJTimeAfterYear(NewSealActivity.this));
                                    jsonObject.put("sealStart", WKUtils.BJTime(NewSealActivity.this));
                                    // Success fills the shared fields that saveSeal reads; failure
                                    // shows the message and finishes without saving.
                                    new GetSealByCert(NewSealActivity.this).CreateSeal(jsonObject.toString(), new ISealCreateListener() {
                                        @Override
                                        public void onSealCreateSuccess(String json) {
                                            Log.e("wk", "onSealCreateSuccessJson==" + json);


                                                try {
                                                    // A missing picture, sealSerialNumber or sealBase64
                                                    // key throws into the outer catch, which logs and
                                                    // finishes without saving. A missing sealName only
                                                    // keeps the certificate-based name.
                                                    JSONObject jsonObject = new JSONObject(json);


                                                    // pictureType is only logged, but getString throws
                                                    // when the key is absent, so such a result also ends
                                                    // in the catch and finishes.
                                                    Log.e("wk", "pictureType==" + jsonObject.getString("pictureType"));
                                                    picPath = jsonObject.getString("picture");
                                                    // Encoded as UTF-8 with URLEncoder before storage;
                                                    // for example, a space becomes "+" and "/" becomes
                                                    // "%2F".
                                                    picPath = URLEncoder.encode(picPath, "UTF-8");

                                                    try {
                                                        String sealName = jsonObject.getString("sealName");
                                                        if (!TextUtils.isEmpty(sealName)) {
                                                            NewSealActivity.this.sealName = sealName;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    sealSN = jsonObject.getString("sealSerialNumber");
                                                    sealBase64 = jsonObject.getString("sealBase64");
                                                    // The loading listener toggles the dialog and shows
                                                    // toasts, so loading is started through
                                                    // runOnUiThread.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // isRequestOnline is set before loading and reset
                                                            // only in onExecuteSuccess. saveSeal runs whether
                                                            // loading succeeds or fails; a failure only adds a
                                                            // toast with the PDFException message.
                                                            PDFApplication.isRequestOnline = true;
                                                            PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {
                                                                @Override
                                                                public void onExecutePre() {
                                                                    isRunning = true;
                                                                    showMyDialog();
                                                                }

                                                                @Override
                                                                public void onExecuteSuccess() {
                                                                    PDFApplication.isRequestOnline = false;
                                                                    saveSeal();
                                                                    hideMyDialog();
                                                                }

                                                                @Override
                                                                public void onExecuteFail(PDFException e) {
                                                                    SyncUtils.showShortToast(getApplicationContext(), e.getMessage());
                                                                    saveSeal();
                                                                    hideMyDialog();
                                                                }
                                                            });
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    Log.e("wkException", e.toString());
                                                    NewSealActivity.this.finish();
                                                }
                                        }

                                        @Override
                                        public void onSealCreateFailed(String failMsg) {
                                            Log.e("wk", "onSealCreateFailed==" + failMsg);
                                            Toast.makeText(NewSealActivity.this, failMsg, Toast.LENGTH_LONG).show();
                                            // A creation failure shows the returned message and
                                            // closes the activity without saving.
                                            NewSealActivity.this.finish();
                                        }
                                    });
                                } else {
                                    Toast.makeText(NewSealActivity.this, "证书不存在", Toast.LENGTH_LONG).show();
                                    NewSealActivity.this.finish();
                                }

                            } catch (Exception e) {
                                // Any exception during certificate lookup or request building
                                // finishes the activity.
                                Log.e("wkException", e.toString());
                                NewSealActivity.this.finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(NewSealActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void newSealImage() {
        // Uses the same pass-code check and certificate lookup as newSeal. The request carries the
        // pass code and the addImage upload URL, with an empty sealB64 and no userType or size
        // fields. Its listener only logs either outcome, so nothing here saves or finishes;
        // certB64 and certCN are not set on this path.
        SendRequest.checkPassCode(this, passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject Jason = new JSONObject(response);
                        if (-1 == Jason.getInt("status")) {
                            Intent intent = new Intent();
                            intent.setAction("com.CheckPassCodeError");
                            sendBroadcast(intent);
                            NewSealActivity.this.finish();
                            MSActivityUtils.getInstance().closeAllAc();
                        } else if (Jason.getInt("status") == 0) {
                            try {
                                List<Cert> certs = new ArrayList<>();
                                CertUtil.getProviderManager(NewSealActivity.this).reset();
                                int certCount = CertUtil.getProviderManager(NewSealActivity.this).getSignCertCount();
                                for (int i = 0; i < certCount; i++) {
                                    certs.add(CertUtil.getProviderManager(NewSealActivity.this).getSignCert(i));
                                }
                                for (int i = 0; i < certs.size(); i++) {
                                    if (commonCert.equals(certs.get(i).getSubjectItem(7, 0))) {
                                        cert = certs.get(i);
                                    }
                                }

                                if (cert != null) {
                                    sealName = cert.getSubjectItem(0, 0) + "的签章";
                                    String whetherWR = Setting.getSetting(NewSealActivity.this, "writingRec");
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("passCode", passCode);
                                    // The upload URL comes from MyUrl.addImage for this context.
                                    jsonObject.put("upPicUrl", MyUrl.getInstance(NewSealActivity.this).addImage());
                                    jsonObject.put("sealB64", "");
                                    jsonObject.put("sealName", sealName);
                                    if (whetherWR.equals("1")) {
                                        jsonObject.put("verifyName", cert.getSubjectItem(0, 0));
                                    }
                                    jsonObject.put("sealExprie", WKUtils.BJTimeAfterYear(NewSealActivity.this));
                                    jsonObject.put("sealStart", WKUtils.BJTime(NewSealActivity.this));
                                    // Both outcomes are only logged, and the activity stays open.
                                    new GetSealByCert(NewSealActivity.this).CreateSeal(jsonObject.toString(), new ISealCreateListener() {
                                        @Override
                                        public void onSealCreateSuccess(String json) {
                                            Log.e("wk", "onSealCreateSuccessJson==" + json);
                                        }

                                        @Override
                                        public void onSealCreateFailed(String failMsg) {
                                            Log.e("wk", "onSealCreateFailed==" + failMsg);
                                        }
                                    });
                                } else {
                                    Toast.makeText(NewSealActivity.this, "证书不存在", Toast.LENGTH_LONG).show();
                                    NewSealActivity.this.finish();
                                }

                            } catch (Exception e) {
                                Log.e("wkException", e.toString());
                                NewSealActivity.this.finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(NewSealActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
        // Request 101 counts only with result 102; a 101 with any other result code falls to the
        // final else and finishes.
        if (requestCode == 101 && resultCode == 102) {
            if (type == 0 && getString(R.string.ms_is_show_imgSeal).equals("0")) {
                finish();
            } else {
                // The result carries one JSON string under "json". Code "0" is success; any other
                // code shows msg and finishes. A missing extra makes the parse throw into the
                // catch, which also finishes.
                String json = data.getStringExtra("json");
                Log.e("wk", "onActivityResultJson==" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {

                        // The same fields as in the newSeal success path, with the picture
                        // URL-encoded the same way. sealName is optional here, but the other three
                        // keys are required.
                        picPath = jsonObject.getString("picture");
                        picPath = URLEncoder.encode(picPath, "UTF-8");
                        sealSN = jsonObject.getString("sealSerialNumber");
                        sealBase64 = jsonObject.getString("sealBase64");
                        try {
                            String sealName = jsonObject.getString("sealName");
                            if (!TextUtils.isEmpty(sealName)) {
                                this.sealName = sealName;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same load-then-save sequence as in newSeal. runOnUiThread is not needed
                        // because onActivityResult is delivered on the main thread.
                        PDFApplication.isRequestOnline = true;
                        PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {
                            @Override
                            public void onExecutePre() {
                                isRunning = true;
                                showMyDialog();
                            }

                            @Override
                            public void onExecuteSuccess() {
                                PDFApplication.isRequestOnline = false;
                                saveSeal();
                                hideMyDialog();
                            }

                            @Override
                            public void onExecuteFail(PDFException e) {
                                SyncUtils.showShortToast(getApplicationContext(), e.getMessage());
                                saveSeal();
                                hideMyDialog();
                            }
                        });

                    } else {
                        Toast.makeText(this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    finish();
                }
            }

        } else if (requestCode == SELECT_PHOTO) {
            try {
                // The path comes from the MediaStore DATA column of the picked Uri; a null Uri or
                // cursor throws into the catch, which finishes.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                // sealB64 is set before validation, so it still holds the image when the checks
                // below reject it and finish.
                sealB64 = WKUtils.encodeBase64File(picturePath);
                Bitmap bmp = null;
                // Below API 21, a bounds-only decode fills the size fields, and computeSampleSize
                // turns them and a 128 * 128 pixel limit into inSampleSize for the second decode.
                // From API 21 on, the image is decoded at full size.
                if (Build.VERSION.SDK_INT < 21) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(
                            Base64.decode(sealB64, Base64.NO_WRAP),
                            0,
                            Base64.decode(sealB64, Base64.NO_WRAP).length,
                            options
                    );
                    options.inSampleSize = BitmapManager.computeSampleSize(options, -1, 128 * 128);
                    options.inJustDecodeBounds = false;
                    bmp = BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.NO_WRAP), 0, Base64.decode(sealB64, Base64.NO_WRAP).length, options);
                } else {
                    bmp = BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.NO_WRAP), 0, Base64.decode(sealB64, Base64.NO_WRAP).length);
                }

                // Only bitmaps that report an alpha channel are accepted. Paths containing ".png"
                // (case-sensitive) also have their raw bytes read and are rejected when the byte
                // at index 25 equals 3. A null bitmap, or a file shorter than 26 bytes, throws
                // into the catch and finishes.
                if (bmp.hasAlpha()) {
                    if (picturePath.contains(".png")) {
                        byte[] by = image2byte(picturePath);
                        if (by[25] == 0x03) {
                            Toast.makeText(this, "所选图片格式不符合要求，请更换其它图片", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            newSeal();
                        }
                    } else {
                        newSeal();
                    }
                } else {
                    Toast.makeText(this, "请选择带有透明度的图片", Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (Exception e) {
                Log.e("wkException", e.toString());
                finish();
            }
        } else if (requestCode == SELECT_PHOTO1) {
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                // An empty path throws on purpose, so the shared catch shows the pick-from-album
                // toast and finishes.
                if (TextUtils.isEmpty(picturePath)) {
                    throw new Exception();
                }

                // The path is wrapped as a file Uri for SealCropActivity; its result returns as
                // 9902 and only finishes this activity.
                Uri uri = Uri.fromFile(new File(picturePath));

                startActivityForResult(new Intent(this, SealCropActivity.class).putExtra("imgUri", uri), 9902);
            } catch (Exception e) {
                Log.e("wkException", e.toString());
                SyncUtils.showShortToast(getApplicationContext(), "请从相册选取图片");
                finish();
            }
        } else if (requestCode == 9901 || requestCode == 9902) {
            finish();
        } else {
            finish();
        }
    }

    // 图片转流的方法
    public byte[] image2byte(String path) {
        // Reads the whole file into memory through a 1 KB buffer. It returns null when the file is
        // missing or a read fails, and the close calls run only after a complete read.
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
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void saveSeal() {
        // Uploads the values gathered from the creation result, with sealTypeId and the final
        // argument both empty. The waiting dialog is shown for the request and hidden in both
        // callbacks.
        showMyDialog();
        SendRequest.saveSeal(getApplicationContext(), passCode, sealName, picPath, sealTypeId,
                sealSN, sealBase64, deviceSN, certCN, "", new MOkCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        hideMyDialog();
                        Log.e("wkSuccess", response);
                        Log.e("cloud-saveSeal--NewSeal", response);
                        // A body containing "html>" is taken as an error page rather than JSON:
                        // the user is asked to reopen, and the activity stays open. Any other body
                        // is parsed as MainBean and its msg shown (a null msg shows "null"), and
                        // the activity finishes whatever the message says.
                        if (response.contains("html>")) {
                            Toast.makeText(NewSealActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                            return;
                        }
                        MainBean mainBean = JSON.parseObject(response, MainBean.class);
                        Toast.makeText(NewSealActivity.this, mainBean.getMsg() + "", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable ex) {
                        // On network failure the activity stays open after the toast, with the
                        // collected fields unchanged.
                        hideMyDialog();
                        Log.e("wkFailure", ex.toString());
                        Log.e("cloud-saveSeal--NewSeal", "error--" + ex.toString());
                        Toast.makeText(NewSealActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
