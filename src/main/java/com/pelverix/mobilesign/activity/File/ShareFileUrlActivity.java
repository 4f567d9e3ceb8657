/*
 * Turns a file-bank file into a shareable link and hands it to WeChat, or to the system share
 * chooser when WeChat is not installed. Launch extras come either as one JSON "extension" string
 * or as separate fileBankId, showName and phoneNums values. In the JSON case the local file's MD5
 * is compared with the stored hash, and the file is uploaded first when they differ. The share-id
 * request then runs, and its response builds the URL. Every network callback hides the wait
 * dialog, and most outcomes end by finishing the activity.
 */
package com.pelverix.mobilesign.activity.File;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelverix.mobilesign.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;

import java.net.URLEncoder;

public class ShareFileUrlActivity extends BaseActivity {
    /**
     * File-bank id read from the separate extras; it stays empty when the JSON extension path is
     * taken.
     */
    private String fileBankId = "";
    /**
     * Used both as the WeChat message title and, URL-encoded, as the name parameter of the share
     * link.
     */
    private String showName = "";
    /**
     * Sent with the share-id request; it may stay empty when isNeedPhone is false.
     */
    private String phoneNums = "";
    /**
     * Raw JSON text from the "extension" extra, kept for logging and parsing.
     */
    private String extension = "";

