/*
 * Shares a document that was opened in the app in one of three ways: as plaintext, as ciphertext,
 * or as a link through the friend picker. On open it reads the file details from the intent's
 * extension JSON, and if the cached file's MD5 differs from the server hash it uploads the edited
 * copy. Slow work (decrypting, copying, encrypting) runs on worker threads that report back
 * through the handler's message codes or through package-scoped broadcasts tagged with this
 * instance's token. Ciphertext sharing of an edited file runs in order: upload, download of the
 * server's new ciphertext, then the receiver, which picks the next step by share type. Each path
 * ends by opening the system share sheet or ChooseFriendActivity and then finishing the screen.
 */
package com.wk.mobilesign.activity.File;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ObjectFactory;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Friend.ChooseFriendActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.CryptFormatUtils;
import com.wk.mobilesign.utils.DownloadUtil;
import com.wk.mobilesign.utils.FileUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * 打开文件时进行分享
 */
public class ShareDialogActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Share-type codes carried through the download broadcast as shareType, so the receiver knows
     * which ciphertext path to continue: 1 opens the friend picker, 2 encrypts for the server
     * certificates or shares the file as is.
     */
    private static final int SHARE_APPOINT = 1;
    private static final int SHARE_DIRECT = 2;
    private LinearLayout linearLayout1;
    private LinearLayout linearLayout2;
    private LinearLayout llOut;
    private String filePath;//缓存到本地的路径
    private String hashOri;//服务器上保存的hash
    private String fileBankId;//文库id
    private String fileShowName;//文件名 无后缀
    private String filePathOri;//刚打开时本地缓存路径
    /**
     * A new random value for each instance, so the receiver ignores matching broadcasts that carry
     * another instance's token or none.
     */
    private final String broadcastToken = UUID.randomUUID().toString();//本页面广播标识

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so messages run on the main looper. Worker threads use it to hide the progress
     * dialog and open the share sheet. Codes: 1 reports an image seal use for the file id in obj;
     * 2 carries the JSON result of direct encryption; 3 carries the JSON result of copyFile; 4
     * only hides the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String imageFileId = (String) msg.obj;
                    SendRequest.updateImageSealCount(SPUtils.getString("passCode",""), imageFileId, new MOkCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("wkSuccess",result);
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            Log.e("wkFailure",e.toString());
                        }
                    });
                    break;

                case 2:
                    hideMyDialog();
                    // obj is the JSON string built by the worker in shareFileMiWenDirect:
                    // isSuccess with filePath and fileId, or isSuccess false with msg.
                    JSONObject jsonObject = JSON.parseObject((String) msg.obj);
                    boolean isSuccess = jsonObject.getBoolean("isSuccess");
                    if (isSuccess) {
                        String filePath = jsonObject.getString("filePath");
                        String fileId = jsonObject.getString("fileId");
                        ShowSystemShareDialog(filePath, fileId);
                    } else {
                        Toast.makeText(ShareDialogActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    hideMyDialog();
                    // isSuccess is not checked here. When the copy fails, copyFile puts the source
                    // path in filePath, so the share falls back to the uncopied file.
                    JSONObject jsonObject1 = JSON.parseObject((String) msg.obj);
                    ShowSystemShareDialog(jsonObject1.getString("filePath"), jsonObject1.getString("fileId"));
                    break;
                case 4:
                    hideMyDialog();
                    break;
            }
        }
    };

    @Override
    public void initView() {
        //接收下载、解密结果的广播接收者
        IntentFilter filter = new IntentFilter();
        // Both actions are sent only from this class and are handled by broadcastReceiver below.
        filter.addAction("com.ShareDialogActivity.fileDownload");
        filter.addAction("com.ShareDialogActivity.decrypt");
        // A sender must hold this package's BROADCAST permission for delivery. The receiver runs
        // on the main thread, which is why worker threads and download callbacks report through
        // these actions.
        registerReceiver(broadcastReceiver, filter, getPackageName() + ".permission.BROADCAST", null);

        // Without the extension extra every file field stays null; the plaintext button then shows
        // the "open the file first" toast.
        if (getIntent().hasExtra("extension")) {
            String stringExtra = getIntent().getStringExtra("extension");
            Log.e("wk", "extension==" + stringExtra);
            JSONObject json = JSON.parseObject(stringExtra);
            filePath = json.getString("filePath");
            hashOri = json.getString("hash");
            // The upload name is the realName from the JSON with ".pdf" appended.
            String realName = json.getString("realName") + ".pdf";
            fileBankId = getIntent().getStringExtra("fileBankId");
            fileShowName = json.getString("fileShowName");//无后缀的文件名
            filePathOri = json.getString("filePathOri");//缓存路径
            String md5 = WKUtils.getFileMD5(filePath);
            // A mismatch means the cached copy was edited since it was fetched. The upload result
            // is only logged, and hashOri keeps the old value, so the share buttons below still
            // see this file as changed.
            if (!hashOri.equals(md5)) {
                Log.e("wk", "hash不同");
                uploadFileBank(fileBankId, md5, filePath, realName);//同步上传
            }
        }
        linearLayout1 = (LinearLayout) findViewById(R.id.ll1);
        linearLayout2 = (LinearLayout) findViewById(R.id.ll2);
        llOut = (LinearLayout) findViewById(R.id.ll_out);
        // The screen starts on the main choice panel ll1; the ciphertext button swaps to panel
        // ll2, which holds the two ciphertext options.
        linearLayout1.setVisibility(View.VISIBLE);
        linearLayout2.setVisibility(View.GONE);
        TextView tv1 = (TextView) findViewById(R.id.tv_item_share_choose_mingwen);
        TextView tv2 = (TextView) findViewById(R.id.tv_share_notice);
        TextView tv3 = (TextView) findViewById(R.id.tv_item_share_choose_miwen);
        TextView tv4 = (TextView) findViewById(R.id.tv_item_share_choose_lianjie);
        tv2.setText(Html.fromHtml("<font><b><tt>说明：</tt></b><br /><b><tt>明文文件：</tt></b>分享明文文件可以使用其他第三方软件打开，方便打印；<br /><b><tt>密文文件：</tt></b>除移证签APP您选择的解密人，其他任何人任何软件都无法解密打开；<br /><b><tt>链接分享：</tt></b>如果接收分享人没有安装APP，会引导其安装APP或直接使用APP打开分享的文件，可以分享给没有注册APP的好友。</font>"));
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFileMingwen(filePath, fileShowName, fileBankId);
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout1.setVisibility(View.GONE);
                linearLayout2.setVisibility(View.VISIBLE);
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Link share passes only the library id and display name with type 1, and no file
                // path.
                startActivity(new Intent(ShareDialogActivity.this, ChooseFriendActivity.class).putExtra("fileBankId", fileBankId).putExtra("showName", fileShowName).putExtra("type", 1));
                finish();
            }
        });

        TextView tv1_1 = (TextView) findViewById(R.id.tv_item_share_choose_mingwen_appoint);
        TextView tv2_1 = (TextView) findViewById(R.id.tv_item_share_choose_miwen_direct);
        TextView tvInstruction1 = (TextView) findViewById(R.id.tv_appoint);
        TextView tvInstruction2 = (TextView) findViewById(R.id.tv_direct);
        tvInstruction1.setText(Html.fromHtml("<font><b><tt>说明：</tt></b>先选择可解密人，系统将使用指定人的密钥对文件进行加密，只有被选择的人可以解密，其他任何人无法解密。</font>"));
        tvInstruction2.setText(Html.fromHtml("<font><b><tt>说明：</tt></b>解密该文件时需要先向发件人申请解密密钥，发件人同意分发密钥后才能继续解密。</font>"));

        tv1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An edited file is uploaded and its new ciphertext downloaded, and the receiver
                // then opens the picker with the downloaded path. An unchanged file goes straight
                // to the picker with the original cached path and miWenShareType 1.
                if (IsFileHashChange(filePath)) {
                    String md5_1 = WKUtils.getFileMD5(filePath);
                    String fileBankLogId = SPUtils.getString("fileBankLogId", "");
                    shareMiWenUploadNewFile(md5_1, fileBankId, fileBankLogId, fileShowName, filePath, SHARE_APPOINT);
                } else {
                    startActivity(new Intent(ShareDialogActivity.this, ChooseFriendActivity.class).putExtra("fileBankId", fileBankId).putExtra("filePath", filePathOri).putExtra("type", 2).putExtra("showName", fileShowName).putExtra("miWenShareType", 1));
                    finish();
                }
            }
        });
        tv2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IsFileHashChange(filePath)) {
                    String md5_1 = WKUtils.getFileMD5(filePath);
                    String fileBankLogId = SPUtils.getString("fileBankLogId", "");
                    shareMiWenUploadNewFile(md5_1, fileBankId, fileBankLogId, fileShowName, filePath, SHARE_DIRECT);
                } else {
                    // isFormat tells whether the cached file is in the app's encrypted format.
                    // Only such files are encrypted for the server certificates; any other file is
                    // shared as is under its display name.
                    if (CryptFormatUtils.isFormat(new File(filePathOri))) {
                        shareFileMiWenDirect(filePathOri, fileShowName, fileBankId);
                    } else {
                        ShowSystemShareDialogWithName(filePathOri, fileBankId, fileShowName);
                    }
                }
            }
        });
        llOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//关闭此dialog
            }
        });
    }

    /**
     * Reads the file to compute its MD5 on every call and compares it with the hash from the
     * launch intent; true means the local copy differs.
     */
    private boolean IsFileHashChange(String filePath) {
        String md5_1 = WKUtils.getFileMD5(filePath);
        // md5_1 is the receiver of equals, so a null from getFileMD5 would throw here, while a
        // null hashOri simply counts as changed.
        return !md5_1.equals(hashOri);//比较本地md5与服务器上记录的md5是否相同
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_share_choose_dialog;
    }

    @Override
    public void initData() {
    }

    /**
     * Clicks are handled by the listeners set on each view in initView, so this interface method
     * does nothing.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * 明文分享
     */
    private void shareFileMingwen(String filePath, String fileRealName, String fileBankId) {
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(ShareDialogActivity.this, "请点击文件打开后再尝试分享", Toast.LENGTH_LONG).show();
        } else {
            File mingwenFile = new File(filePath);
            if (CryptFormatUtils.isFormat(mingwenFile)) {
                decryptFileToShareFile(mingwenFile, fileRealName, fileBankId);
            } else {
                copyFile(filePath, fileRealName, fileBankId);
            }
        }
    }

    /**
     * 明文分享
     */
    private void decryptFileToShareFile(File file, String fileName, String fileId) {
        // The user's encryption certificate serves as the decryption key. Without one, no dialog
        // is shown and no thread is started.
        Cert decryptAliasCert = CertUtil.getEncryptCert(this);
        if (decryptAliasCert == null) {
            Toast.makeText(this, "加密证书为null", Toast.LENGTH_LONG).show();
            return;
        }
        createMyDialog("正在解密文档,请稍候···");
        showMyDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // prepare gives this thread a Looper so calls that need one do not throw. Quitting
                // it at once makes the final loop() return immediately, so the thread can end.
                Looper.prepare();
                Looper.myLooper().quit();
                Message msg = new Message();
                msg.what = 4;
                try {
                    WKUtils.createShareFile();
                    // For the display name "contract" the output is <external
                    // storage>/yizhengqian_copy/mingwen/contract.pdf, the same folder copyFile
                    // writes to.
                    String outputDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                            File.separator + "yizhengqian_copy" + File.separator + "mingwen" + File.separator + fileName + ".pdf";
                    CryptFormatUtils.genFile(decryptAliasCert, file, outputDir);
                    // Message 4 only hides the dialog. The share sheet is then opened straight
                    // from this worker thread, and that call finishes the activity.
                    handler.sendMessage(msg);
                    ShowSystemShareDialog(outputDir, fileId);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    handler.sendMessage(msg);
                    // Failure is broadcast so the error toast is shown by the receiver on the main
                    // thread.
                    Intent intent = new Intent();
                    intent.setAction("com.ShareDialogActivity.decrypt");
                    intent.setPackage(getPackageName());
                    intent.putExtra("token", broadcastToken);
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("msg", e.toString());
                    intent.putExtra("fileId", fileId);
                    sendBroadcast(intent);
                }
                // Returns at once because the looper was already told to quit.
                Looper.loop();
            }
        }).start();
    }

    /**
     * Hands the path to WKUtils for the share sheet, records the file id on the application
     * object, then closes this dialog.
     */
    private void ShowSystemShareDialog(String filePath, String fileId) {
        WKUtils.shareFile2WX(this, filePath, fileId);
        ((MyApplication) getApplication()).setShareFileIds(fileId);
        finish();
    }

    private void ShowSystemShareDialogWithName(String filePathOri, String fileId, String fileShowName) {
        // Copies the file under its display name first, so the shared file carries that name
        // instead of the cache file name. The path returned by the copy is what gets shared.
        String s1 = FileUtils.copyFile(filePathOri, fileShowName);
        WKUtils.shareFile2WXWithName(ShareDialogActivity.this, s1, fileShowName);
        ((MyApplication) getApplication()).setShareFileIds(fileId);
        finish();
    }

    /**
     * 密文直接分享
     */
    private void shareFileMiWenDirect(String filePath, String fileRealName, String fileId) {
        // The dialog stays up until the worker posts message 2 or one of the error branches below
        // hides it.
        createMyDialog("正在加密文档,请稍候···");
        showMyDialog();
        //先查到好友的证书
        String passCode = SPUtils.getString("passCode", "");
        // Called with an empty second argument and type 2. From the reply, only status, msg and
        // data.serverCert are used.
        SendRequest.shareFileToFriend(passCode, "", 2, fileId, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // An HTML page or an empty body instead of JSON is treated as a backend failure
                // and stops the share.
                if (result.contains("html>") || TextUtils.isEmpty(result)) {
                    hideMyDialog();
                    Toast.makeText(ShareDialogActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String serverCert = data.getString("serverCert");
                    List<String> serverList = new ArrayList<>();
                    // "certA,certB" becomes two entries; a value with no comma becomes a single
                    // entry.
                    if (serverCert.contains(",")) {
                        String[] split = serverCert.split(",");
                        for (int i = 0; i < split.length; i++) {
                            serverList.add(split[i]);
                        }
                    } else {
                        serverList.add(serverCert);
                    }
                    List<Cert> certs = new ArrayList<Cert>();
                    //解析证书
                    for (int i = 0; i < serverList.size(); i++) {
                        try {
                            // A certificate that fails to parse is skipped, which leaves certs
                            // shorter than serverList.
                            Cert cert = ObjectFactory.getInstance(ShareDialogActivity.this).createCert();
                            cert.parse(serverList.get(i));
                            certs.add(cert);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Encryption goes ahead only if every listed certificate parsed. For example,
                    // three listed and two parsed gives 3 != 2 and shows the parse-error toast.
                    if (serverList.size() == certs.size()) {
                        Cert encryptCert = CertUtil.getEncryptCert(ShareDialogActivity.this);
                        File file = new File(filePath);
                        WKUtils.createShareFile();
                        // For the display name "contract" the encrypted copy goes to <external
                        // storage>/yizhengqian_copy/direct/contract.pdf.
                        String outputDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                File.separator + "yizhengqian_copy" + File.separator + "direct" + File.separator + fileRealName + ".pdf";
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                Looper.myLooper().quit();
                                JSONObject jsonObject = new JSONObject();
                                Message msg = new Message();
                                msg.what = 2;
                                try {
                                    // Encrypts with the user's own certificate together with the
                                    // parsed list, then posts message 2 so the handler opens the
                                    // share sheet on the main thread.
                                    CryptFormatUtils.genFile2(encryptCert, file, outputDir, certs, true);
                                    jsonObject.put("isSuccess", true);
                                    jsonObject.put("filePath", outputDir);
                                    jsonObject.put("fileId", fileId);
                                    msg.obj = jsonObject.toString();
                                    handler.sendMessage(msg);
                                } catch (Exception e) {
                                    Log.e("wkException", e.toString());
                                    jsonObject.put("isSuccess", false);
                                    jsonObject.put("msg", e.toString());
                                    msg.obj = jsonObject.toString();
                                    handler.sendMessage(msg);
                                }
                                Looper.loop();
                            }
                        }).start();

                    } else {
                        hideMyDialog();
                        Toast.makeText(ShareDialogActivity.this, "证书解析异常", Toast.LENGTH_LONG).show();
                    }
                } else {
                    hideMyDialog();
                    Toast.makeText(ShareDialogActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                hideMyDialog();
                Toast.makeText(ShareDialogActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Background sync of a file edited before opening. It sends the stored passCode and
     * fileBankLogId with type "1", and the result is only logged.
     */
    private void uploadFileBank(String fileBankId, String md5, String filePath, String realName) {
        SendRequest.uploadFileBank(SPUtils.getString("passCode",""), md5, filePath, fileBankId, SPUtils.getString("fileBankLogId",""), realName, "1", new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
            }
        });
    }

    /**
     * Copies the plain file on a worker thread into the mingwen share folder as <display
     * name>.pdf, using a 1 MB buffer. It then posts message 3 with a JSON result, and the finally
     * block closes both streams whether or not the copy succeeded.
     */
    public void copyFile(final String oldPath, final String fileShowName, final String fileId) {
        createMyDialog("请稍候···");
        showMyDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Looper.myLooper().quit();
                int byteRead;
                JSONObject jsonObject = new JSONObject();
                Message msg = new Message();
                msg.what = 3;
                FileInputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    WKUtils.createShareFile();
                    String copyPath = Environment.getExternalStorageDirectory().getPath() +
                            File.separator + "yizhengqian_copy" + File.separator + "mingwen" + File.separator + fileShowName + ".pdf";
                    File oldFile = new File(oldPath);
                    inputStream = new FileInputStream(oldFile);
                    // FileOutputStream truncates any earlier file with the same name, so repeated
                    // shares overwrite the previous copy.
                    fileOutputStream = new FileOutputStream(new File(copyPath));
                    byte[] buffer = new byte[1024 * 1024];
                    // read returns -1 at end of file, and each pass writes only the byteRead bytes
                    // actually read.
                    while ((byteRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteRead);
                    }
                    jsonObject.put("isSuccess", true);
                    jsonObject.put("filePath", copyPath);
                    jsonObject.put("fileId", fileId);
                    msg.obj = jsonObject.toString();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    jsonObject.put("isSuccess", false);
                    jsonObject.put("filePath", oldPath);
                    jsonObject.put("fileId", fileId);
                    msg.obj = jsonObject.toString();
                    handler.sendMessage(msg);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * 文件修改之后与原有摘要不同，先上传新文件到服务器然后再与好友分享
     * fileMD5         修改之后文件摘要
     * fileBankLogId   用户日志ID
     * fileShowName    文件显示名称
     * filePath        修改后文件路径
     */
    private void shareMiWenUploadNewFile(String fileMD5, String fileBankId, String fileBankLogId, String fileShowName, String filePath, int shareMiWenType) {
        // The upload comes first so the server holds the edited content. The download of the
        // server's ciphertext starts only after a reply that is not an HTML page.
        createMyDialog("正在加密文档,请稍候···");
        showMyDialog();
        String passCode = SPUtils.getString("passCode", "");
        SendRequest.uploadFileBank(passCode, fileMD5, filePath, fileBankId, fileBankLogId, fileShowName + ".pdf", "1", new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wk--分享", "上传最新的明文文件成功!");
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    hideMyDialog();
                    Toast.makeText(ShareDialogActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Cert encryptCert = CertUtil.getEncryptCert(ShareDialogActivity.this);
                    // If no encryption certificate is found, this call throws on null and the
                    // catch below shows the certificate error toast.
                    String certB64 = encryptCert.getCertB64();
                    // The download form holds passCode, the library id as id, and the user's own
                    // certificate in Base64 as cryptCert.
                    FormBody body = new FormBody.Builder()
                            .add("passCode", passCode)
                            .add("id", fileBankId)
                            .add("cryptCert", certB64)
                            .build();
                    //下载服务器上的最新密文文件再进行分享
                    shareMiWenDownloadNewFile(MyUrl.DOWNLOADFILE, body, fileShowName, shareMiWenType, fileBankId);
                } catch (Exception e) {
                    hideMyDialog();
                    Toast.makeText(ShareDialogActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Toast.makeText(ShareDialogActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Downloads to <external storage>/yizhengqian_copy/share/<name>.pdf. The success callback
     * gives no path, so the saved path is rebuilt from the same folder and name.
     */
    private void shareMiWenDownloadNewFile(String url, RequestBody requestBody, String fileName, int shareMiWenType, String fileId) {
        //创建缓存文件夹
        WKUtils.createShareFile();
        final String downloadFileDir = "yizhengqian_copy" + File.separator + "share";
        final String newFileName = fileName + ".pdf";
        DownloadUtil.get().downloadPostWithRename(url, requestBody, downloadFileDir, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Log.e("wk--分享", "下载成功最新的密文成功!");
                String savedPath = Environment.getExternalStorageDirectory().getPath() +
                        File.separator + downloadFileDir + File.separator + newFileName;
                Log.e("wk--分享", "保存地址--" + savedPath);

                // Hides the dialog through the handler, then broadcasts the saved path, display
                // name, share type and file id so the next step runs on the main thread in the
                // receiver.
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
                Intent intent = new Intent();
                intent.setAction("com.ShareDialogActivity.fileDownload");
                intent.setPackage(getPackageName());
                intent.putExtra("token", broadcastToken);
                intent.putExtra("isSuccess", true);
                intent.putExtra("filePath",savedPath);
                intent.putExtra("fileShowName", fileName);
                intent.putExtra("shareType", shareMiWenType);
                intent.putExtra("fileId", fileId);
                sendBroadcast(intent);
            }

            @Override
            public void onDownloading(int progress) {
                Log.e("hg","" + progress);
            }

            @Override
            public void onDownloadFailed() {
                // On failure only the dialog is hidden; no message is shown and the activity stays
                // open.
                hideMyDialog();
                Log.e("hg","11111");
            }
        },newFileName);

    }

    /**
     * Finishes the work begun on worker threads and download callbacks, after filtering out
     * broadcasts that are not for this instance.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the string resource fileModuleType is "0", every broadcast is ignored,
            // including the decryption error toast.
            if (getResources().getString(R.string.fileModuleType).equals("0")){
                return;
            }
            // The token check drops broadcasts that did not come from this instance.
            if (!broadcastToken.equals(intent.getStringExtra("token"))) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "com.ShareDialogActivity.fileDownload":
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    if (isSuccess) {
                        int shareType = intent.getIntExtra("shareType", 0);
                        if (shareType == SHARE_APPOINT) {//移证签好友列表
                            // Appointed share. The picker gets the freshly downloaded ciphertext
                            // path instead of filePathOri, and unlike the unchanged-file branch no
                            // miWenShareType extra is set.
                            startActivity(new Intent(ShareDialogActivity.this, ChooseFriendActivity.class).putExtra("fileBankId", fileBankId).putExtra("filePath", intent.getStringExtra("filePath")).putExtra("type", 2).putExtra("showName", fileShowName));
                            finish();
                        }
                        else if (shareType == SHARE_DIRECT){
                            String filePath = intent.getStringExtra("filePath");
                            // Makes the same choice as the direct button does for an unchanged
                            // file, applied here to the downloaded copy.
                            if (CryptFormatUtils.isFormat(new File(filePath))) {
                                shareFileMiWenDirect(intent.getStringExtra("filePath"), intent.getStringExtra("fileShowName"), fileBankId);
                            } else {
                                ShowSystemShareDialogWithName(filePath,fileBankId,fileShowName);
                            }
                        }
                    }
                    break;
                case "com.ShareDialogActivity.decrypt":
                    boolean isSuccess1 = intent.getBooleanExtra("isSuccess", false);
                    // Successful decryption sends no broadcast, so this action only ever carries a
                    // failure; its msg is the exception text.
                    if (!isSuccess1) {
                        Toast.makeText(ShareDialogActivity.this,intent.getStringExtra("msg"),Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver set up in initView and drops handler messages already queued,
        // so late results do not act on the finished activity.
        unregisterReceiver(broadcastReceiver);
        handler.removeCallbacksAndMessages(null);
    }
}
