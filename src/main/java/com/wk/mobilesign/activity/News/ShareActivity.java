/*
 * Takes a file that another app shares (ACTION_SEND) or opens (ACTION_VIEW) with this app,
 * resolves it to a local path and passes it into the app's signing flow. Once all permissions in
 * PERMISSION_ARRAY are held, receiveIntent sets srcFilePath. A PDF goes straight to addLog; a .doc
 * or .docx is uploaded for conversion, the PDF is downloaded, and the Handler repoints srcFilePath
 * at the download before calling addLog. addLog always ends in next(). next() may record the file
 * in a per-user JSON list, then opens MainActivity or SplashActivity, or broadcasts and waits for
 * a ClosePdf action to finish.
 */
package com.wk.mobilesign.activity.News;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.activity.SplashActivity;
import com.wk.mobilesign.application.ActivityUtils;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.bean.DocToPdfBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.DownloadUtil;
import com.wk.mobilesign.utils.LocalBroadcastUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.LocalFileInfoBean;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions callbacks so the request made in initData reports back through
 * onPermissionsGranted and onPermissionsDenied.
 */
public class ShareActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Identifies the start-up permission request; the callbacks below never inspect the request
     * code.
     */
    private static final int PERMISSION_CODE_START = 102;
    /**
     * All five must be granted before the intent is read; hasPermission checks the whole array at
     * once.
     */
    private static final String[] PERMISSION_ARRAY = {
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.CAMERA,
                                                    Manifest.permission.READ_PHONE_STATE,
                                                    Manifest.permission.READ_CONTACTS};
    /**
     * Parsed form of the per-user file list stored under "fileJsonArray" plus the user id; built
     * in filesList.
     */
    private JSONArray jsonArray;
    private String fileJsonArrayString = "";
    /**
     * Beans parsed from jsonArray, used only to look for an entry whose filePath equals
     * srcFilePath.
     */
    private List<LocalFileInfoBean> list = new ArrayList<>();
    /**
     * Set to true by filesList when srcFilePath is already listed, in which case no new entry is
     * written.
     */
    private boolean isSameFile = false;

    /**
     * Resolved path of the incoming URI, replaced by the downloaded PDF's path after a .doc/.docx
     * conversion; passed on as the "srcFilePath" extra.
     */
    private String srcFilePath = "";

    @Override
    public void initView() {

        // Both filters share one receiver, which tells the two actions apart and is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter("com.MyFileActivity.ClosePdf");
        LocalBroadcastUtils.getInstance(this).registerReceiver(receiver, filter);

        IntentFilter filter1 = new IntentFilter("com.MyReceiveFileActivity.ClosePdf");
        LocalBroadcastUtils.getInstance(this).registerReceiver(receiver, filter1);

        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        // If permissions are missing, the intent is processed once they are granted.
        if (hasPermission()) {
            receiveIntent(getIntent());
        } else {
            // The result comes back through onRequestPermissionsResult, which forwards it to
            // EasyPermissions.
            EasyPermissions.requestPermissions(this, "需要相关权限", PERMISSION_CODE_START, PERMISSION_ARRAY);
        }
    }

    private boolean hasPermission() {
        return EasyPermissions.hasPermissions(this, PERMISSION_ARRAY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what routes the system result into onPermissionsGranted
        // and onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // EasyPermissions reports granted even when only part of the array was allowed, so the
        // full set is rechecked. If anything is still missing, nothing happens here and
        // onPermissionsDenied handles it.
        if (hasPermission()) receiveIntent(getIntent());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // A permanently denied permission cannot be requested again in-app, so the user is sent to
        // the settings dialog and the activity is not finished.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)){
            new AppSettingsDialog.Builder(this)
                    .setRationale("权限被禁止 需手动设置")
                    .build()
                    .show();
        }else {
            SyncUtils.showShortToast(this,"申请权限被拒绝");
            finish();
        }
    }

    /**
     * Resolves the intent's file to srcFilePath and picks the next step by extension. Every
     * failure path shows a toast and finishes the activity.
     */
    private void receiveIntent(Intent intent) {


        String action = intent.getAction();
        String type = intent.getType();
        Uri uri = null;
        // 通过分享执行的程序
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // 获取intent中的流文件数据
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // 通过其他软件执行的程序
        } else if (Intent.ACTION_VIEW.equals(action) && type != null) {
            // 获取分享过来的文件
            uri = intent.getData();

            // 判断文件路径是否能获取
            try {
                // Used only as a probe: the returned path is discarded. An exception means the URI
                // cannot be resolved directly, so it is handed to SyncUtils.saveSharedStream and
                // replaced by the URI that returns.
                WKUtils.getPathFromUri(getApplicationContext(), uri);
            } catch (Exception e) {

                try {
                    uri = SyncUtils.saveSharedStream(getApplicationContext(), uri);
                } catch (Exception ee) {
                    Toast.makeText(getApplicationContext(), "文件路径获取失败", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // 如果uri转真实路径失败，强制返回
                if (uri == null) {
                    Toast.makeText(getApplicationContext(), "文件路径获取失败", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
        }

        // uri stays null for an action other than SEND or VIEW, for a missing type, or for a SEND
        // without EXTRA_STREAM; all of these reach the final else branch.
        if (uri != null) {
            try {
                srcFilePath = WKUtils.getPathFromUri(this, uri);
                Log.e("wk", "srcFilePath==" + srcFilePath);
                if (TextUtils.isEmpty(srcFilePath)) {
                    Log.e("wk", "文件路径获取失败");
                    Toast.makeText(this, "文件路径获取失败", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // The name is matched case-insensitively against ".pdf", ".doc" and ".docx".
                    String fileName = srcFilePath.substring(srcFilePath.lastIndexOf("/") + 1);
                    String lowerName = fileName.toLowerCase(Locale.ROOT);

                    File file = new File(srcFilePath);
                    if (file.exists()) {
                        if (lowerName.endsWith(".pdf")) {
                            addLog(fileName);
                        } else if (lowerName.endsWith(".doc") || lowerName.endsWith(".docx")) {
                            // Example: "report.docx" becomes the target name "report.pdf". Files
                            // that are neither .pdf nor .doc/.docx show a message and close
                            // the activity.
                            convertFile(fileName.substring(0, fileName.lastIndexOf(".")) + ".pdf", srcFilePath);
                        } else {
                            Toast.makeText(this, "不支持的文件类型", Toast.LENGTH_LONG).show();
                            finish();
                        }

                    } else {
                        Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
                        finish();
                    }

                }


            } catch (Exception e) {
                // Any exception from path resolution or the file checks lands here, so the user
                // sees one generic open-failure message.
                Log.e("wkException", e.toString());
                Toast.makeText(this, "打开文件失败", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            Toast.makeText(this, "接收文件Uri为null", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps a late download result from calling addLog after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            LocalBroadcastUtils.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Reports the received file name to the server, then calls next() on success or failure alike,
     * so logging never blocks the hand-off. A PDF is logged under its own name, and a converted
     * file under the new .pdf name.
     */
    private void addLog(String fileName) {
        showMyDialog();
        String passCode = SPUtils.getString("passCode", "");
        SendRequest.addLog(passCode,"接收文件",fileName,"1","","", new MOkCallBack() {
            @Override
            public void onSuccess(String msg) {
                hideMyDialog();
                next();
            }
            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                next();
            }
        });
    }


    /**
     * Loads the per-user list from SPUtils, parses each element into a LocalFileInfoBean, and
     * appends an entry for srcFilePath only if no bean has the same filePath. Example: with userId
     * "7" the key is "fileJsonArray7".
     */
    public void filesList() {
        try {
            String loginUserId = SPUtils.getString("userId", "");
            fileJsonArrayString  = SPUtils.getString("fileJsonArray"+loginUserId, "");
            // new JSONArray("") would throw, so an unset or empty value starts a fresh array
            // instead.
            if (TextUtils.isEmpty(fileJsonArrayString)) {
                jsonArray = new JSONArray();

            } else {
                jsonArray = new JSONArray(fileJsonArrayString);

            }
            for (int i = 0; i < jsonArray.length(); i++) {
                String fileJsonStr = jsonArray.get(i).toString();
                LocalFileInfoBean fileInfoBean = JSON.parseObject(fileJsonStr,LocalFileInfoBean.class);
                list.add(fileInfoBean);
            }
            for (int i = 0; i < list.size(); i++) {
                // Exact string comparison: the same file reached through a different path string
                // counts as new.
                if (list.get(i).getFilePath().equals(srcFilePath)){
                    Log.e("wk", "文件列表中已存在该文件");
                    isSameFile =true;
                }
            }
            if (!isSameFile){
                Log.e("wk", "文件列表中不存在该文件");
                String fileSize = WKUtils.getFileSize(new File(srcFilePath));
                JSONObject fileJsonObject = new JSONObject();
                // isSign is stored as the string "false", receiveTime as epoch milliseconds, and
                // fileSize as the text WKUtils.getFileSize returns.
                fileJsonObject.put("isSign", "false");
                fileJsonObject.put("filePath", srcFilePath);
                fileJsonObject.put("receiveTime", System.currentTimeMillis());
                fileJsonObject.put("fileSize",fileSize);
                jsonArray.put(fileJsonObject);
               // The whole array, old entries plus the new one, is written back under the same
               // per-user key.
               SPUtils.setString("fileJsonArray"+loginUserId, jsonArray.toString());
            }


        } catch (Exception e) {
            // Parse or storage errors are only logged; next() continues regardless.
            Log.e("wkException", e.toString());
        }
    }

    /**
     * Chooses where the file goes after logging. A "fileType" of "0", also the default when unset,
     * first adds the file to the local list. If logged in and either ActivityUtils clear call
     * returns 1, a broadcast is sent and receiver completes the hand-off later. Otherwise, four
     * keys are reset and MainActivity (logged in) or SplashActivity is started.
     */
    private void next(){
        String fileType = com.wk.mobilesignaar.utils.SPUtils.getString("fileType", "0");
        if (fileType.equals("0")){
            filesList();
        }
        if (((MyApplication) getApplication()).isLogin()) {
            if (ActivityUtils.getInstance().ClearMyFileActivity(ShareActivity.this)==1){
                // The dialog stays up and the activity stays open until receiver gets a ClosePdf
                // action.
                showMyDialog();
                Intent intentLogOut = new Intent();
                intentLogOut.setAction("com.yizhengqian.qianzhang.doc");
                intentLogOut.putExtra("DocResult", "finished");
                intentLogOut.putExtra("isShare", true);
                // Sent with sendBroadcast rather than LocalBroadcastUtils, carrying DocResult
                // "finished" and isShare true.
                sendBroadcast(intentLogOut);
            }else if (ActivityUtils.getInstance().ClearMyReceiveFileActivity(ShareActivity.this)==1){
                showMyDialog();
                Intent intentLogOut = new Intent();
                intentLogOut.setAction("com.yizhengqian.qianzhang.doc");
                intentLogOut.putExtra("DocResult", "finished");
                intentLogOut.putExtra("isShare", true);
                sendBroadcast(intentLogOut);
            }else {
                // These same four keys are reset on every path that hands srcFilePath to another
                // screen, including both receiver branches.
                SPUtils.setString("fileId", "");
                SPUtils.setString("fileShowName", "");
                SPUtils.setString("temporaryFilePath","");
                SPUtils.setString("fileBankLogId","");
                startActivity(new Intent(ShareActivity.this, MainActivity.class).putExtra("ShareActivity",1).putExtra("srcFilePath",srcFilePath));
                finish();
            }
        } else {
            SPUtils.setString("fileId", "");
            SPUtils.setString("fileShowName", "");
            SPUtils.setString("temporaryFilePath","");
            SPUtils.setString("fileBankLogId","");
            // Without a login, only srcFilePath is passed on; the ShareActivity extra is not
            // added.
            startActivity(new Intent(ShareActivity.this, SplashActivity.class).putExtra("srcFilePath",srcFilePath));
            finish();
        }
    }

    /**
     * Brings download results back through the message queue: what 0 carries the PDF name in obj,
     * and what 1 means failure. The no-argument constructor binds it to the looper of the thread
     * that creates the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                hideMyDialog();
                String pdfName = (String) msg.obj;
                // The path is rebuilt from the external storage root, the same folder name
                // downloadFile passes to download1, and the PDF name. For example, "report.pdf"
                // ends up as root/folder/report.pdf.
                String root = Environment.getExternalStorageDirectory().getPath();
                String folderName = root + "/yizhengqian/";
                srcFilePath = folderName + pdfName;
                addLog(pdfName);

            } else if (msg.what == 1) {
                hideMyDialog();
                Toast.makeText(ShareActivity.this, "pdf文件下载失败", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

    /**
     * Uploads the single source file. A reply with code 1 carries a path in its message, which is
     * appended to the "d2pUrl" setting to form the download URL. Any other code, or a network
     * failure, shows a toast and finishes.
     */
    private void convertFile(String pdfName, String strPath) {
        showMyDialog();
        List<File> files = new ArrayList<>();
        files.add(new File(strPath));
        SendRequest.uploadFiles(getApplicationContext(), files, new MOkCallBack() {
            @Override
            public void onSuccess(String msg) {
                hideMyDialog();
                Log.e("wk", "response==" + msg);
                DocToPdfBean bean = JSON.parseObject(msg, DocToPdfBean.class);
                if (bean.getCode() == 1) {
                    String d2pUrl = Setting.getSetting(getApplicationContext(), "d2pUrl");
                    String fileUrl1 = d2pUrl + bean.getMessage();
                    downloadFile(pdfName, fileUrl1);
                } else {
                    Toast.makeText(ShareActivity.this, "pdf转换失败!", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(ShareActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Listener results are not handled directly: success posts what 0 with pdfName, and failure
     * posts what 1, both through handler. Progress updates are ignored.
     */
    private void downloadFile(String pdfName, String fileUrl1) {
        showMyDialog();
        DownloadUtil.get().download1(fileUrl1, "yizhengqian", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Message message = new Message();
                message.what = 0;
                message.obj = pdfName;
                handler.sendMessage(message);
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed() {
                handler.sendEmptyMessage(1);
            }
        }, pdfName);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_share;
    }

    /**
     * Completes the hand-off that next() deferred. For either close action it calls the matching
     * no-argument clear method, resets the four file keys, hides the dialog, opens MainActivity
     * with ShareActivity=1 and srcFilePath, and finishes. Other actions are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "com.MyFileActivity.ClosePdf")) {
                    ActivityUtils.getInstance().ClearMyFileActivity();
                    SPUtils.setString("fileId", "");
                    SPUtils.setString("fileShowName", "");
                    SPUtils.setString("temporaryFilePath","");
                    SPUtils.setString("fileBankLogId","");
                    hideMyDialog();
                    startActivity(new Intent(ShareActivity.this, MainActivity.class).putExtra("ShareActivity",1).putExtra("srcFilePath",srcFilePath));
                    finish();
                } else if (TextUtils.equals(action, "com.MyReceiveFileActivity.ClosePdf")) {
                    ActivityUtils.getInstance().ClearMyReceiveFileActivity();
                    SPUtils.setString("fileId", "");
                    SPUtils.setString("fileShowName", "");
                    SPUtils.setString("temporaryFilePath","");
                    SPUtils.setString("fileBankLogId","");
                    hideMyDialog();
                    startActivity(new Intent(ShareActivity.this, MainActivity.class).putExtra("ShareActivity",1).putExtra("srcFilePath",srcFilePath));
                    finish();
                }
            }
        }
    };

}