    @Override
    public void initView() {
        // The dialog is created here and hidden by each network callback; uploadFileBank shows it
        // again explicitly before uploading.
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("extension")) {
            extension = getIntent().getStringExtra("extension");
            Log.e("wk", "extension==" + extension);
            JSONObject json = JSON.parseObject(extension);
            String filePath = json.getString("filePath");
            String hash = json.getString("hash");
            // The .pdf suffix is always appended, so a realName of "contract" becomes
            // "contract.pdf" in the title and the link.
            String realName = json.getString("realName") + ".pdf";
            showName = realName;
            // This local shadows the field, so in the extension path the field stays empty and the
            // share link is built from the field showName, which is set here from realName.
            String fileBankId = json.getString("fileBankId");
            String MD5 = WKUtils.getFileMD5(filePath);
            // A mismatch means the server copy is out of date, so the local file is uploaded
            // before a share id is requested; on a match the id is requested directly with the
            // stored phone number.
            if (!hash.equals(MD5)) {
                Log.e("wk", "hash不同");
                // 上传文件到文件宝
                uploadFileBank(fileBankId, MD5, filePath, realName);
            } else {
                GetShareId(fileBankId, SPUtils.getString("phoneNumber", ""));
            }
        } else {
            if (getIntent().hasExtra("fileBankId")) {
                fileBankId = getIntent().getStringExtra("fileBankId");
            }
            if (getIntent().hasExtra("showName")) {
                showName = getIntent().getStringExtra("showName");
            }
            // When a phone number is required, all three values must be present; otherwise only
            // fileBankId and showName are checked and phoneNums goes out empty.
            if (getIntent().getBooleanExtra("isNeedPhone", false)) {
                if (getIntent().hasExtra("phoneNums")) {
                    phoneNums = getIntent().getStringExtra("phoneNums");
                }
                if (TextUtils.isEmpty(fileBankId) || TextUtils.isEmpty(showName) || TextUtils.isEmpty(phoneNums)) {
                    // The activity is closed at once, and the toast names which inputs were
                    // missing.
                    finish();
                    Toast.makeText(ShareFileUrlActivity.this, "fileBankId或showName或phoneNums为空", Toast.LENGTH_LONG).show();
                    return;
                }
                GetShareId(fileBankId, phoneNums);
            } else {
                if (TextUtils.isEmpty(fileBankId) || TextUtils.isEmpty(showName)) {
                    finish();
                    Toast.makeText(ShareFileUrlActivity.this, "fileBankId或showName为空", Toast.LENGTH_LONG).show();
                    return;
                }
                GetShareId(fileBankId, phoneNums);
            }
        }
    }

    private void GetShareId(final String fileBankId, String phoneNum) {
        SendRequest.getShareId(fileBankId, phoneNum, new MOkCallBack() {
            @Override
            public void onSuccess(final String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                // A body containing "html>" is taken as an error page rather than JSON; this
                // branch only shows a toast and does not finish the activity.
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    Toast.makeText(ShareFileUrlActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject json = JSON.parseObject(response);
                    int status = json.getIntValue("status");
                    if (status == 0) {
                        // On status 0 the "data" field carries the share id placed in the sid
                        // parameter.
                        String sid = json.getString("data");
                        // Falls back to "file" if encoding throws; URLEncoder turns spaces into
                        // "+", so "a b.pdf" becomes "a+b.pdf".
                        String urlName = "file";
                        try {
                            urlName = URLEncoder.encode(showName, "UTF-8");
                        } catch (Exception e) {
                            Log.e("wk", e.toString());
                        }
                        String url;
                        // The scheme parameter depends on the running package: "yzqscheme" for
                        // com.wk.mobilesign and "yizhengqian" for any other package.
                        if (getPackageName().equals("com.wk.mobilesign")) {
                            url = MyUrl.TOSHARE + "?sid=" + sid + "&name=" + urlName + "&scheme=yzqscheme";
                        } else {
                            url = MyUrl.TOSHARE + "?sid=" + sid + "&name=" + urlName + "&scheme=yizhengqian";
                        }
                        //调用分享功能
                        if (MyApplication.iwxapi.isWXAppInstalled()) {
                            WXWebpageObject web = new WXWebpageObject();
                            web.webpageUrl = url;
                            WXMediaMessage msg = new WXMediaMessage(web);
                            msg.title = showName;
                            // The sender shown in the description is the company name when
                            // isCompany is "1", and otherwise the ID-card name.
                            if (SPUtils.getString("isCompany", "").equals("1")) {
                                msg.description = SPUtils.getString("companyName", "") + "分享给您的文件";
                            } else {
                                msg.description = SPUtils.getString("idCardName", "") + "分享给您的文件";
                            }
                            // The logo is scaled to a 150x150 thumbnail; the full-size bitmap is
                            // recycled right after, since only the scaled copy is used.
                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.img_logo);
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                            thumb.recycle();
                            msg.thumbData = WKUtils.bitmapToByteArray(thumbBmp, true);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The millisecond timestamp gives each send request its own
                            // transaction tag.
                            req.transaction = "webpage" + System.currentTimeMillis();
                            req.message = msg;
                            req.scene = 0;
                            MyApplication.iwxapi.sendReq(req);
                        } else {
                            // Without WeChat, only the bare URL is shared as plain text through
                            // the system chooser.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, url);
                            startActivity(Intent.createChooser(intent, "分享"));
                        }
                        ((MyApplication) getApplication()).setShareFileIds(fileBankId);
                    } else {
                        Toast.makeText(ShareFileUrlActivity.this, "" + json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                    // Reached for both success and non-zero status, so the activity closes after
                    // the share is started or the server message is shown.
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // A network failure hides the dialog, asks the user to check the network and
                // closes the activity.
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(ShareFileUrlActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /* **
     *
     * @param fileBankId 文件id
     * @param MD5        文件md5
     * @param filePath
     * @param realName
     */
    private void uploadFileBank(final String fileBankId, String MD5, String filePath, String realName) {
        // Shown again because the share-id request that follows an upload reuses the same dialog.
        showMyDialog();
        String passCode = SPUtils.getString("passCode", "");
        // Identifier read from preferences and sent along with the upload.
        String fileBankLogId = SPUtils.getString("fileBankLogId", "");  //获取文件宝唯一标识码
        SendRequest.uploadFileBank(passCode, MD5, filePath, fileBankId, fileBankLogId, realName, "1", new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                // Empty or HTML responses stop the flow here, so no share id is requested for a
                // failed upload.
                if (TextUtils.isEmpty(response) || response.contains("html>")) {
                    Toast.makeText(ShareFileUrlActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                if (jsonObject.getIntValue("status") != 0) {
                    Toast.makeText(ShareFileUrlActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // After a successful upload the share id is always requested with the stored phone
                // number, not with the phoneNums field.
                final String phoneNums = SPUtils.getString("phoneNumber", "");
                GetShareId(fileBankId, phoneNums);
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(ShareFileUrlActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * 设置分享后获取数据 并发送通知
     */
    private void SetFileShare(String fileId) {
        String passCode = SPUtils.getString("passCode", "");
        // No request is made when either the file id or the stored pass code is empty.
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(passCode)) return;
        SendRequest.setFileShare(passCode, fileId, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("share---", response);
                Intent intent = new Intent();
                // A successful reply is announced with a "com.file.share" broadcast; failures are
                // ignored silently.
                intent.setAction("com.file.share");
                sendBroadcast(intent);
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }

    @Override
    public int intiLayout() {
        // Layout resource that the base activity inflates for this screen.
        return R.layout.activity_share_file_url;
    }

}
