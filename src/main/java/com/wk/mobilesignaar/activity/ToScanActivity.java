/*
 * Routes the user to the screen for a pending backend operation. It first gets a business number
 * (serviceNo), either from the launching Intent or by starting a QR scanner and parsing the scan
 * in onActivityResult. getData then sends passCode and serviceNo to the backend. Its callback
 * stores the returned opType, appName and payload fields in this activity's fields, checks the
 * user, and calls one private launcher. Each launcher copies those fields into Intent extras, so
 * it must run only after the callback has set them. Once a response parses, the activity finishes
 * itself; initView sets up nothing.
 */
package com.wk.mobilesignaar.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.activity.CaptureActivity;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.GetUnSignBean;
import com.wk.mobilesignaar.bean.ServiceNoBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;

import java.io.Serializable;

import org2.bouncycastle.util.encoders.Base64;

public class ToScanActivity extends BaseActivity {
    /**
     * Request code for the scanner launched in initData; onActivityResult acts only on this code,
     * but any null result Intent still finishes the activity.
     */
    private static int QR_SCAN_CODE = 0xA1;
    //传入参数
    private Serializable authSealSNSet;
    /**
     * Required: when it is empty, initData shows a toast and finishes before any request is sent.
     */
    private String passCode = "";
    /**
     * Forwarded unchanged to every launcher except identity, identityWithPeiDui and
     * modifyPwdOfSeal.
     */
    private String commonCert = "";//签名证书的base64
    private String userId = "";
    /**
     * Sent with passCode in getData and forwarded to every launcher; it comes from the Intent, or
     * from the scan when the Intent leaves it empty.
     */
    private String serviceNo = "";
    /**
     * The default is replaced in initData by the Intent value, which is null when the extra is
     * absent; only seal forwards it.
     */
    private String userType = "0";
    /**
     * Stays -1 until a response with status 0 sets it, and is then forwarded by sign and seal.
     */
    private int opType = -1;
    private String appName = "";//第三方调用的APP名

    /**
     * Set for opTypes 0, 15, 1, 18, 6 and 10 before sign or seal; opType 17 calls seal without
     * setting it, so the previous value (initially empty) is sent.
     */
    private String originalB64 = "";
    /**
     * Filled only for opTypes 2, 9 and 16 and read only by seal.
     */
    private String pdfJson = "";
    private String mCardId = "";
    /**
     * The value "0" blocks every opType except 14 and 115, and it is also the only value that lets
     * 14 and 115 proceed.
     */
    private String userIdentity = "";
    /**
     * Read from the response only for opTypes 14 and 115.
     */
    private String signCertB64 = "";
    private String sealImgB64Array = "";

    /**
     * This field and the four below are filled only for opType 19 and forwarded only by
     * signFayuan.
     */
    private String pdfUrl = "";
    private String sealPage = "";
    private String sealPosition = "";
    private String sealImgWidth = "";
    private String sealImgHeight = "";

    @Override
    public int intiLayout() {
        // Layout inflated by BaseActivity; nothing in it is wired up here.
        return R.layout.activity_to_scan;
    }

