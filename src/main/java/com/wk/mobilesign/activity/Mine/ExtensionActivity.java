/*
 * Shows a QR code image fetched from the server for the stored pass code, and lets the user save
 * that image to the camera folder or share it. initData registers a receiver for a download-result
 * broadcast, reads the pass code, shows a wait dialog and requests the image URL, which getQRCode
 * loads into the view. Save and share both set saveDir and then download the image. The download
 * listener broadcasts success or failure, and the receiver reads saveDir to decide between a toast
 * with a media scan and a share chooser.
 */
package com.wk.mobilesign.activity.Mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.DownloadUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;

import java.io.File;

public class ExtensionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private ImageView ivQRCode;
    private TextView tvSaveLocal;
    private TextView tvShare;

    /**
     * Read from SPUtils in initData with an empty default, and sent as the only argument of the QR
     * code request.
     */
    private String passCode = "";
    /**
     * Stays empty until a successful response arrives, and downloadFile returns early while it is
     * empty.
     */
    private String QRCodeUrl = "";

    /**
     * Path relative to the external storage root. onClick sets it before each download, and the
     * receiver reads it later to build the file path and to pick save or share.
     */
    private String saveDir = "";
    /**
     * The same name is used for both targets and is combined with saveDir again in the receiver.
     */
    private String fileName = "移证签推广二维码.jpg";

    @Override
    public int intiLayout() {
        return R.layout.activity_extension;
    }

    @Override
    public void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_extension_back);
        ivQRCode = (ImageView) findViewById(R.id.iv_extension_qr_code);
        tvSaveLocal = (TextView) findViewById(R.id.tv_extension_save_local);
        tvShare = (TextView) findViewById(R.id.tv_extension_share);

        ivBack.setOnClickListener(this);
        tvSaveLocal.setOnClickListener(this);
        tvShare.setOnClickListener(this);
    }

    @Override
    public void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ExtensionActivity.fileDownload");
        // Download results reach the activity only through this broadcast, so it must be
        // registered before any download starts. The permission argument limits senders to holders
        // of the package-named permission.
        registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".permission.BROADCAST", null);

        passCode = SPUtils.getString("passCode", "");
        createMyDialog("请稍候···");
        getQRCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_extension_back:
                finish();
                break;
            case R.id.tv_extension_save_local:
                // Leads with a separator, so the path becomes <external
                // root>//DCIM/Camera/<fileName> after the receiver adds its own separator.
                saveDir = File.separator + "DCIM" + File.separator + "Camera";
                downloadFile(saveDir);
                break;
            case R.id.tv_extension_share:
                // The receiver treats any saveDir containing this text as share mode.
                saveDir = "yizhengqian";
                downloadFile(saveDir);
                break;
        }
    }

    private void getQRCode() {
        SendRequest.getQRCode(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String res) {
                Log.e("wkSuccess", res);
                // A body containing "html>" is taken as an error page rather than JSON.
                if (res.contains("html>") || TextUtils.isEmpty(res)) {
                    Toast.makeText(ExtensionActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject object = JSON.parseObject(res);
                // Status 0 means success; any other value shows the server's msg text.
                if (object.getIntValue("status") == 0) {
                    object = object.getJSONObject("returnJson");
                    QRCodeUrl = object.getString("combinedUrl");
                    QRCodeUrl = QRCodeUrl.replaceAll("\\\\", "/");
                    Glide.with(ExtensionActivity.this).load(QRCodeUrl).into(ivQRCode);
                } else {
                    Toast.makeText(ExtensionActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Log.e("wkFailure", t.toString());
                Toast.makeText(ExtensionActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void downloadFile(String dir) {
        // Returns silently, without showing the dialog, if the image URL has not arrived yet.
        if (TextUtils.isEmpty(QRCodeUrl) || QRCodeUrl == null) {
            return;
        }

        // The receiver hides this dialog when the result broadcast arrives.
        showMyDialog();
        DownloadUtil.get().download1(QRCodeUrl, dir, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Log.e("wk", "下载成功");
                // The result travels as a broadcast with a boolean "msg" extra instead of touching
                // views directly, and the receiver handles it.
                Intent intent = new Intent();
                intent.setAction("com.ExtensionActivity.fileDownload");
                intent.putExtra("msg", true);
                sendBroadcast(intent);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                Log.e("wk", "下载失败");

                Intent intent = new Intent();
                intent.setAction("com.ExtensionActivity.fileDownload");
                intent.putExtra("msg", false);
                sendBroadcast(intent);
            }
        }, fileName);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.ExtensionActivity.fileDownload":
                    hideMyDialog();
                    // A missing extra defaults to false and counts as a failed download.
                    if (intent.getBooleanExtra("msg", false)) {
                        if (saveDir.contains("yizhengqian")) {
                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + saveDir + File.separator + fileName);
                            if (file.exists()) {
                                Uri fileUri;
                                // Below Android N a plain file URI is used. From N on, a
                                // FileProvider content URI is built, and its authority must match
                                // a provider the app declares.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    fileUri = Uri.fromFile(file);
                                } else {
                                    fileUri = FileProvider.getUriForFile(ExtensionActivity.this, getApplicationInfo().processName + ".provider.mobilesign3", file);
                                }
                                if (fileUri == null) {
                                    Toast.makeText(ExtensionActivity.this, "文件不存在", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Intent intentShare = new Intent(Intent.ACTION_SEND);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // The grant lets the chosen app read the content URI.
                                    intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                intentShare.setType("image/*");
                                intentShare.putExtra(Intent.EXTRA_STREAM, fileUri);
                                startActivity(Intent.createChooser(intentShare, ""));
                            } else {
                                Toast.makeText(ExtensionActivity.this, "文件不存在", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ExtensionActivity.this, "图片已保存至相册", Toast.LENGTH_LONG).show();
                            // The path is rebuilt from the root, saveDir and fileName, the same
                            // pieces used for the share case.
                            WKUtils.scanFile(ExtensionActivity.this, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + saveDir + File.separator + fileName);
                        }
                    } else {
                        Toast.makeText(ExtensionActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver);
    }
}
