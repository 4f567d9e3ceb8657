/*
 * Builds a share link for a stored file, sends it through WeChat when WeChat is installed or
 * through the system share chooser otherwise, and then closes. With an "extension" JSON extra, the
 * local file's MD5 is checked against the recorded hash, and a mismatch re-uploads the file
 * through uploadFileBank before asking for a share id. Without it, the fileBankId, showName and,
 * when isNeedPhone is set, phoneNums extras are checked and passed straight to GetShareId. The
 * showName and fileBankId fields are set here and read later by the GetShareId callback, which
 * closes the activity after every reply.
 */
package com.wk.mobilesign.activity.File;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.wk.mobilesign.R;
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
     * Filled in initData. showName is read later in the GetShareId callback for the link name and
     * the message title.
     */
    private String fileBankId = "";
    private String showName = "";
    /**
     * Sent to getShareId and stays empty unless isNeedPhone is true and a phoneNums extra is
     * present.
     */
    private String phoneNums = "";
    private String extension = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_share_file_url;
    }


    @Override
    public void initView() {

        // The dialog is only created here. uploadFileBank shows it, and every request callback
        // hides it.
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {

        if (this.getIntent().hasExtra("extension")) {
            extension = getIntent().getStringExtra("extension");
            Log.e("wk", "extension==" + extension);
            // The extension JSON must hold filePath, hash, realName and fileBankId.
            JSONObject jsonObject = JSON.parseObject(extension);
            String filePath = jsonObject.getString("filePath");
            String hash = jsonObject.getString("hash");
            // The display name always gets a PDF suffix, so a realName of "contract" becomes
            // "contract.pdf".
            showName = jsonObject.getString("realName") + ".pdf";
            fileBankId = jsonObject.getString("fileBankId");

            String filemd5 = WKUtils.getFileMD5(filePath);
            // The MD5 of the file now on disk is compared with the recorded hash. On a mismatch,
            // the new content is uploaded with its new MD5 before a share id is requested.
            if (!hash.equals(filemd5)) {
                Log.e("wk", "hash不同");
                uploadFileBank(fileBankId, filemd5, filePath, showName);
            } else {
                // The extension path shares with the stored phone number of the signed-in user
                // instead of a phoneNums extra.
                GetShareId(fileBankId, SPUtils.getString("phoneNumber", ""));
            }

        } else {
            if (getIntent().hasExtra("fileBankId")) {
                fileBankId = getIntent().getStringExtra("fileBankId");
            }
            if (getIntent().hasExtra("showName")) {
                showName = getIntent().getStringExtra("showName");
            }
            if (getIntent().getBooleanExtra("isNeedPhone", false)) {
                if (getIntent().hasExtra("phoneNums")) {
                    phoneNums = getIntent().getStringExtra("phoneNums");
                }

                // With isNeedPhone set, all three values are required. Any empty one closes the
                // screen with a toast and sends no request.
                if (TextUtils.isEmpty(fileBankId) || TextUtils.isEmpty(showName) || TextUtils.isEmpty(phoneNums)) {
                    this.finish();
                    Toast.makeText(this, "fileBankId或showName或phoneNums为空", Toast.LENGTH_LONG).show();
                    return;
                }
                GetShareId(fileBankId, phoneNums);

            } else {

                if (TextUtils.isEmpty(fileBankId) || TextUtils.isEmpty(showName)) {
                    this.finish();
                    Toast.makeText(this, "fileBankId或showName为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // Without isNeedPhone, phoneNums still holds its initial empty string here.
                GetShareId(fileBankId, phoneNums);
            }
        }

    }

    private void GetShareId(final String fileBankId, String phoneNums) {

        SendRequest.getShareId(fileBankId, phoneNums, new MOkCallBack() {
            @Override
            public void onSuccess(String returnString) {

                hideMyDialog();
                Log.e("wkSuccess", returnString);

                if (returnString.contains("html>") || TextUtils.isEmpty(returnString)) {
                    Toast.makeText(ShareFileUrlActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(returnString);
                int status = jsonObject.getIntValue("status");
                if (status == 0) {
                    String data = jsonObject.getString("data");

                    // The name stays "file" only if encoding throws. Otherwise it is form-encoded,
                    // so "a b.pdf" becomes "a+b.pdf".
                    String encodeStr = "file";
                    try {
                        encodeStr = URLEncoder.encode(showName, "UTF-8");
                    } catch (Exception e) {
                        Log.e("wk", e.toString());
                    }

                    String scheme = "";
                    // The scheme follows the running package name: "com.wk.mobilesign" gets
                    // "yzqscheme", and any other package gets "yizhengqian".
                    if (getPackageName().equals("com.wk.mobilesign")) {
                        scheme = "yzqscheme";
                    } else {
                        scheme = "yizhengqian";
                    }

                    // For example, a share id of 42 gives
                    // TOSHARE?sid=42&name=a+b.pdf&scheme=yzqscheme.
                    String url = MyUrl.TOSHARE + "?sid=" + data + "&name=" + encodeStr + "&scheme=" + scheme;


                    if (MyApplication.iwxapi.isWXAppInstalled()) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = showName;
                        // The card says who shared the file: the company name when isCompany is
                        // "1", otherwise the idCardName.
                        if (SPUtils.getString("isCompany", "").equals("1")) {
                            msg.description = SPUtils.getString("companyName", "") + "分享给您的文件";
                        } else {
                            msg.description = SPUtils.getString("idCardName", "") + "分享给您的文件";
                        }

                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.img_logo);
                        // The logo is scaled to a 150 by 150 thumbnail, and the full-size source
                        // bitmap is recycled once the copy exists.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                        thumb.recycle();
                        msg.thumbData = WKUtils.bitmapToByteArray(thumbBmp, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in the transaction string gives each request its own
                        // id.
                        req.transaction = "webpage" + System.currentTimeMillis();
                        req.message = msg;
                        // The session scene sends the link to a WeChat chat.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        MyApplication.iwxapi.sendReq(req);
                    } else {
                        // Without WeChat, the bare URL is sent as plain text through the system
                        // chooser.
                        Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);       // 设置分享行为
                        share_intent.setType("text/plain");               // 设置分享内容的类型
                        share_intent.putExtra(Intent.EXTRA_TEXT, url);  // 添加分享内容
                        share_intent = Intent.createChooser(share_intent, "分享"); // 创建分享的Dialog
                        startActivity(share_intent);
                    }

                    ((MyApplication) getApplication()).setShareFileIds(fileBankId);

                } else {
                    Toast.makeText(ShareFileUrlActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
                // Runs after both a successful share and a rejected request, so this screen never
                // stays open after a reply.
                finish();

            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(ShareFileUrlActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                ShareFileUrlActivity.this.finish();
            }
        });

    }

    /**
     * "1" and the stored fileBankLogId are sent with the upload. Only a response with status 0
     * moves on to GetShareId; otherwise the activity closes.
     */
    private void uploadFileBank(final String fileBankId, String fileMd5, String filePath, final String showName) {

        // The dialog created in initView is shown here, before the upload. Both callbacks hide it
        // again.
        showMyDialog();
        SendRequest.uploadFileBank(SPUtils.getString("passCode", ""), fileMd5, filePath, fileBankId, SPUtils.getString("fileBankLogId", ""), showName, "1", new MOkCallBack() {
            @Override
            public void onSuccess(String returnString) {

                hideMyDialog();

                // An empty or HTML reply ends the flow with a toast, and no share id is requested.
                if (TextUtils.isEmpty(returnString) || returnString.contains("html>")) {
                    Toast.makeText(ShareFileUrlActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(returnString);
                if (jsonObject.getIntValue("status") != 0) {
                    Toast.makeText(ShareFileUrlActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // After a successful upload, the share uses the stored phone number, as it does
                // when the hash already matched.
                String phoneNum = SPUtils.getString("phoneNumber", "");
                GetShareId(fileBankId, phoneNum);
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(ShareFileUrlActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                ShareFileUrlActivity.this.finish();
            }
        });

    }

    /**
     * 设置文件分享，成功后发送广播
     */

    private void SetFileShare(String shareId) {

        // Nothing is sent when shareId or the stored passCode is empty. Any reply that reaches
        // onSuccess sends the "com.file.share" broadcast without checking its status, and a
        // failure is ignored.
        String pcode = SPUtils.getString("passCode", "");

        if (TextUtils.isEmpty(shareId) || TextUtils.isEmpty(pcode)) {
            return;
        } else {
            SendRequest.setFileShare(pcode, shareId, new MOkCallBack() {
                @Override
                public void onSuccess(String returnString) {
                    Log.e("share---", returnString);

                    Intent intent = new Intent();
                    intent.setAction("com.file.share");
                    sendBroadcast(intent);
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        }

    }


}