    @Override
    public void initData() {

        // getStringExtra returns null for a missing key, so each read replaces the field default
        // with the Intent value, null included.
        passCode = getIntent().getStringExtra("passCode");
        commonCert = getIntent().getStringExtra("commonCert");
        userId = getIntent().getStringExtra("userId");
        serviceNo = getIntent().getStringExtra("serviceNo");
        authSealSNSet = getIntent().getSerializableExtra("authSealSNSet");
        userType = getIntent().getStringExtra("userType");

        // Used only for the opType 10 identity-card comparison.
        mCardId = getIntent().getStringExtra("cardId");
        userIdentity = getIntent().getStringExtra("userIdentity");

        //检查参数
        if (!TextUtils.isEmpty(passCode)) {
            // With no serviceNo supplied, the scanner must provide it; getData then runs from
            // onActivityResult instead.
            if (TextUtils.isEmpty(serviceNo)) {
                //由APP扫码
                Intent intent = new Intent(this, CaptureActivity.class);
                // The scan text comes back through onActivityResult under QR_SCAN_CODE.
                startActivityForResult(intent, QR_SCAN_CODE);
            } else {
                //已传入业务编号 直接使用
                getData();

            }
        } else {
            // Without a passCode nothing else runs.
            Toast.makeText(this, "passCode为空", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    //初始化视图
    @Override
    public void initView() {

    }


    /**
     * Handles the scanner result; a null data Intent (for example, the scan was cancelled)
     * finishes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("wk", "requestCode==" + requestCode);
        //处理扫描结果
        if (null != data) {
            // Results with other request codes are ignored, and the activity stays open.
            if (requestCode == QR_SCAN_CODE) {//APP扫的码，serviceNo需要自己解析
                // The scanner returns its decoded text under the "qr_scan_result" key.
                String scanResult = data.getExtras().getString("qr_scan_result");
                Log.e("wk", "scanResult==" + scanResult);
                try {
                    // Two QR formats are accepted: text starting with the qrcode_head resource
                    // yields serviceNo as the remainder (with a prefix of "AB", a scan of "AB42"
                    // gives "42"), and any other text is treated as Base64 of a JSON
                    // ServiceNoBean.
                    if (!TextUtils.isEmpty(scanResult) && scanResult.startsWith(getString(R.string.qrcode_head))) {
                        serviceNo = scanResult.substring(getString(R.string.qrcode_head).length());
                    } else {
                        //处理base64解码并解析Json
                        String serviceNoJson = new String(Base64.decode(scanResult));
                        Log.e("wk", "serviceNoJson==" + serviceNoJson);
                        // Invalid Base64 or JSON throws here and reaches the catch, which reports
                        // an invalid code and finishes.
                        ServiceNoBean serviceNoBean = JSON.parseObject(serviceNoJson, ServiceNoBean.class);
                        serviceNo = serviceNoBean.getServiceNo();
                    }

                    // An empty number, from either format, stops before any request is sent.
                    if (!TextUtils.isEmpty(serviceNo)) {
                        getData();

                    } else {
                        // Unlike the invalid-code case, this leaves the activity open.
                        Toast.makeText(this, "业务编号为空", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception during extraction or in getData's synchronous start lands
                    // here.
                    Log.e("wkException", e.toString());
                    Toast.makeText(this, "二维码无效", Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        } else {
            finish();
        }
    }

    //调取签名service
    private void getData() {
        // The callback stores the response fields and dispatches on opType; every launcher depends
        // on the fields it sets first.
        SendRequest.getSignResult(getApplicationContext(), passCode, serviceNo, new MOkCallBack() {
            @Override
            public void onSuccess(String resResult) {
                Log.e("wkSuccess", "onSuccess");
                // A response containing "html>" is treated as a web page rather than JSON; this
                // returns before the finish below, so the activity stays open.
                if (resResult.contains("html>")) {
                    Toast.makeText(ToScanActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    //1、解析json串
                    GetUnSignBean getUnSignBean;
                    try {
                        // A parse failure is turned into null so that it gets the same toast as a
                        // missing body.
                        getUnSignBean = JSON.parseObject(resResult, GetUnSignBean.class);
                    } catch (Exception e) {
                        getUnSignBean = null;
                    }
                    if (getUnSignBean == null) {
                        Toast.makeText(ToScanActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only status 0 dispatches; any other status shows the server message, and +
                    // "" turns a null message into the text "null".
                    if (getUnSignBean.getStatus() == 0) {
                        opType = getUnSignBean.getData().getOpType();
                        appName = getUnSignBean.getData().getAppName();

                        //是否已实名
                        if (opType != 14 && opType != 115 && userIdentity.equals("0")) {
                            Toast.makeText(ToScanActivity.this, "请先实名认证", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        } else if (opType == 0 || opType == 15) {
                            originalB64 = getUnSignBean.getData().getOriginalB64();
                            //跳转签名页
                            sign();
                        } else if (opType == 1) {
                            //判断用户
                            if (userId.equals(getUnSignBean.getData().getUserId()) || "everybody".equals(getUnSignBean.getData().getUserId())) {
                                // For opTypes 1, 2, 9, 16, 17, 18, 12, 13, 100, 102, 111 and 112,
                                // the user is allowed only when the response userId equals the
                                // local userId or is the literal "everybody".
                                originalB64 = getUnSignBean.getData().getOriginalB64();
                                //跳转签名页
                                sign();
                            } else {
                                // A mismatch only shows a toast; the finish below still closes the
                                // activity.
                                Toast.makeText(ToScanActivity.this, "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 2 || opType == 9 || opType == 16) {//2为扫码签章
                            //判断用户
                            if (userId.equals(getUnSignBean.getData().getUserId()) || "everybody".equals(getUnSignBean.getData().getUserId())) {
                                // Only opTypes 2, 9 and 16 supply pdfJson to the seal screen.
                                pdfJson = getUnSignBean.getData().getPdfJson();
                                //跳转签章页
                                seal();
                            } else {
                                Toast.makeText(ToScanActivity.this, "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 17) {
                            //判断用户
                            if (userId.equals(getUnSignBean.getData().getUserId()) || "everybody".equals(getUnSignBean.getData().getUserId())) {
                                //跳转签章页
                                seal();
                            } else {
                                // opType 17 stores no payload, so seal forwards whatever pdfJson
                                // and originalB64 hold at this point.
                                Toast.makeText(ToScanActivity.this, "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 18) {
                            //判断用户
                            if (userId.equals(getUnSignBean.getData().getUserId()) || "everybody".equals(getUnSignBean.getData().getUserId())) {
                                // opType 18 opens the seal screen with originalB64 instead of
                                // pdfJson.
                                originalB64 = getUnSignBean.getData().getOriginalB64();
                                //跳转签章页
                                seal();
                            } else {
                                Toast.makeText(ToScanActivity.this, "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 6) {
                            // No user comparison for this opType.
                            originalB64 = getUnSignBean.getData().getOriginalB64();
                            //跳转签名页
                            sign();
                        } else if (opType == 10) {
                            originalB64 = getUnSignBean.getData().getOriginalB64();

                            // Re-parses the raw response to read the data object's cardId key
                            // directly, instead of going through the bean.
                            JSONObject jsonObject = JSON.parseObject(JSON.parseObject(resResult).getString("data"));

                            //判断身份证号
                            if (jsonObject.containsKey("cardId")) {
                                String bfUserCard = (String) jsonObject.get("cardId");
                                // Access requires a non-empty cardId from the Intent that equals
                                // the response cardId; a missing key is refused in the same way.
                                if (!TextUtils.isEmpty(mCardId) && mCardId.equals(bfUserCard)) {
                                    //跳转到签名页面
                                    sign();
                                } else {
                                    Toast.makeText(getApplicationContext(), "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 12) {//加密
                            //判断用户
                            if (userId.equals(getUnSignBean.getData().getUserId()) || "everybody".equals(getUnSignBean.getData().getUserId())) {
                                // The launcher passes only the credentials, serviceNo and appName;
                                // the payload is not forwarded.
                                encrypt();
                            } else {
                                Toast.makeText(ToScanActivity.this, "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 13) {//解密
                            //判断用户
                            if (userId.equals(getUnSignBean.getData().getUserId()) || "everybody".equals(getUnSignBean.getData().getUserId())) {
                                // Mirrors the opType 12 branch but opens the decryption screen.
                                decrypt();
                            } else {
                                Toast.makeText(ToScanActivity.this, "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 14) {//实名认证
                            // Verification runs only for an unverified user; an already-verified
                            // user sees a toast.
                            if (userIdentity.equals("0")) {
                                signCertB64 = getUnSignBean.getData().getSignCert();
                                sealImgB64Array = getUnSignBean.getData().getSealImgB64Array();

                                identity();
                            } else {
                                Toast.makeText(ToScanActivity.this, "已实名认证", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 19) {
                            // This opType opens the PDF screen without comparing the user or the
                            // identity card.
                            pdfUrl = getUnSignBean.getData().getPdfUrl();
                            sealPage = getUnSignBean.getData().getSealPage();
                            sealPosition = getUnSignBean.getData().getSealPosition();
                            sealImgWidth = getUnSignBean.getData().getSealImgWidth();
                            sealImgHeight = getUnSignBean.getData().getSealImgHeight();
                            //跳转PDF签名页（法院版）
                            signFayuan();

                        } else if (opType == 100) {
                            //判断用户
                            if (userId.equals(getUnSignBean.getData().getUserId()) || "everybody".equals(getUnSignBean.getData().getUserId())) {
                                // Same user rule as above before opening the pairing screen.
                                peiduiGongGongZiYuan();
                            } else {
                                Toast.makeText(ToScanActivity.this, "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 102) {
                            //判断用户
                            if (userId.equals(getUnSignBean.getData().getUserId()) || "everybody".equals(getUnSignBean.getData().getUserId())) {
                                // Same user rule as above before opening the certificate screen.
                                getCertGongGongZiYuan();
                            } else {
                                Toast.makeText(ToScanActivity.this, "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 111) {
                            //判断用户
                            if (userId.equals(getUnSignBean.getData().getUserId()) || "everybody".equals(getUnSignBean.getData().getUserId())) {
                                // dataB64 is read from the raw JSON rather than from GetUnSignBean
                                // and is passed to the launcher as an argument.
                                JSONObject jsonObjectSign = JSON.parseObject(resResult);
                                String dataB64 = jsonObjectSign.getJSONObject("data").getString("dataB64");
                                signGongGongZiYuan(dataB64);
                            } else {
                                Toast.makeText(ToScanActivity.this, "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 112) {
                            //判断用户
                            if (userId.equals(getUnSignBean.getData().getUserId()) || "everybody".equals(getUnSignBean.getData().getUserId())) {
                                // The ciphertext and session key are also read from the raw
                                // response's data object.
                                JSONObject jsonObjectDecrypt = JSON.parseObject(resResult);
                                JSONObject jsonObjectDecryptData = jsonObjectDecrypt.getJSONObject("data");
                                String cipherTextB64 = jsonObjectDecryptData.getString("cipherTextB64");
                                String sessionKey = jsonObjectDecryptData.getString("sessionKey");

                                decryptGongGongZiYuan(cipherTextB64, sessionKey);
                            } else {
                                Toast.makeText(ToScanActivity.this, "用户错误，没有权限进行该操作!", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 115) {
                            // Same as opType 14, except that no seal images are read or forwarded.
                            if (userIdentity.equals("0")) {
                                signCertB64 = getUnSignBean.getData().getSignCert();

                                identityWithPeiDui();
                            } else {
                                Toast.makeText(ToScanActivity.this, "已实名认证", Toast.LENGTH_LONG).show();
                            }
                        } else if (opType == 116) {//印章密码修改
                            // No user or identity check for this opType; any opType not listed
                            // here does nothing before the finish below.
                            modifyPwdOfSeal();
                        }
                    } else {
                        // A non-zero status still reaches the finish below.
                        Toast.makeText(ToScanActivity.this, getUnSignBean.getMsg() + "", Toast.LENGTH_LONG).show();
                    }

                }
                // Runs after the launcher's startActivity, so the target screen opens and this
                // activity leaves the back stack; denials, unknown opTypes and non-zero statuses
                // also finish here.
                finish();

            }

            @Override
            public void onFailure(Throwable e) {
                // A network failure shows a toast but does not finish, so the activity stays open.
                Log.e("wkFailure", e.toString());
                Toast.makeText(ToScanActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * 签名
     * 进入签名界面(字符串传入)
     */
    private void sign() {
        // Passes the stored opType and appName so the signing screen can tell the request kinds
        // apart.
        startActivity(new Intent(this, SignActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("commonCert", commonCert)
                .putExtra("serviceNo", serviceNo)

                .putExtra("opType", opType)
                .putExtra("appName", appName)
                .putExtra("originalB64", originalB64));
    }

    /**
     * 签章
     */
    private void seal() {
        // The only launcher that forwards authSealSNSet, userType and userId.
        startActivity(new Intent(this, SealActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("commonCert", commonCert)
                .putExtra("serviceNo", serviceNo)

                .putExtra("pdfJson", pdfJson)
                .putExtra("authSealSNSet", authSealSNSet)
                .putExtra("userType", userType)
                .putExtra("userId", userId)
                .putExtra("opType", opType)
                .putExtra("originalB64", originalB64));
    }

    /**
     * 加密、解密
     */
    private void encrypt() {
        //加密
        startActivity(new Intent(this, EncryptActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("commonCert", commonCert)
                .putExtra("serviceNo", serviceNo)
                .putExtra("appName", appName));
    }

    /**
     * Carries the same extras as encrypt, but targets DecryptActivity.
     */
    private void decrypt() {
        //解密
        startActivity(new Intent(this, DecryptActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("commonCert", commonCert)
                .putExtra("serviceNo", serviceNo)
                .putExtra("appName", appName));
    }

    /**
     * 实名认证
     */
    private void identity() {
        // Carries the certificate and seal images from the opType 14 response, and no commonCert.
        startActivity(new Intent(this, IdentityActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("serviceNo", serviceNo)
                .putExtra("appName", appName)
                .putExtra("signCertB64", signCertB64)
                .putExtra("sealImgB64Array", sealImgB64Array));
    }

    /**
     * 实名认证（配对那里的）
     */
    private void identityWithPeiDui() {
        // Like identity, but without sealImgB64Array.
        startActivity(new Intent(this, IdentityWithPeiDuiActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("serviceNo", serviceNo)
                .putExtra("appName", appName)
                .putExtra("signCertB64", signCertB64));
    }

    /**
     * 法院PDF签名
     */
    private void signFayuan() {
        // Forwards the five PDF fields set only by the opType 19 branch.
        startActivity(new Intent(this, SignFaYuanActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("serviceNo", serviceNo)
                .putExtra("commonCert", commonCert)

                .putExtra("pdfUrl", pdfUrl)
                .putExtra("sealPage", sealPage)
                .putExtra("sealPosition", sealPosition)
                .putExtra("sealImgWidth", sealImgWidth)
                .putExtra("sealImgHeight", sealImgHeight)
        );
    }


    /**
     * 配对(公共资源)跳转
     */
    private void peiduiGongGongZiYuan() {
        // Carries credentials, serviceNo and appName only.
        startActivity(new Intent(this, PeiDuiActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("serviceNo", serviceNo)
                .putExtra("commonCert", commonCert)
                .putExtra("appName", appName)
        );
    }


    /**
     * 获取证书(公共资源)
     */
    private void getCertGongGongZiYuan() {

        // Carries no appName, unlike the pairing launcher.
        startActivity(new Intent(this, GetCertActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("serviceNo", serviceNo)
                .putExtra("commonCert", commonCert));
    }


    /**
     * 签名服务(公共资源)
     */
    private void signGongGongZiYuan(String dataB64) {
        // dataB64 arrives as a parameter rather than from a field.
        startActivity(new Intent(this, SignGongGongZiYuanActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("commonCert", commonCert)
                .putExtra("serviceNo", serviceNo)
                .putExtra("appName", appName)
                .putExtra("dataB64", dataB64));
    }


    /**
     * 解密服务(公共资源)
     */
    private void decryptGongGongZiYuan(String cipherTextB64, String sessionKey) {
        // Both crypto values arrive as parameters from the opType 112 branch.
        startActivity(new Intent(this, DecryptGongGongZiYuanActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("commonCert", commonCert)
                .putExtra("serviceNo", serviceNo)
                .putExtra("appName", appName)
                .putExtra("cipherTextB64", cipherTextB64)
                .putExtra("sessionKey", sessionKey));
    }


    /**
     * 修改印章密码
     */
    private void modifyPwdOfSeal() {
        // Passes only passCode and serviceNo; the target screen gets no certificate.
        startActivity(new Intent(this, ModifyPwdOfSealConfirmActivity.class)
                .putExtra("passCode", passCode)
                .putExtra("serviceNo", serviceNo));
    }
}
