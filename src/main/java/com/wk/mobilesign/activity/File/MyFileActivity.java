/*
 * Lists the user's bank of cloud documents and lets the user open, sign, rename, delete, send and
 * share them, driving most steps through broadcasts it sends to its own receiver. Opening a row
 * walks a chain of actions: download into the app folder on external storage, the fileDownload
 * action (encryption and permission checks), decryption on a worker thread, the openPDF action,
 * and finally signPdf, which starts the PDF viewer. The viewer's finish and sign broadcasts then
 * lead to an upload and to signature logging. Worker threads report back through the handler field
 * or through broadcasts, and both arrive on the main thread. State shared between the steps lives
 * in the SPUtils keys fileId, fileShowName, temporaryFilePath and fileBankLogId, which the entry
 * points and onDestroy reset.
 */
package com.wk.mobilesign.activity.File;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ObjectFactory;
import com.tellafen.identity.asynctask.IDoInBackground;
import com.tellafen.identity.asynctask.IIsViewActive;
import com.tellafen.identity.asynctask.IPostExecute;
import com.tellafen.identity.asynctask.IPreExecute;
import com.tellafen.identity.asynctask.IPublishProgress;
import com.tellafen.identity.asynctask.MyAsyncTask;
import com.pelverix.pdf.reader.ui.PDFViewActivity;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Friend.ChooseFriendActivity;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.adapter.File.MyFileAdapterNew;
import com.wk.mobilesign.application.ActivityUtils;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.bean.FileListBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.CryptFormatUtils;
import com.wk.mobilesign.utils.DownloadUtil;
import com.wk.mobilesign.utils.FileUtils;
import com.wk.mobilesign.utils.LocalBroadcastUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesign.utils.view.CustomDialog;
import com.wk.mobilesignaar.utils.check.SyncUtils;
import com.wk.mobilesignaar.utils.check.http.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * View clicks for the back arrow, the select-all label and the four operation buttons all arrive
 * at onClick. A long press switches the list into a multi-select mode that gates the bottom
 * operation bar.
 */
public class MyFileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows shown in the list, rebuilt by showFileList from the server reply; only entries whose
     * show name is non-null land here. Item clicks index into it with the adapter position, so it
     * has to stay in step with the adapter built over it.
     */
    private List<FileListBean.DataBean.ContentBean> list;
    /**
     * Scratch list that search fills with pdf paths under the app folder; search only appends, so
     * every caller clears it first.
     */
    private List<String> filesPathList;
    /**
     * Read from SPUtils once in initData; several methods read passCode from SPUtils at call time
     * instead of using this field.
     */
    private String passCode = "";
    private ListView listView;
    private SwipeRefreshLayout srlFile;
    private TextView tvNoData;//暂无数据
    /**
     * True while in multi-select mode. It only becomes true through a long press on a rendered
     * row, so myFileAdapter already exists whenever the mode code uses it.
     */
    private boolean isLongClick = false;//是否长按了
    private TextView tvSelectAll;//全选
    private LinearLayout llFileOperate;//文档操作部分
    private LinearLayout llFileDelete;
    private LinearLayout llFileRename;
    private LinearLayout llFileShare;
    private LinearLayout llFileSend;
    /**
     * Holds the same bean objects as list, so remove in the tap handler takes out exactly the
     * tapped row. Rename and share act on index 0 and need exactly one entry.
     */
    private List<FileListBean.DataBean.ContentBean> listSelect;//点击选中的list
    private MyFileAdapterNew myFileAdapter;
    private TextView tvTitle;
    /**
     * Set in onDestroy and read by the isViewActive callback in signPdf, so the async task can
     * tell that the activity is gone.
     */
    private boolean isDestroyed = false;
    /**
     * Rows the server returned with a null show name; showFileList collects them here and hands
     * them to deleteFileById.
     */
    private List<FileListBean.DataBean.ContentBean> listNoFileName;
    /**
     * Share type codes passed by shareFileMiwen to DownloadFile and on to downloadPostWithRename.
     * There, 0 means a plain share and any value other than 0, 1 or 2 (item clicks pass -1) opens
     * the document.
     */
    private static final int SHARE_APPOINT = 1;//分享给指定人
    private static final int SHARE_DIRECT = 2;//直接分享

    /**
     * Receiver for every action registered in initData. It runs on the main thread, which is why
     * worker threads broadcast to it to get back onto the UI. Several branches broadcast further
     * actions to this same receiver, so one tap can pass through several cases in a row.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // When the resource fileModuleType is "0", every action is ignored, including the ones
            // this activity sends to itself.
            String fileModuleType = getResources().getString(R.string.fileModuleType);
            if (fileModuleType.equals("0")) {
                //第三方功能
                return;
            }
            String action = intent.getAction();
            switch (action) {
                //返回键使用
                case "com.MainActivity.onKeyDown":
                    // The cancel cases act only in multi-select mode, because cancelCheckBox
                    // resets the adapter and the operation buttons.
                    if (isLongClick) {
                        cancelCheckBox();
                    }
                    break;
                //信息页面,点了文件页面的时候
                case "com.FileMainFragment.onPageSelected":
                    if (isLongClick) {
                        cancelCheckBox();
                    }
                    break;
                case "com.MyFileFragment.cancelCheckBox":
                    //取消选中(底部返回按钮,点击了 "文档" 页面时 )
                    if (isLongClick) {
                        cancelCheckBox();
                    }
                    break;
                // Sent by onClick for the select-all label; isSelectAll flips between selecting
                // every row and none.
                case "com.MyFileFragment.isSelectAll":
                    if (isLongClick) {
                        isSelectAll();
                    }
                    break;
                case "com.MyFileFragment.decrypt":
                    //解密完成发送的广播
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    // Only failure needs handling here: the id goes to WKUtils.deleteFileWithId.
                    // On success, decryptFile broadcasts openPDF instead of this action.
                    if (!isSuccess) {
                        String fileId = intent.getStringExtra("fileId");
                        WKUtils.deleteFileWithId(fileId);
                    }
                    break;
                // Last hop before signing. realName starts as a fallback label and is narrowed in
                // three steps: from the path, then from the stored show name, then with the
                // decrypted-copy prefix stripped.
                case "com.MyFileActivity.openPDF":
                    //解密完成发送的广播
                    String filePath = intent.getStringExtra("filePath");
                    String realName = "文件";
                    // For "/sdcard/f/42.pdf", the text between the last slash and the last dot is
                    // "42". A null path, a path with no dot, or a dot before the last slash makes
                    // substring throw, and the fallback label stays.
                    try {
                        realName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                    } catch (Exception e) {
                    }
                    // A stored show name wins over the path; "Contract.v2.pdf" becomes
                    // "Contract.v2", because only the text after the last dot is cut.
                    String showName = SPUtils.getString("fileShowName", "");
                    if (!TextUtils.isEmpty(showName) && showName.contains(".")) {
                        realName = showName.substring(0, showName.lastIndexOf("."));
                    }
                    // decryptFile names its output with a fixed prefix before the id, so a name
                    // taken from such a path carries it. Removing the prefix leaves the bare id.
                    if (!TextUtils.isEmpty(realName) && realName.contains("解密明文")) {
                        realName = realName.replace("解密明文", "");
                    }
                    // fileId is read from SPUtils, not from an intent extra. Item clicks on named
                    // rows and uploadFileBankFirst set it; HandleIntentData, HandlePdfClose and
                    // onDestroy clear it.
                    String fileId = SPUtils.getString("fileId", "");
                    if (!TextUtils.isEmpty(fileId)) {
                        //如果是从云端打开的,直接走签名流程
                        signPdf(filePath, realName, intent.getStringExtra("filePathOri"));
                        // Marks the document as read on the server; the reply is only logged.
                        SendRequest.setRead(passCode, SPUtils.getString("fileId", ""), new MOkCallBack() {
                            @Override
                            public void onSuccess(String s) {
                                Log.e("wkSuccess", "setRead==" + s);
                            }

                            @Override
                            public void onFailure(Throwable call) {
                                Log.e("wkFailure", "setRead==" + call.toString());

                            }
                        });
                    } else {
                        //如果是本地打开的,需要先上传当前文件
                        String mMD5 = WKUtils.getFileMD5(filePath);
                        // A local file has no bank id yet, so it is uploaded first.
                        // uploadFileBankFirst stores the new id in fileId and comes back through
                        // openPDF2, after which this case takes the signing branch.
                        uploadFileBankFirst(mMD5, filePath, realName);
                    }
                    break;
                // Reached from uploadFileBankFirst after it has downloaded the newly uploaded
                // file; the dialog that method showed is dismissed here.
                case "com.MyFileActivity.openPDF2":
                    //下载完成发送的广播
                    hideMyDialog();
                    String filePathPDF = intent.getStringExtra("filePath");
                    String realNamePDF = intent.getStringExtra("realName");
                    String filePathOriPDF = intent.getStringExtra("filePathOri");
                    String fileBankId = intent.getStringExtra("fileBankId");
                    //创建文件
                    File fileAfterHandle2 = new File(filePathPDF);
                    //判断文件是否加密
                    if (CryptFormatUtils.isFormat(fileAfterHandle2)) {
                        //加密了,先解密
                        decryptFile(fileAfterHandle2, fileBankId, filePathOriPDF);
                    } else {
                        // Plain file: go straight on to openPDF. The fileId extra set here is not
                        // read by that case, which takes the id from SPUtils.
                        Intent intentA = new Intent();
                        intentA.setAction("com.MyFileActivity.openPDF");
                        intentA.putExtra("filePath", filePathPDF);
                        intentA.putExtra("fileId", fileBankId);
                        intentA.putExtra("filePathOri", filePathOriPDF);
                        sendBroadcast(intentA);
                    }
                    break;
                // Sent after a download started by an item click or a share link, by
                // HandleIntentData for local files, and, with isSuccess false and no path, when a
                // download fails.
                case "com.MyFileFragment.fileDownload":
                    //下载文档成功(阅读云端文件)
                    boolean isSuccess2 = intent.getBooleanExtra("isSuccess", false);
                    if (!isSuccess2) {
                        Toast.makeText(MyFileActivity.this, "文件下载失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String filePathFileDownload = intent.getStringExtra("filePath");
                    File file = new File(filePathFileDownload);
                    //判断文件是否加密
                    if (CryptFormatUtils.isFormat(file)) {
                        //加密了,再解密(根据证书判断)
                        try {
                            //获取授权信息
                            String userIds = CryptFormatUtils.genFileAuthInfo(file);
                            // genFileAuthInfo is asked for user ids recorded in the encrypted
                            // file. A non-empty answer routes to ShowPermissionDialog, which
                            // uploads the file with that list instead of opening it. The name
                            // passed there is the path stem plus ".pdf", so "/x/42.pdf" gives
                            // "42.pdf".
                            if (!TextUtils.isEmpty(userIds)) {
                                //生成文件MD5
                                String fileHash = WKUtils.getFileMD5(filePathFileDownload);
                                String realName2 = filePathFileDownload.substring(filePathFileDownload.lastIndexOf("/") + 1, filePathFileDownload.lastIndexOf("."));
                                ShowPermissionDialog(filePathFileDownload, fileHash, realName2 + ".pdf", "", userIds, "1");
                                return;
                            }
                            // When no ids are recorded, the file is opened only if isOneOfCert
                            // accepts the user's encryption cert; otherwise the PermissionNo
                            // dialog is shown. The path stem becomes the id that names
                            // decryptFile's output.
                            if (CryptFormatUtils.isOneOfCert(CertUtil.getEncryptCert(MyFileActivity.this), file)) {
                                String realName2 = filePathFileDownload.substring(filePathFileDownload.lastIndexOf("/") + 1, filePathFileDownload.lastIndexOf("."));
                                decryptFile(file, realName2, intent.getStringExtra("filePathOri"));
                            } else {
                                ShowPermissionSuccessDialog(getString(R.string.PermissionNo));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("wk", String.valueOf(e));
                            Toast.makeText(MyFileActivity.this, "文件打开失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Plain file: decryption is skipped and the original path is forwarded as
                        // filePathOri.
                        Intent intent2 = new Intent();
                        intent2.setAction("com.MyFileActivity.openPDF");
                        intent2.putExtra("filePath", filePathFileDownload);
                        intent2.putExtra("filePathOri", intent.getStringExtra("filePathOri"));
                        sendBroadcast(intent2);
                    }
                    break;
                // Sent by HandlePdfClose when the edited file's MD5 differs from the listed hash.
                // The file itself is read from temporaryFilePath inside uploadFileBank, not from
                // an extra.
                case "com.MyFileFragment.fileUpload":
                    //上传文档到文件盒子
                    String fileHash = intent.getStringExtra("fileHash");
                    String id = intent.getStringExtra("id");
                    String fileBankLogId = intent.getStringExtra("fileBankLogId");
                    String fileShowName = intent.getStringExtra("fileShowName");
                    boolean isShare = intent.getBooleanExtra("isShare", false);
                    uploadFileBank(fileHash, id, fileBankLogId, fileShowName, isShare);
                    break;
                case "com.MyFileFragment.downloadUrlShareFile":
                    break;
                // Sign result from the viewer; HandleSign records the signature use.
                case "com.yizhengqian.qianzhang":
                    //签名广播
                    HandleSign(intent);
                    break;
                // Sent when the viewer closes; HandlePdfClose decides whether the edited file has
                // to be uploaded.
                case "com.yizhengqian.qianzhang.doc":
                    //取消签名广播(页面,取消按钮)
                    HandlePdfClose(intent);
                    break;
                // Sent by decryptFileToShareFile once a decrypted copy has been written.
                case "com.MyFileFragment.shareFile":
                    ShowSystemShareDialog(intent.getStringExtra("filePath"), intent.getStringExtra("fileId"));
                    break;
                // The extension extra is a JSON string, and fileBankId is the same key signPdf
                // writes into its extension object. Without the extra, the action has no effect.
                case "tellafen.yzq.qz.share":
                    if (intent.hasExtra("extension")) {
                        String extension = intent.getStringExtra("extension");
                        String fileBankId2 = JSON.parseObject(extension).getString("fileBankId");
                        Intent mIntent = new Intent(MyFileActivity.this, ShareDialogActivity.class);
                        mIntent.putExtra("extension", extension);
                        mIntent.putExtra("fileBankId", fileBankId2);
                        startActivity(mIntent);
                    }
                    break;
                // Same extension parsing as the share case, but opens ChooseFriendActivity so the
                // document can be sent to a contact.
                case "tellafen.yzq.qz.send":
                    if (intent.hasExtra("extension")) {
                        String extension = intent.getStringExtra("extension");
                        JSONObject jsonObject = JSON.parseObject(extension);
                        Intent mIntent = new Intent(MyFileActivity.this, ChooseFriendActivity.class);
                        mIntent.putExtra("extension", extension);
                        mIntent.putExtra("fileBankId", jsonObject.getString("fileBankId"));
                        startActivity(mIntent);
                    }
                    break;
                case "com.file.share":
                    break;
            }
        }
    };

    /**
     * Shares the given path as is and records the bank id with MyApplication.setShareFileIds. Used
     * for files that already carry the wanted name, such as decrypted or re-encrypted copies in
     * the temporary folder.
     */
    private void ShowSystemShareDialog(String filePath, String fileBankId) {
        WKUtils.shareFile2WX(MyFileActivity.this, filePath, fileBankId);
        ((MyApplication) getApplication()).setShareFileIds(fileBankId);
    }

    /**
     * Shares under a display name. FileUtils.copyFile produces a copy named after fileName and
     * that copy's path is shared, so the cached "<id>.pdf" keeps its own name.
     */
    private void ShowSystemShareDialogWithName(String filePath, String fileBankId, String fileName) {
        //复制一份出来
        String copyFileName = filePath;
        String newFilePath = FileUtils.copyFile(copyFileName, fileName);
        WKUtils.shareFile2WXWithName(MyFileActivity.this, newFilePath, fileName);
        ((MyApplication) getApplication()).setShareFileIds(fileBankId);
    }

    /**
     * Binds views and listeners. The refresh gesture, item clicks, long presses and scrolling
     * coordinate through isLongClick and the enabled flag of srlFile.
     */
    @Override
    public void initView() {
        // Registers this activity with ActivityUtils; onDestroy removes it again.
        ActivityUtils.getInstance().addActivity(this);
        srlFile = (SwipeRefreshLayout) findViewById(R.id.srl_my_file);
        tvNoData = (TextView) findViewById(R.id.tv_my_file_no_data);
        listView = (ListView) findViewById(R.id.lv_my_file);
        llFileOperate = (LinearLayout) findViewById(R.id.ll_my_file_operate);
        llFileDelete = (LinearLayout) findViewById(R.id.ll_my_file_delete);
        llFileRename = (LinearLayout) findViewById(R.id.ll_my_file_rename);
        llFileSend = (LinearLayout) findViewById(R.id.ll_my_file_send);
        llFileShare = (LinearLayout) findViewById(R.id.ll_my_file_share);
        tvSelectAll = (TextView) findViewById(R.id.tv_my_file_select_all);
        tvTitle=(TextView) findViewById(R.id.title_my_file);

        // An optional title extra replaces the title from the layout.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            tvTitle.setText(getIntent().getStringExtra("title"));
        }
        tvSelectAll.setOnClickListener(this);
        findViewById(R.id.iv_my_file_back).setOnClickListener(this);
        llFileDelete.setOnClickListener(this);
        llFileRename.setOnClickListener(this);
        llFileSend.setOnClickListener(this);
        llFileShare.setOnClickListener(this);
        srlFile.setColorSchemeColors(getResources().getColor(R.color.yellow_main));
        // Pull-to-refresh reloads with the progress dialog; both result callbacks in showFileList
        // stop the refresh spinner.
        srlFile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showFileList(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In multi-select mode a tap toggles the row's select flag, mirrors it in
                // listSelect, then works out which operation buttons fit the selection.
                if (isLongClick) {
                    if (list.get(i).isSelect()) {
                        list.get(i).setSelect(false);
                        myFileAdapter.notifyDataSetChanged();
                        listSelect.remove(list.get(i));
                    } else {
                        list.get(i).setSelect(true);
                        myFileAdapter.notifyDataSetChanged();
                        listSelect.add(list.get(i));
                    }
                    Log.e("wk", "选中" + listSelect.size() + "个文件");
                    // Example: one unlocked row selected shows rename, share and send; one locked
                    // row (isLocked 1) hides share and send. Two or more rows hide rename and
                    // share, and send stays only if none is locked. With zero selected neither
                    // branch runs, so the buttons keep their last state.
                    if (listSelect.size() == 1) {
                        //单选---显示
                        llFileRename.setVisibility(View.VISIBLE);
                        llFileShare.setVisibility(View.VISIBLE);
                        if (HandleMiFile(listSelect)) {
                            llFileSend.setVisibility(View.GONE);
                            llFileShare.setVisibility(View.GONE);
                        } else {
                            llFileShare.setVisibility(View.VISIBLE);
                            llFileSend.setVisibility(View.VISIBLE);
                        }
                    } else if (listSelect.size() > 1) {
                        //多选---隐藏
                        llFileRename.setVisibility(View.GONE);
                        llFileShare.setVisibility(View.GONE);
                        if (HandleMiFile(listSelect)) {
                            llFileSend.setVisibility(View.GONE);
                        } else {
                            llFileSend.setVisibility(View.VISIBLE);
                        }
                    }
                    //判断是否是全选
                    if (listSelect.size() == list.size()) {
                        // The label text is also the state that isSelectAll reads, so it has to be
                        // switched here whenever the selection reaches or leaves the full list.
                        tvSelectAll.setText("全不选");
                    } else {
                        tvSelectAll.setText("全选");
                    }
                } else {
                    // Outside multi-select mode a tap opens the document; WKUtils.isFastClick
                    // drops repeated taps.
                    if (WKUtils.isFastClick()) {
                        return;
                    }
                    // userIdentity "1" is the only value that lets a document open; the empty
                    // branch is the passing case.
                    if (SPUtils.getString("userIdentity", "").equals("1")) {
                    } else {
                        Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Locked rows are never downloaded; checkIsRequestPermission asks whether
                    // decryption rights were already requested.
                    if (list.get(i).getIsLocked() == 1) {
                        //需要申请解密权限
                        checkIsRequestPermission(list.get(i).getId());
                        return;
                    }
                    //以及删除掉这两个文件夹,防止重名
                    WKUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "yizhengqian" + File.separator + "copyFile");
                    // Both scratch folders are emptied before each open, so copies left by an
                    // earlier document cannot collide with the new one.
                    WKUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "yizhengqian" + File.separator + "temporary");
                    //单击  打开文档
                    String filePath = "";
                    // The cache lookup rescans the app folder every time. The suffix "/"+id+".pdf"
                    // matches only the file named exactly "<id>.pdf": id "42" matches ".../42.pdf"
                    // but not ".../142.pdf", nor the decrypted copy whose prefix sits between the
                    // slash and the id.
                    filesPathList.clear();
                    String sdpath = Environment.getExternalStorageDirectory().getPath();
                    search(new File(sdpath + File.separator + "yizhengqian"));
                    String id = list.get(i).getId();
                    for (String a : filesPathList) {
                        if (a.endsWith("/" + id + ".pdf")) {
                            //这个文件以及存在了
                            filePath = a;
                            break;
                        }
                    }
                    // fileId and the show name with ".pdf" appended are stored only for named
                    // rows; openPDF later uses fileId to choose the signing branch over the upload
                    // branch.
                    if (list.get(i).getFileShowName() != null && !list.get(i).getFileShowName().equals("")) {
                        //存储fileId和文件显示名称
                        SPUtils.setString("fileId", list.get(i).getId());
                        SPUtils.setString("fileShowName", list.get(i).getFileShowName() + ".pdf");
                    }
                    if (TextUtils.isEmpty(filePath)) {
                        //还没有下载过,下载文档
                        try {
                            // Not cached, so download it. If no encryption cert is available, the
                            // call to getCertB64 fails, and the catch closes the dialog and shows
                            // the cert toast.
                            createMyDialog("正在下载文档,请稍候···");
                            showMyDialog();
                            String userCryptCert = CertUtil.getEncryptCert(MyFileActivity.this).getCertB64();
                            FormBody formBody = new FormBody.Builder()
                                    .add("passCode", passCode)
                                    .add("id", id)
                                    .add("cryptCert", userCryptCert)
                                    .build();
                            // Share type -1 sends the finished download to the fileDownload
                            // action, which runs the encryption and permission checks.
                            downloadPostWithRename(MyUrl.DOWNLOADFILE, formBody, id + ".pdf", -1, null);
                        } catch (Exception e) {
                            hideMyDialog();
                            Toast.makeText(MyFileActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //本地存在,直接使用加密证书解密
                        //创建文件
                        File fileAfterHandle = new File(filePath);
                        //判断文件是否加密
                        if (CryptFormatUtils.isFormat(fileAfterHandle)) {
                            //加密了,先解密
                            decryptFile(fileAfterHandle, id, filePath);
                        } else {
                            // A cached file that isFormat marks as encrypted is decrypted first; a
                            // plain one is sent straight to openPDF with its own path as both
                            // filePath and filePathOri.
                            Intent intent = new Intent();
                            intent.setAction("com.MyFileActivity.openPDF");
                            intent.putExtra("filePath", filePath);
                            intent.putExtra("fileId", list.get(i).getId());
                            intent.putExtra("filePathOri", filePath);
                            sendBroadcast(intent);
                        }
                    }
                }
            }
        });
        // A long press enters multi-select mode. Refresh is disabled so a pull cannot rebuild the
        // list in the middle of a selection.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                srlFile.setEnabled(false);
                isLongClick = true;
                myFileAdapter.setLongClick(isLongClick);
                myFileAdapter.notifyDataSetChanged();
                // performItemClick re-enters the click listener, now with isLongClick true, so the
                // pressed row becomes the first selection and the buttons are set by the same code
                // as later taps.
                listView.performItemClick(null, i, 0);
                tvSelectAll.setVisibility(View.VISIBLE);
                llFileOperate.setVisibility(View.VISIBLE);
                // Returning true consumes the press, so the normal click does not also fire and
                // toggle the row straight back off.
                return true;
            }
        });
        // Outside multi-select mode this keeps pull-to-refresh in step with the scroll position.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (!isLongClick) {
                    //只有列表在最顶部时才允许下拉刷新
                    View viewS = absListView.getChildAt(i);
                    // i is the first visible position, while getChildAt takes an index among
                    // visible children, so the child is the top row only when i is 0. Refresh is
                    // enabled only when that row sits flush at the top or no row is laid out.
                    if (i == 0 && (viewS == null || viewS.getTop() == 0)) {
                        srlFile.setEnabled(true);
                    } else {
                        srlFile.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Registers the receiver before HandleIntentData runs, because HandleIntentData broadcasts
     * actions that this receiver has to catch.
     */
    @Override
    public void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.MainActivity.onKeyDown");
        intentFilter.addAction("com.FileMainFragment.onPageSelected");
        intentFilter.addAction("com.MyFileFragment.cancelCheckBox");
        intentFilter.addAction("com.MyFileFragment.isSelectAll");
        intentFilter.addAction("com.MyFileFragment.decrypt");
        intentFilter.addAction("com.MyFileActivity.openPDF");
        intentFilter.addAction("com.MyFileActivity.openPDF2");
        intentFilter.addAction("com.MyFileFragment.fileDownload");
        intentFilter.addAction("com.MyFileFragment.fileUpload");
        intentFilter.addAction("com.MyFileFragment.downloadUrlShareFile");
        intentFilter.addAction("com.yizhengqian.qianzhang");
        intentFilter.addAction("com.yizhengqian.qianzhang.doc");
        intentFilter.addAction("com.MyFileFragment.shareFile");
        intentFilter.addAction("tellafen.yzq.qz.share");
        intentFilter.addAction("tellafen.yzq.qz.send");
        intentFilter.addAction("com.file.share");
        // The permission argument limits delivery to broadcasters holding the package-named
        // BROADCAST permission.
        registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".permission.BROADCAST", null);
        passCode = SPUtils.getString("passCode", "");
        list = new ArrayList<>();
        listNoFileName = new ArrayList<>();
        listSelect = new ArrayList<>();
        filesPathList = new ArrayList<>();
        //添加处理传入数据
        HandleIntentData();
        if (getIntent().getBooleanExtra("isOpenDownloadUrl", false)) {
            showFileList(false);
        } else {
            showFileList(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Routes the launch intent through three flags in turn: local file, newly created file, and
     * share link. Each requires userIdentity "1", and a failed check returns at once, skipping any
     * later flag. Each clears the four per-document SPUtils keys, so the next open is treated as a
     * new local document and openPDF uploads it first.
     */
    private void HandleIntentData() {
        final boolean isOpenLocalFile = getIntent().getBooleanExtra("isOpenLocalFile", false);
        final boolean isCreateNewFileToOpen = getIntent().getBooleanExtra("isCreateNewFileToOpen", false);
        final boolean isOpenDownloadUrl = getIntent().getBooleanExtra("isOpenDownloadUrl", false);
        //根据不同类型,进行不同的处理
        if (isOpenLocalFile) {
            if (SPUtils.getString("userIdentity", "").equals("1")) {
            } else {
                Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                return;
            }
            //打开本地文件
            //如果是本地打开,则需要清空上次存储
            SPUtils.setString("fileId", "");
            SPUtils.setString("fileShowName", "");
            SPUtils.setString("temporaryFilePath", "");
            SPUtils.setString("fileBankLogId", "");
            // A local path goes through fileDownload with isSuccess true, so it gets the same
            // encryption and permission checks as a download.
            String localFilePath = getIntent().getStringExtra("filePath");
            if (!TextUtils.isEmpty(localFilePath)) {
                Intent intent = new Intent();
                intent.setAction("com.MyFileFragment.fileDownload");
                intent.putExtra("filePath", localFilePath);
                intent.putExtra("filePathOri", localFilePath);
                intent.putExtra("isSuccess", true);
                sendBroadcast(intent);
            }
        }
        if (isCreateNewFileToOpen) {
            if (SPUtils.getString("userIdentity", "").equals("1")) {
            } else {
                Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                return;
            }
            //从外部打开文件
            //如果是本地打开,则需要清空上次存储
            SPUtils.setString("fileId", "");
            SPUtils.setString("fileShowName", "");
            SPUtils.setString("temporaryFilePath", "");
            SPUtils.setString("fileBankLogId", "");
            String localFilePath = getIntent().getStringExtra("filePath");
            // isNeedJudgeFileEncrypted chooses between that checked route and sending the file
            // straight to openPDF.
            boolean isNeedJudgeFileEncrypted = getIntent().getBooleanExtra("isNeedJudgeFileEncrypted", false);
            if (!TextUtils.isEmpty(localFilePath)) {
                Intent intent = new Intent();
                if (isNeedJudgeFileEncrypted) {
                    intent.setAction("com.MyFileFragment.fileDownload");
                    intent.putExtra("isSuccess", true);
                } else {
                    intent.setAction("com.MyFileActivity.openPDF");
                }
                intent.putExtra("filePath", localFilePath);
                intent.putExtra("filePathOri", localFilePath);
                sendBroadcast(intent);
            }
        }
        // A share link is downloaded by its fileSid together with the user's encryption cert,
        // saved as the fileName extra plus ".pdf", and opened through fileDownload because the
        // share type is -1.
        if (isOpenDownloadUrl) {
            if (SPUtils.getString("userIdentity", "").equals("1")) {
            } else {
                Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                return;
            }
            SPUtils.setString("fileId", "");
            SPUtils.setString("fileShowName", "");
            SPUtils.setString("temporaryFilePath", "");
            SPUtils.setString("fileBankLogId", "");
            try {
                createMyDialog("正在下载文档,请稍候···");
                showMyDialog();
                Cert encryptCert = CertUtil.getEncryptCert(MyFileActivity.this);
                FormBody builder = new FormBody.Builder()
                        .add("shareId", getIntent().getStringExtra("fileSid"))
                        .add("cryptCert", encryptCert.getCertB64())
                        .build();
                downloadPostWithRename(MyUrl.DOWNLOADSHAREURLFILE, builder, getIntent().getStringExtra("fileName") + ".pdf", -1, null);
            } catch (Exception e) {
                hideMyDialog();
                Toast.makeText(this, "加密证书获取失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_my_file_delete) {
            //删除(取消/确定)---删掉之后需要刷新页面
            if (listSelect.size() == 0) {
                return;
            }
            // Deleting asks for confirmation first; an empty selection returns before the dialog
            // is built.
            CustomDialog customDialog = new CustomDialog(MyFileActivity.this);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.setTitle("提示");
            customDialog.setMessage("是否删除文件?");
            customDialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
                @Override
                public void onCancel(CustomDialog dialog) {

                }
            });
            customDialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
                @Override
                public void onConfirm(CustomDialog dialog) {
                    deleteFile();
                }
            });
            customDialog.show();
        } else if (view.getId() == R.id.ll_my_file_rename) {
            //重命名(取消/确定)
            renameFile();
        } else if (view.getId() == R.id.ll_my_file_send) {
            //发送(取消/确定)
            sendFile();
        } else if (view.getId() == R.id.ll_my_file_share) {
            // Sharing needs exactly one selected row, which showShareChooseDialog checks itself.
            showShareChooseDialog();
        } else if (view.getId() == R.id.tv_my_file_select_all) {
            //关于全选的处理  就是把这个list集合中的  加入到 listSelect集合中
            Intent intent = new Intent();
            // The select-all label does not call isSelectAll directly; it goes through the
            // receiver, which also checks isLongClick.
            intent.setAction("com.MyFileFragment.isSelectAll");
            sendBroadcast(intent);
        } else if (view.getId() == R.id.iv_my_file_back) {
            // Back leaves multi-select mode first and only finishes the activity from normal mode.
            if (isLongClick) {
                cancelCheckBox();
            } else {
                //回到上个列表
                finish();
            }
        }
    }

    /**
     * Returns true as soon as any bean has isLocked 1; an empty list gives false.
     */
    private boolean HandleMiFile(List<FileListBean.DataBean.ContentBean> listSelect) {
        boolean hasMiWen = false;
        for (FileListBean.DataBean.ContentBean listBean : listSelect) {
            if (listBean.getIsLocked() == 1) {
                hasMiWen = true;
                break;
            }
        }
        return hasMiWen;
    }

    /**
     * Loads the document bank list and rebuilds the adapter. isShowDialog is true for
     * pull-to-refresh and after edits, and false on the first load.
     */
    private void showFileList(final boolean isShowDialog) {
        //获取文档列表
        if (isShowDialog) {
            createMyDialog("请稍候···");
            showMyDialog();
        }
        SendRequest.qryFileBanklist(passCode, "1", "1000", new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                srlFile.setRefreshing(false);
                if (isShowDialog) {
                    hideMyDialog();
                }
                Log.e("wkSuccess", s);
                // A body containing "html>" is treated as a page rather than JSON and ends the
                // callback after a toast.
                if (s.contains("html>")) {
                    Toast.makeText(MyFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                FileListBean resultBean = JSON.parseObject(s, FileListBean.class);
                // Status 0 is the success case. Rows are split on show name: rows with a null name
                // go to listNoFileName and are deleted on the server without waiting for an
                // answer, and the rest replace list.
                if (resultBean.getStatus() == 0) {
                    list.clear();
                    listNoFileName.clear();
                    Log.e("wk", "列表大小----" + resultBean.getData().getContent().size());
                    for (int i = 0; i < resultBean.getData().getContent().size(); i++) {
                        //显示的文件名为null的文件都需要删除
                        if (resultBean.getData().getContent().get(i).getFileShowName() != null) {
                            list.add(resultBean.getData().getContent().get(i));
                        } else {
                            //删除掉这些文件
                            listNoFileName.add(resultBean.getData().getContent().get(i));
                        }
                    }
                    if (listNoFileName.size() > 0) {
                        deleteFileById(listNoFileName);
                    }
                    // With no rows, the list view is hidden and the empty label shown; the
                    // previous adapter stays attached to the hidden view.
                    if (list.size() > 0) {
                        tvNoData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The beans come fresh from the parse, so select flags do not survive a
                        // reload; callers that were in multi-select mode call cancelCheckBox
                        // before reloading.
                        myFileAdapter = new MyFileAdapterNew(MyFileActivity.this, list);
                        listView.setAdapter(myFileAdapter);
                        myFileAdapter.notifyDataSetChanged();
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(MyFileActivity.this, "" + resultBean.getMsg(), Toast.LENGTH_LONG).show();
                    // A message containing the re-login text sends the user to LoginActivity and
                    // closes this screen.
                    if (resultBean.getMsg().contains("请重新登录")) {
                        //重新登录
                        startActivity(new Intent(MyFileActivity.this, LoginActivity.class));
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable call) {
                srlFile.setRefreshing(false);
                if (isShowDialog) {
                    hideMyDialog();
                }
                Log.e("wkFailure", call.toString());
                Toast.makeText(MyFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shown when an encrypted file lists authorised user ids. Both buttons upload the file through
     * uploadFileBankDirect, and the last argument, "0" or "1", records whether the user asked for
     * decryption rights. This method's own isApply parameter is passed on in the isAuthority slot.
     */
    private void ShowPermissionDialog(final String filePathFileDownload, final String fileHash, final String realName, final String userName, final String userIds, final String isApply) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(MyFileActivity.this);
        View view = inflater.inflate(R.layout.item_my_file_need_permission, null);
        builder.setView(view);
        // Neither the back key nor an outside touch closes it, so one of the two buttons has to be
        // chosen.
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        //不申请
        view.findViewById(R.id.tv_disagree_news_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                uploadFileBankDirect(filePathFileDownload, fileHash, realName, userName, userIds, isApply, "0");
            }
        });
        //申请
        view.findViewById(R.id.tv_agree_news_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                uploadFileBankDirect(filePathFileDownload, fileHash, realName, userName, userIds, isApply, "1");
            }
        });
    }

    /**
     * Uploads a file together with its user id list. On success it deletes the local file, hands
     * the returned id to WKUtils.deleteFileWithId, clears temporaryFilePath and reloads the list.
     */
    private void uploadFileBankDirect(String filePathFileDownload, String fileHash, String realName, String userName, String userIds, String isAuthority, final String isApply) {
        // new Handler() binds to the calling thread's looper, the main one here, so the dialog is
        // created after the current click handling, while the request below has already started.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                createMyDialog("请稍候···");
                showMyDialog();
            }
        });
        SendRequest.uploadFileBankDirect(SPUtils.getString("passCode", ""), fileHash, filePathFileDownload, userName, "", realName, userIds, isAuthority, isApply, new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                hideMyDialog();
                Log.e("hhhhhh---", s);
                if (s.contains("html>")) {
                    Toast.makeText(MyFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                // A null parse or a missing data object shows the server msg (or an empty toast)
                // and stops; nothing local is deleted then.
                JSONObject jsonObjectMain = JSON.parseObject(s);
                JSONObject jsonObject = jsonObjectMain == null ? null : jsonObjectMain.getJSONObject("data");
                if (jsonObject == null) {
                    Toast.makeText(MyFileActivity.this, (jsonObjectMain == null ? "" : jsonObjectMain.getString("msg")) + "", Toast.LENGTH_LONG).show();
                    return;
                }
                //删除刚才上传成功的文件
                File file = new File(filePathFileDownload);
                if (file.exists()) {
                    file.delete();
                }
                WKUtils.deleteFileWithId(jsonObject.getString("id"));
                //刷新列表
                SPUtils.setString("temporaryFilePath", "");
                showFileList(true);
                // Only the apply choice ("1") gets a confirmation dialog.
                if (isApply.equals("1")) {
                    //已申请
                    ShowPermissionSuccessDialog(getString(R.string.PermissionSuccess));
                }
            }

            @Override
            public void onFailure(Throwable call) {
                hideMyDialog();
                Log.e("hhhh--", call.toString());
                Toast.makeText(MyFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the server whether rights for this id were already requested. data true shows the
     * PermissionAlready dialog; false offers to send a request through ListClickShowPermission.
     */
    private void checkIsRequestPermission(final String id) {
        SendRequest.checkIsRequestPermission(SPUtils.getString("passCode", ""), id, new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                hideMyDialog();
                Log.e("wkSuccess", s);
                if (s.contains("html>")) {
                    return;
                }
                // Empty and HTML bodies end silently here, unlike most other callbacks in this
                // class, which show a toast.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(s);
                if (jsonObject.getIntValue("status") == 0) {
                    boolean hasApply = jsonObject.getBooleanValue("data");//是否已申请
                    if (hasApply) {
                        //已经申请过了
                        ShowPermissionSuccessDialog(getString(R.string.PermissionAlready));
                    } else {
                        //没申请过
                        ListClickShowPermission(id);
                    }
                } else {
                    Toast.makeText(MyFileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable call) {
                hideMyDialog();
                Log.e("wkFailure", call.toString());
                Toast.makeText(MyFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the rights request and shows the PermissionSuccess dialog on status 0; any other
     * status shows the server msg.
     */
    private void requestPermission(String id) {
        createMyDialog("请稍候...");
        showMyDialog();
        SendRequest.requestPermission(SPUtils.getString("passCode", ""), id, new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                hideMyDialog();
                Log.e("wkSuccess", s);
                if (s.contains("html>")) {
                    return;
                }
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(s);
                if (jsonObject.getIntValue("status") == 0) {
                    ShowPermissionSuccessDialog(getString(R.string.PermissionSuccess));
                } else {
                    Toast.makeText(MyFileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable call) {
                hideMyDialog();
                Log.e("wkFailure", call.toString());
                Toast.makeText(MyFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same layout as ShowPermissionDialog, but declining only closes the dialog and agreeing calls
     * requestPermission.
     */
    private void ListClickShowPermission(final String id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(MyFileActivity.this);
        View view = inflater.inflate(R.layout.item_my_file_need_permission, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        //不申请
        view.findViewById(R.id.tv_disagree_news_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        //申请
        view.findViewById(R.id.tv_agree_news_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                //进行申请
                requestPermission(id);
            }
        });
    }

    /**
     * Single-button dialog showing content; used for the permission outcomes.
     */
    private void ShowPermissionSuccessDialog(final String content) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(MyFileActivity.this);
        View view = inflater.inflate(R.layout.item_my_file_need_permission_success, null);
        ((TextView) view.findViewById(R.id.tv_content_news_detail)).setText(content);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        //关闭
        view.findViewById(R.id.tv_agree_news_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    /**
     * Depth-first walk that appends each file whose name ends in "pdf" (a bare suffix test,
     * without a dot) to filesPathList. A missing folder, or one whose listFiles returns null, adds
     * nothing.
     */
    private void search(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File filePath : files) {
                    if (!filePath.isDirectory())  //判断是否是文件夹
                    {
                        if (filePath.getName().endsWith("pdf")) {
                            filesPathList.add(filePath.getPath());
                        }
                    } else {
                        search(filePath);  //递归
                    }
                }
            }
        }
    }

    /**
     * Leaves multi-select mode: clears listSelect and every row flag, re-enables refresh, hides
     * the select-all label (INVISIBLE keeps its space) and the operation bar, and makes rename and
     * share visible again for the next session. Send keeps its last state.
     */
    private void cancelCheckBox() {
        srlFile.setEnabled(true);
        listSelect.clear();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(false);
        }
        isLongClick = false;
        myFileAdapter.setLongClick(isLongClick);
        myFileAdapter.notifyDataSetChanged();
        tvSelectAll.setVisibility(View.INVISIBLE);
        llFileOperate.setVisibility(View.GONE);
        llFileRename.setVisibility(View.VISIBLE);
        llFileShare.setVisibility(View.VISIBLE);
    }

    /**
     * A toggle keyed on the label text, which the tap handler keeps in sync. Selecting all copies
     * list into listSelect, so both hold the same bean objects.
     */
    private void isSelectAll() {
        if (tvSelectAll.getText().equals("全选")) {
            //全选
            tvSelectAll.setText("全不选");
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelect(true);
            }
            isLongClick = true;
            myFileAdapter.setLongClick(isLongClick);
            myFileAdapter.notifyDataSetChanged();
            listSelect.clear();
            listSelect.addAll(list);
            Log.e("wk", "选中" + listSelect.size() + "个文件");
            // Same button rules as the tap handler. With only one row in total, the else branch
            // sets only share and send, and rename keeps its state.
            if (listSelect.size() > 1) {
                //多选---隐藏
                llFileRename.setVisibility(View.GONE);
                llFileShare.setVisibility(View.GONE);
                if (HandleMiFile(listSelect)) {
                    llFileSend.setVisibility(View.GONE);
                } else {
                    llFileSend.setVisibility(View.VISIBLE);
                }
            } else {
                //单选---显示
                if (HandleMiFile(listSelect)) {
                    llFileShare.setVisibility(View.GONE);
                    llFileSend.setVisibility(View.GONE);
                } else {
                    llFileShare.setVisibility(View.VISIBLE);
                    llFileSend.setVisibility(View.VISIBLE);
                }
            }
        } else {
            //全不选
            tvSelectAll.setText("全选");
            // Deselecting all stays in multi-select mode and shows all three buttons with nothing
            // selected. Delete and send then return on the empty selection, and rename and share
            // return because the size is not 1.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelect(false);
            }
            isLongClick = true;
            myFileAdapter.setLongClick(isLongClick);
            myFileAdapter.notifyDataSetChanged();
            listSelect.clear();
            Log.e("wk", "选中" + listSelect.size() + "个文件");
            llFileRename.setVisibility(View.VISIBLE);
            llFileShare.setVisibility(View.VISIBLE);
            llFileSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decrypts file with the user's encryption cert into the app folder, under the fixed prefix
     * followed by fileId and ".pdf", then broadcasts openPDF with that path and filePathOri. A
     * null cert stops before any dialog is shown.
     */
    private void decryptFile(final File file, final String fileId, final String filePathOri) {
        final Cert encryptCert = CertUtil.getEncryptCert(MyFileActivity.this);
        if (encryptCert == null) {
            Toast.makeText(MyFileActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
            return;
        }
        createMyDialog("正在打开文档,请稍候···");
        showMyDialog();
        // Decryption runs on a new thread; the dialog is dismissed through handler message 4,
        // because UI calls have to happen on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives the thread a looper; calling quit before loop makes loop
                // return at once, so the thread ends after this single pass.
                Looper.prepare();
                Message message = new Message();
                message.what = 4;

                try {
                    String sdcardPath3 = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // Example: fileId "42" gives <external storage>/<app folder>/<prefix>42.pdf.
                    // Item clicks pass the bank id here, while the fileDownload case passes the
                    // path stem.
                    String desPath = sdcardPath3 + File.separator + "yizhengqian" + File.separator
                            + "解密明文" + fileId +".pdf";
                    CryptFormatUtils.genFile(encryptCert, file, desPath);
                    //隐藏进度条
                    handler.sendMessage(message);
                    //已经把加密文件 file 解密后存放在和file同路径的一个新文件中

                    //解密成功则发送继续的广播
                    Intent intent = new Intent();
                    intent.setAction("com.MyFileActivity.openPDF");
                    intent.putExtra("filePath", desPath);
                    intent.putExtra("filePathOri", filePathOri);
                    // setPackage limits delivery of the success broadcast to this app's own
                    // receivers.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    //隐藏进度条
                    handler.sendMessage(message);
                    //解密失败则发送解密失败的广播
                    Intent intent = new Intent();
                    // On failure the decrypt action makes the receiver hand fileId to
                    // WKUtils.deleteFileWithId.
                    intent.setAction("com.MyFileFragment.decrypt");
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("msg", e.toString());
                    intent.putExtra("fileId", fileId);
                    sendBroadcast(intent);
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Built on the main thread without a looper argument, so it runs on the main looper, and
     * background threads send here to touch the UI. Codes: 1 seal count update, 2 result of
     * re-encryption for sharing, 3 start re-encryption, 4 hide the dialog, 5 decrypt for a plain
     * share.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is the seal image id sent by saveSealAuthLog; the result of the count
                // update is only logged.
                case 1:
                    final String sealImageId = (String) msg.obj;
                    //更新签名次数
                    SendRequest.updateImageSealCount(passCode, sealImageId, new MOkCallBack() {
                        @Override
                        public void onSuccess(String s) {
                            Log.e("wkSuccess", s);
                        }

                        @Override
                        public void onFailure(Throwable call) {
                            Log.e("wkFailure", call.toString());
                        }
                    });
                    break;
                // obj is the JSON built by the worker in shareFileMiWenDirect; on success the
                // re-encrypted copy is shared.
                case 2:
                    JSONObject jsonObject = JSON.parseObject(((String) msg.obj));
                    if (jsonObject.getBoolean("isSuccess")) {
                        //加密成功
                        ShowSystemShareDialog(jsonObject.getString("filePath"), jsonObject.getString("fileId"));
                    } else {
                        //加密失败
                        Toast.makeText(MyFileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Sent by downloadPostWithRename when a direct encrypted share has downloaded an
                // encrypted file.
                case 3:
                    //解密成功之后  重新加密一遍
                    JSONObject jsonObject3 = JSON.parseObject(((String) msg.obj));
                    String filePath3 = jsonObject3.getString("filePath");
                    String showName3 = jsonObject3.getString("showName");
                    String fileBankId3 = jsonObject3.getString("fileBankId");
                    shareFileMiWenDirect(filePath3, showName3, fileBankId3);
                    break;
                case 4:
                    //隐藏进度条
                    hideMyDialog();
                    break;
                // Sent by downloadPostWithRename when a plain share has downloaded an encrypted
                // file; the isFormat check is repeated here, and a file that fails it gets no
                // further handling.
                case 5:
                    //解密成功之后  直接分享出去
                    JSONObject jsonObject5 = JSON.parseObject(((String) msg.obj));
                    String filePath5 = jsonObject5.getString("filePath");
                    String showName5 = jsonObject5.getString("showName");
                    String fileBankId5 = jsonObject5.getString("fileBankId");
                    //创建文件
                    File fileAfterHandle = new File(filePath5);
                    //判断文件是否加密
                    if (CryptFormatUtils.isFormat(fileAfterHandle)) {
                        //加密了,先解密
                        decryptFileToShareFile(fileAfterHandle, showName5, fileBankId5);
                    }
                    break;
            }
        }
    };

    /**
     * 保存签名授权信息(签名成功后)
     *
     * @param passCode
     * @param userId
     * @param sealSN
     * @param sealId
     * @param sealFileName
     * @param fileBankLogId
     */
    private void saveSealAuthLog(final String passCode, final String userId, final String sealSN, final String sealId, final String sealFileName, final String fileBankLogId) {
        // Records the signature use on a worker thread, posting the form fields through
        // HttpUtil.httpClientPost. Only status 0 sends a handler message. With sealSN "S1" and
        // sealId "I1" both set, the message is what 0 with no obj, which matches no case in the
        // handler. With only sealId set, it is what 1 with obj "I1", which updates the seal image
        // count on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    Map map = new HashMap();
                    map.put("passCode", passCode);
                    map.put("user.id", userId);
                    map.put("sealSN", sealSN);
                    map.put("sealImageId", sealId);
                    map.put("sealFileName", sealFileName);
                    map.put("fileBankLogId", fileBankLogId);
                    // HTML and empty replies end the thread here without a message.
                    String resultPost = HttpUtil.httpClientPost(MyUrl.SAVESEALAUTHLOG, map);
                    if (resultPost.contains("html>")) {
                        return;
                    }
                    if (TextUtils.isEmpty(resultPost)) {
                        return;
                    }
                    JSONObject jsonObject = JSON.parseObject(resultPost);
                    if (jsonObject.getIntValue("status") == 0) {
                        //更新签名次数(如果同时存在,只更新印章的,不更新签名图片的)
                        Message message = new Message();
                        if (!TextUtils.isEmpty(sealSN)) {
                            message.what = 0;
                        } else if (!TextUtils.isEmpty(sealId)) {
                            message.what = 1;
                            message.obj = sealId;
                        }
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Deletes the selected documents locally and on the server, then leaves multi-select mode and
     * reloads the list whatever the reply.
     */
    private void deleteFile() {
        //删除文件的同时,需要把本地的那份文件也删除
        createMyDialog("");
        showMyDialog();
        //判断文件列表是否存在这个文件,存在则删除
        filesPathList.clear();
        String sdpath = Environment.getExternalStorageDirectory().getPath();
        search(new File(sdpath + File.separator + "yizhengqian"));
        StringBuilder stringBuffer = new StringBuilder();
        // Ids are joined with commas, so "a", "b", "c" gives "a,b,c". Each id also deletes every
        // found pdf whose path contains its text, which covers both "<id>.pdf" and its decrypted
        // copy.
        for (int i = 0; i < listSelect.size(); i++) {
            if (i == (listSelect.size() - 1)) {
                stringBuffer.append(listSelect.get(i).getId());
            } else {
                stringBuffer.append(listSelect.get(i).getId());
                stringBuffer.append(",");
            }
            //删除文件夹中那份文件
            for (String a : filesPathList) {
                if (a.contains(listSelect.get(i).getId())) {
                    new File(a).delete();
                }
            }
        }
        // Both callbacks end the same way, so the list is reloaded even when the server call
        // fails.
        SendRequest.delBankfile(passCode, stringBuffer.toString(), new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                hideMyDialog();
                Log.e("wkSuccess", s);
                if (s.contains("html>")) {
                    Toast.makeText(MyFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
                cancelCheckBox();
                showFileList(true);
            }

            @Override
            public void onFailure(Throwable call) {
                hideMyDialog();
                Log.e("wkFailure", call.toString());
                Toast.makeText(MyFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                cancelCheckBox();
                showFileList(true);
            }
        });
    }

    private void renameFile() {
        // Renaming needs exactly one selected row.
        if (listSelect.size() != 1) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(MyFileActivity.this).inflate(R.layout.item_file_rename, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        final EditText etName = (EditText) view.findViewById(R.id.et_item_file_rename_name);
        ImageView ivEmptyName = (ImageView) view.findViewById(R.id.iv_item_file_rename_empty_name);
        LinearLayout llCancel = (LinearLayout) view.findViewById(R.id.ll_item_file_rename_cancel);
        LinearLayout llConfirm = (LinearLayout) view.findViewById(R.id.ll_item_file_rename_confirm);
        ivEmptyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.setText("");
            }
        });
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        llConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input leaves the dialog open; names containing a slash or backslash are
                // refused before any request.
                String afterRenameName = etName.getText().toString().trim();
                if (TextUtils.isEmpty(afterRenameName)) {
                    return;
                }
                if (afterRenameName.contains("/") || afterRenameName.contains("\\")) {
                    Toast.makeText(MyFileActivity.this, "文件名无效", Toast.LENGTH_LONG).show();
                    return;
                }
                // After either callback the dialog closes and the list reloads; the reply body is
                // checked only for HTML, not for a status.
                SendRequest.renameFile(SPUtils.getString("passCode", ""), listSelect.get(0).getId(), afterRenameName, new MOkCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e("wkSuccess", s);
                        if (s.contains("html>")) {
                            Toast.makeText(MyFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                        }
                        cancelCheckBox();
                        showFileList(true);
                        alertDialog.cancel();
                    }

                    @Override
                    public void onFailure(Throwable call) {
                        Log.e("wkFailure", call.toString());
                        Toast.makeText(MyFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                        cancelCheckBox();
                        showFileList(true);
                        alertDialog.cancel();
                    }
                });
            }
        });
    }

    /**
     * Sends the selected ids as one comma-joined fileBankId string to ChooseFriendActivity,
     * flagged to update the list after sharing, then leaves multi-select mode. The ids are read
     * before cancelCheckBox clears listSelect.
     */
    private void sendFile() {
        if (listSelect.size() == 0) {
            return;
        }
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0; i < listSelect.size(); i++) {
            if (i == (listSelect.size() - 1)) {
                stringBuffer.append(listSelect.get(i).getId());
            } else {
                stringBuffer.append(listSelect.get(i).getId());
                stringBuffer.append(",");
            }
        }
        //打开选择联系人的界面
        startActivity(new Intent(MyFileActivity.this, ChooseFriendActivity.class).putExtra("isUpdateListAfterShare", true).putExtra("fileBankId", stringBuffer.toString()));
        //取消选中状态
        cancelCheckBox();
    }

    /**
     * Offers plain, encrypted and link sharing for the single selected row. Plain and encrypted
     * sharing require userIdentity "1"; link sharing does not check it.
     */
    private void showShareChooseDialog() {

        if (listSelect.size() != 1) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(MyFileActivity.this).inflate(R.layout.item_share_choose, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView tvMingwen = (TextView) view.findViewById(R.id.tv_item_share_choose_mingwen);
        TextView tvNotice = (TextView) view.findViewById(R.id.tv_share_notice);
        TextView tvMiwen = (TextView) view.findViewById(R.id.tv_item_share_choose_miwen);
        TextView tvLianjie = (TextView) view.findViewById(R.id.tv_item_share_choose_lianjie);
        // Html.fromHtml renders the bold labels in the notice text.
        tvNotice.setText(Html.fromHtml("<font><b><tt>说明：</tt></b><br />" +
                "<b><tt>明文文件：</tt></b>分享明文文件可以使用其他第三方软件打开，方便打印；<br />" +
                "<b><tt>密文文件：</tt></b>除移证签APP您选择的解密人，其他任何人任何软件都无法解密打开；<br />" +
                "<b><tt>链接分享：</tt></b>如果接收分享人没有安装APP，会引导其安装APP或直接使用APP打开分享的文件，可以分享给没有注册APP的好友。</font>"));
        tvMingwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (SPUtils.getString("userIdentity", "").equals("1")) {
                } else {
                    Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                    return;
                }
                shareFileMingwen();
            }
        });
        tvMiwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出2个选择,分别是直接分享 和 选择好友后分享(这种需要选择赋权人)
                alertDialog.cancel();
                if (SPUtils.getString("userIdentity", "").equals("1")) {
                } else {
                    Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                    return;
                }
                showShareMiWenChooseDialog();
            }
        });
        tvLianjie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                shareFileUrl();
            }
        });
    }

    /**
     * Second choice for encrypted sharing: to chosen recipients (SHARE_APPOINT) or direct
     * (SHARE_DIRECT).
     */
    private void showShareMiWenChooseDialog() {
        if (listSelect.size() != 1) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(MyFileActivity.this).inflate(R.layout.item_share_miwen_choose, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        TextView sharenotice_appoint = (TextView) view.findViewById(R.id.tv_appoint);
        TextView sharenotice_direct = (TextView) view.findViewById(R.id.tv_direct);
        sharenotice_appoint.setText(Html.fromHtml("<font><b><tt>说明：</tt></b>先选择可解密人，系统将使用指定人的密钥对文件进行加密，只有被选择的人可以解密，其他任何人无法解密。</font>"));
        sharenotice_direct.setText(Html.fromHtml("<font><b><tt>说明：</tt></b>解密该文件时需要先向发件人申请解密密钥，发件人同意分发密钥后才能继续解密。</font>"));
        alertDialog.show();
        view.findViewById(R.id.tv_item_share_choose_mingwen_appoint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                //发送给指定人
                shareFileMiwen(SHARE_APPOINT);
            }
        });
        view.findViewById(R.id.tv_item_share_choose_miwen_direct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                shareFileMiwen(SHARE_DIRECT);//直接分享
            }
        });
    }

    /**
     * 分享密文文件
     *
     * @param shareFileMiwenDirect   1:选择指定人   2:不选择指定人
     */
    private void shareFileMiwen(int shareFileMiwenDirect) {
        // Looks up the cached "<id>.pdf" the same way an item click does. Id and show name are
        // read before cancelCheckBox at the end clears listSelect, and the download path receives
        // the bean itself for the same reason.
        String filePath = "";
        filesPathList.clear();
        String sdpath = Environment.getExternalStorageDirectory().getPath();
        search(new File(sdpath + File.separator + "yizhengqian"));
        String id = listSelect.get(0).getId();
        String showName = listSelect.get(0).getFileShowName();
        for (String a : filesPathList) {
            if (a.endsWith("/" + id + ".pdf")) {
                //这个文件以及存在了
                filePath = a;
                break;
            }
        }
        // Not cached: download first and continue in downloadPostWithRename with the same share
        // type.
        if (TextUtils.isEmpty(filePath)) {
            createMyDialog("正在加密文档,请稍候···");
            showMyDialog();
            //下载文档后在加密
            DownloadFile(shareFileMiwenDirect, listSelect.get(0));
        } else {
            // Appointed sharing hands the path to ChooseFriendActivity with type 2. Direct sharing
            // re-encrypts an encrypted file through shareFileMiWenDirect and shares a plain file
            // unchanged under its show name.
            File file = new File(filePath);
            //分享--指定人
            if (shareFileMiwenDirect == SHARE_APPOINT) {
                //发送到我的好友页面
                startActivity(new Intent(MyFileActivity.this, ChooseFriendActivity.class).putExtra("fileBankId", id).putExtra("filePath", filePath).putExtra("type", 2).putExtra("showName", showName).putExtra("miWenShareType", shareFileMiwenDirect));
            } else if (shareFileMiwenDirect == SHARE_DIRECT) {
                //分享--不指定人
                if (CryptFormatUtils.isFormat(file)) {
                    //密文文件且已经过了赋权,可以拿着密文文件去赋权
                    shareFileMiWenDirect(filePath, showName, id);
                } else {
                    //弹出系统编辑框  分享密文文件
                    ShowSystemShareDialogWithName(filePath, id, showName);
                }
            }
        }
        //最后注销返回键取消操作
        cancelCheckBox();
    }

    /**
     * 分享明文文档
     */
    private void shareFileMingwen() {
        // Plain share of the single selected row. A cached encrypted copy is decrypted into the
        // temporary folder and shared through the shareFile action; a cached plain copy is shared
        // under its show name; an uncached one is downloaded with share type 0.
        String filePath = "";
        filesPathList.clear();
        String sdpath = Environment.getExternalStorageDirectory().getPath();
        search(new File(sdpath + File.separator + "yizhengqian"));
        List<String> copyFiles = new ArrayList<>();
        copyFiles.addAll(filesPathList);
        String id = listSelect.get(0).getId();
        for (String a : filesPathList) {
            if (a.endsWith("/" + id + ".pdf")) {
                //这个文件以及存在了
                filePath = a;
                break;
            }
        }
        Log.e("wk", listSelect.get(0).getId());
        if (TextUtils.isEmpty(filePath)) {
            createMyDialog("正在解密文档,请稍候...");
            showMyDialog();
            //下载文档后再解密
            DownloadFile(0, listSelect.get(0));
        } else {
            //创建文件
            File file = new File(filePath);
            if (CryptFormatUtils.isFormat(file)) {
                //密文文件 需要进行解密,之后再发送
                String showName = listSelect.get(0).getFileShowName();
                createMyDialog("正在解密文档,请稍候...");
                showMyDialog();
                decryptFileToShareFile(file, showName, id);
            } else {
                //明文文件  直接发送
                ShowSystemShareDialogWithName(filePath, id, listSelect.get(0).getFileShowName());
            }
        }
        //最后注销返回键取消操作
        cancelCheckBox();
    }

    /**
     * Downloads a bank document into the app folder as "<id>.pdf" with the user's encryption cert,
     * then continues by share type. If no cert is available, the catch closes the dialog and shows
     * the cert toast.
     */
    private void DownloadFile(final int shareFileMiwenDirect, final FileListBean.DataBean.ContentBean contentBean) {

        try {
            String userCryptCert = CertUtil.getEncryptCert(MyFileActivity.this).getCertB64();
            FormBody formBody = new FormBody.Builder()
                    .add("passCode", passCode)
                    .add("id", contentBean.getId())
                    .add("cryptCert", userCryptCert)
                    .build();
            downloadPostWithRename(MyUrl.DOWNLOADFILE, formBody, contentBean.getId() + ".pdf", shareFileMiwenDirect, contentBean);
        } catch (Exception e) {
            hideMyDialog();
            Toast.makeText(MyFileActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The download is saved in the app folder under fileName, and onDownloadSuccess rebuilds that
     * path. contentBean is null for the open case (-1) and is read only in the branches for share
     * types 0, 1 and 2.
     */
    private void downloadPostWithRename(String urlString, final RequestBody requestData, final String fileName, final int shareType, final FileListBean.DataBean.ContentBean contentBean) {
        DownloadUtil.get().downloadPostWithRename(urlString, requestData, "yizhengqian", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Log.e("wk", "下载成功");
                String filePathTwo = Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian" + File.separator + fileName;
                // Share type 0: an encrypted file goes to handler message 5 rather than being
                // decrypted here; the JSON carries path, show name and bank id.
                if (shareType == 0) {
                    //明文---直接发送
                    hideMyDialog();
                    //创建文件
                    File fileAfterHandle2 = new File(filePathTwo);
                    //判断文件是否加密
                    if (CryptFormatUtils.isFormat(fileAfterHandle2)) {
                        //先解密,再发送到系统分享页面
                        Message message = new Message();
                        message.what = 5;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("filePath", filePathTwo);
                        jsonObject.put("showName", contentBean.getFileShowName());
                        jsonObject.put("fileBankId", contentBean.getId());
                        message.obj = jsonObject.toString();
                        handler.sendMessage(message);
                    } else {
                        //弹出系统编辑框  分享明文文件
                        ShowSystemShareDialogWithName(filePathTwo, contentBean.getId(), contentBean.getFileShowName());
                    }
                } else if (shareType == SHARE_APPOINT) {
                    //密文---选择联系人
                    hideMyDialog();
                    File file1 = new File(filePathTwo);
                    //发送到我的好友页面
                    startActivity(new Intent(MyFileActivity.this, ChooseFriendActivity.class).putExtra("fileBankId", contentBean.getId()).putExtra("filePath", filePathTwo).putExtra("type", 2).putExtra("showName", contentBean.getFileShowName()).putExtra("miWenShareType", shareType));
                } else if (shareType == SHARE_DIRECT) {
                    //密文---直接发送
                    hideMyDialog();
                    //验证是否加密
                    File file2 = new File(filePathTwo);
                    // Share type SHARE_DIRECT: an encrypted file triggers shareFileMiWenDirect on
                    // the main thread through message 3, and a plain one is shared directly under
                    // its show name.
                    if (CryptFormatUtils.isFormat(file2)) {
                        //密文文件且已经过了赋权,可以拿着密文文件去赋权
                        Log.e("wk", contentBean.getFileShowName() + "----" + filePathTwo);
                        Message message = new Message();
                        message.what = 3;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("filePath", filePathTwo);
                        jsonObject.put("showName", contentBean.getFileShowName());
                        jsonObject.put("fileBankId", contentBean.getId());
                        message.obj = jsonObject.toString();
                        handler.sendMessage(message);
                    } else {
                        //弹出系统编辑框  分享密文文件
                        ShowSystemShareDialogWithName(filePathTwo, contentBean.getId(), contentBean.getFileShowName());
                    }
                } else {
                    //文件列表点击,打开文档
                    hideMyDialog();
                    // Any other share type opens the document; the download path is used for both
                    // filePath and filePathOri.
                    Intent intent = new Intent();
                    intent.setAction("com.MyFileFragment.fileDownload");
                    intent.putExtra("isSuccess", true);
                    intent.putExtra("filePath", Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian" + File.separator + fileName);
                    intent.putExtra("filePathOri", Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian" + File.separator + fileName);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed() {
                hideMyDialog();
                Log.e("wk", "下载失败");
                Intent intent = new Intent();
                intent.setAction("com.MyFileFragment.fileDownload");
                intent.putExtra("isSuccess", false);
                sendBroadcast(intent);
            }
        }, fileName);
    }

    /**
     * Link sharing: ChooseFriendActivity receives type 1 with the id and show name, and nothing is
     * downloaded here.
     */
    private void shareFileUrl() {
        String id = listSelect.get(0).getId();
        String showName = listSelect.get(0).getFileShowName();
        //打开选择联系人的界面
        startActivity(new Intent(MyFileActivity.this, ChooseFriendActivity.class).putExtra("fileBankId", id).putExtra("showName", showName).putExtra("type", 1));
        //取消选中状态
        cancelCheckBox();
    }

    /**
     * Direct encrypted share. The server returns serverCert as one cert or several joined by
     * commas, and each must parse into a Cert. The file is then rewritten on a worker thread by
     * CryptFormatUtils.genFile2, with the user's encryption cert and those certs, into
     * temporary/<show name>.pdf, and handler message 2 shares the result.
     */
    private void shareFileMiWenDirect(final String filePath, final String realName, final String fileID) {
        //申请赋权(查询APP证书)
        SendRequest.shareFileToFriend(passCode, "", 2, fileID, new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                hideMyDialog();
                Log.e("wkSuccess", s);
                if (s.contains("html>") || TextUtils.isEmpty(s)) {
                    Toast.makeText(MyFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObjectMain2 = JSON.parseObject(s);
                if (jsonObjectMain2.getIntValue("status") == 0) {
                    List<Cert> certs = null;
                    List<String> certJsons = new ArrayList<>();
                    JSONObject jsonObject2 = jsonObjectMain2.getJSONObject("data");
                    String certStr = jsonObject2.getString("serverCert");
                    // Example: "c1,c2" gives two entries and "c1" gives one. A cert that fails to
                    // parse is skipped, so the size check below catches it: two strings but one
                    // parsed cert stops with a toast.
                    if (certStr.contains(",")) {
                        String[] strings = certStr.split(",");
                        for (int i = 0; i < strings.length; i++) {
                            certJsons.add(strings[i]);
                        }
                    } else {
                        certJsons.add(certStr);
                    }
                    //检验收件人证书是否正确(可以正确创建证书)
                    certs = new ArrayList<>();
                    for (int ii = 0; ii < certJsons.size(); ++ii) {
                        try {
                            Cert dst0 = ObjectFactory.getInstance(MyFileActivity.this).createCert();
                            dst0.parse(certJsons.get(ii));
                            certs.add(dst0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (certJsons.size() != certs.size()) {
                        Toast.makeText(MyFileActivity.this, "证书解析异常", Toast.LENGTH_LONG).show();
                        return;
                    }
                    final Cert encryptCert = CertUtil.getEncryptCert(MyFileActivity.this);
                    if (encryptCert == null) {
                        Toast.makeText(MyFileActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    final File file2 = new File(filePath);
                    final String showName = realName;
                    WKUtils.createFile();
                    // The copy is named after the show name so the shared file carries it.
                    // WKUtils.createFile is called first, the same call decryptFileToShareFile
                    // makes before writing into the temporary folder.
                    final String copyFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yizhengqian" + File.separator + "temporary" + File.separator + showName + ".pdf";
                    //先解密,再生成密文文件----同时进行赋权
                    final List<Cert> finalCerts = certs;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            JSONObject jsonObject = new JSONObject();
                            Message msg = new Message();
                            msg.what = 2;
                            // Success and failure both send message 2; the isSuccess flag in the
                            // JSON tells the handler which one happened.
                            try {
                                //加密---赋权(查询APP证书)---密文
                                CryptFormatUtils.genFile2(encryptCert, file2, copyFilePath, finalCerts, true);
                                jsonObject.put("isSuccess", true);
                                jsonObject.put("filePath", copyFilePath);
                                jsonObject.put("fileId", fileID);
                                msg.obj = jsonObject.toString();
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                Log.e("wkException", e.toString());
                                jsonObject.put("isSuccess", false);
                                jsonObject.put("msg", e.toString());
                                msg.obj = jsonObject.toString();
                                handler.sendMessage(msg);
                            }
                            Looper.myLooper().quit();
                            Looper.loop();
                        }
                    }).start();
                } else {
                    Toast.makeText(MyFileActivity.this, "" + jsonObjectMain2.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable call) {
                hideMyDialog();
                Log.e("wkFailure", call.toString());
                Toast.makeText(MyFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Decrypts for a plain share into temporary/<show name>.pdf and broadcasts shareFile with that
     * path; failure uses the decrypt action, as in decryptFile. It shows no dialog itself; callers
     * that want one show it first, and message 4 hides it.
     */
    public void decryptFileToShareFile(final File parseFile, final String showName, final String fileId) {
        final Cert encryptCert = CertUtil.getEncryptCert(MyFileActivity.this);
        if (encryptCert == null) {
            Log.e("wk----", "encryptCert为空");
            Toast.makeText(MyFileActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Message message = new Message();
                message.what = 4;
                try {
                    //创建temporary文件夹
                    WKUtils.createFile();
                    //解密到这个文件夹中
                    String sdcardPath3 = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // Example: show name "Contract" gives <external storage>/<app
                    // folder>/temporary/Contract.pdf.
                    String desPath = sdcardPath3 + File.separator + "yizhengqian" + File.separator + "temporary" + File.separator
                            + showName + ".pdf";
                    CryptFormatUtils.genFile(encryptCert, parseFile, desPath);
                    //隐藏进度条
                    handler.sendMessage(message);
                    //解密成功则发送分享的广播
                    Intent intent = new Intent();
                    intent.setAction("com.MyFileFragment.shareFile");
                    intent.putExtra("filePath", desPath);
                    intent.putExtra("fileId", fileId);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    //隐藏进度条
                    handler.sendMessage(message);
                    //解密失败则发送解密失败的广播
                    Intent intent = new Intent();
                    intent.setAction("com.MyFileFragment.decrypt");
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("msg", e.toString());
                    intent.putExtra("fileId", fileId);
                    sendBroadcast(intent);
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Teardown order: unregister the receiver so no more actions arrive, flag isDestroyed for the
     * async task, and drop pending handler messages so worker results do not reach a finished
     * activity. After that, temporary and decrypted files are deleted and the per-document SPUtils
     * keys cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        isDestroyed = true;
        handler.removeCallbacksAndMessages(null);
        //删除临时文件temporary,copyFile
        WKUtils.delete();
        //删除解密文件
        WKUtils.deleteDecryptFile();
        WKUtils.deleteDecryptFile();
        //清空临时存储
        SPUtils.setString("fileId", "");
        SPUtils.setString("fileShowName", "");
        SPUtils.setString("temporaryFilePath", "");
        SPUtils.setString("fileBankLogId", "");
        // Matches the addActivity call in initView.
        ActivityUtils.getInstance().removeActivity(MyFileActivity.this);
        Log.e("hg", "销毁销毁-----");
    }

    /**
     * Uploads the edited file at temporaryFilePath with the given hash, id, log id and show name.
     * When isShare is set, every outcome is answered with the local ClosePdf broadcast: true only
     * after a successful upload, false for HTML, missing data or a network failure.
     */
    private void uploadFileBank(String fileHash, String id, String fileBankLogId, String fileShowName, final boolean isShare) {
        //isShare:是否是分享来的
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                createMyDialog("请稍候···");
                showMyDialog();
            }
        });
        // This local passCode shadows the field and is read fresh from SPUtils.
        String passCode = SPUtils.getString("passCode", "");
        final String filePath = SPUtils.getString("temporaryFilePath", "");
        SendRequest.uploadFileBank(passCode, fileHash, filePath, id, fileBankLogId, fileShowName, "1", new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                hideMyDialog();
                Log.e("wkSuccess", s);
                if (s.contains("html>")) {
                    Toast.makeText(MyFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    if (isShare) {
                        Log.e("hg-My", "接收到广播444");
                        LocalBroadcastUtils.getInstance(MyFileActivity.this).senBroadcast("com.MyFileActivity.ClosePdf", false);
                    }
                    return;
                }
                JSONObject jsonObjectMain = JSON.parseObject(s);
                JSONObject jsonObject = jsonObjectMain == null ? null : jsonObjectMain.getJSONObject("data");
                if (jsonObject == null) {
                    Toast.makeText(MyFileActivity.this, (jsonObjectMain == null ? "" : jsonObjectMain.getString("msg")) + "", Toast.LENGTH_LONG).show();
                    if (isShare) {
                        LocalBroadcastUtils.getInstance(MyFileActivity.this).senBroadcast("com.MyFileActivity.ClosePdf", false);
                    }
                    return;
                }
                //删除刚才上传成功的文件
                File file = new File(filePath);
                // After success the uploaded temp file is deleted, the cached copy of the returned
                // id is handed to WKUtils.deleteFileWithId, and temporaryFilePath is cleared
                // before the list reloads.
                if (file.exists()) {
                    file.delete();
                }
                //这个文件已经存在,需要在文件夹中删除这个文件
                WKUtils.deleteFileWithId(jsonObject.getString("id"));
                //刷新列表
                SPUtils.setString("temporaryFilePath", "");
                showFileList(true);

                if (isShare) {
                    Log.e("hg-My", "接收到广播555");
                    LocalBroadcastUtils.getInstance(MyFileActivity.this).senBroadcast("com.MyFileActivity.ClosePdf", true);
                }
            }

            @Override
            public void onFailure(Throwable call) {
                hideMyDialog();
                Log.e("wkFailure", call.toString());
                if (isShare) {
                    Log.e("hg-My", "接收到广播555----");
                    LocalBroadcastUtils.getInstance(MyFileActivity.this).senBroadcast("com.MyFileActivity.ClosePdf", false);
                }
            }
        });
    }

    /**
     * Handles the viewer closing. Only DocResult "finished" acts: the MD5 decides whether the
     * edited file differs from the listed version, which leads either to an upload request or to
     * discarding the decrypted copy. Afterwards fileBankLogId, fileId and fileShowName are
     * cleared.
     */
    public void HandlePdfClose(Intent intent) {
        String docCheck = intent.getStringExtra("DocResult");
        boolean isShare = intent.getBooleanExtra("isShare",false);
        if (docCheck.equals("finished")) {
            if (isShare) {
                Log.e("hg-My", "接收到广播1111");
            }
            //右上角点击【完成】操作
            //要先对比文件MD5与列表中那个文件的MD5,判断是否有改变
            //有改变表明已经修改,需要重新上传---上传之后显示到列表
            String filePathAfterEdit = SPUtils.getString("temporaryFilePath", "");
            // A null MD5 returns early, before the SPUtils keys at the end are cleared.
            String mMD5 = WKUtils.getFileMD5(filePathAfterEdit);
            if (mMD5 == null) {
                Log.e("wk", "获取文件MD5失败");
                if (isShare) {
                    Log.e("hg-My", "接收到广播1111----");
                    LocalBroadcastUtils.getInstance(MyFileActivity.this).senBroadcast("com.MyFileActivity.ClosePdf", false);
                }
                return;
            }
            // Uploading is the default. It is skipped only when a row's "<id>.pdf" equals the file
            // name with the decrypted-copy prefix removed and that row's fileHash equals the new
            // MD5. Example: ".../<prefix>42.pdf" becomes "42.pdf" and matches row 42. A file
            // matching no row is uploaded with an empty id and show name.
            boolean isNeedUpload = true;
            for (int i = 0; i < list.size(); i++) {
                if (new File(filePathAfterEdit).getName().replace("解密明文", "").equals(list.get(i).getId() + ".pdf")) {
                    if (mMD5.equals(list.get(i).getFileHash())) {
                        //文件MD5并未改变
                        isNeedUpload = false;
                        break;
                    }
                }
            }
            if (isNeedUpload) {
                if (isShare) {
                    Log.e("hg-My", "接收到广播222");
                }
                //需要上传文件---上传成功以后,需要把本地旧文件删除,然后刷新页面
                Log.e("wk", "文件需要上传");
                //获取文件对应的fileBankId
                String fileBankId = "";
                String fileShowName = "";
                for (int i = 0; i < list.size(); i++) {
                    if (new File(filePathAfterEdit).getName().replace("解密明文", "").equals(list.get(i).getId() + ".pdf")) {
                        fileBankId = list.get(i).getId();
                        fileShowName = list.get(i).getFileShowName() + ".pdf";
                        break;
                    }
                }
                // The upload goes through the fileUpload action and carries the stored
                // fileBankLogId, so uploadFileBank sends it along with the file.
                Intent intentFileUpload = new Intent();
                intentFileUpload.setAction("com.MyFileFragment.fileUpload");
                intentFileUpload.putExtra("fileHash", mMD5);
                intentFileUpload.putExtra("id", fileBankId);
                intentFileUpload.putExtra("fileShowName", fileShowName);
                intentFileUpload.putExtra("fileBankLogId", SPUtils.getString("fileBankLogId", ""));  //携带上原来的签名授权信息
                if (isShare) {
                    intentFileUpload.putExtra("isShare", true);//是签名后分享来的
                }
                sendBroadcast(intentFileUpload);
            } else {
                Log.e("wk", "文件未改变");
                //不需要上传,删除当前阅读的解密文件
                WKUtils.deleteDecryptFile();
                //重置临时文件路径
                SPUtils.setString("temporaryFilePath", "");
                // Unchanged: the decrypted copy is removed, temporaryFilePath reset and the list
                // reloaded.
                showFileList(true);
                if (isShare) {
                    Log.e("hg-My", "接收到广播222----");
                    LocalBroadcastUtils.getInstance(MyFileActivity.this).senBroadcast("com.MyFileActivity.ClosePdf", false);
                }
            }
            //并且清除掉当前临时id和正在阅读文件名
            SPUtils.setString("fileBankLogId", "");
            SPUtils.setString("fileId", "");
            SPUtils.setString("fileShowName", "");
            // Removes the marker that signPdf adds when it starts the viewer.
            ActivityUtils.getInstance().removeActivityStr("MyFileActivityOpenPdf");
        }
    }

    /**
     * Handles the viewer's sign result. Only signResult "0" together with a seal SN or seal image
     * id leads anywhere: the use is recorded by saveSealAuthLog against a fileBankLogId. The
     * stored show name is preferred over the pdfName extra.
     */
    public void HandleSign(Intent intent) {
        String signResult = intent.getStringExtra("signResult");
        if ("0".equals(signResult)) {
            //成功
            String sealSN = intent.getStringExtra("sealSN");
            String sealId = intent.getStringExtra("sealId");
            String pdfName = SPUtils.getString("fileShowName", "");
            if (pdfName.equals("")) {
                //没有存储显示名称,使用广播中的名字
                pdfName = intent.getStringExtra("pdfName");
            }
            String passCode = SPUtils.getString("passCode", "");
            String userId = SPUtils.getString("userId", "");
            if (!TextUtils.isEmpty(sealSN) || !TextUtils.isEmpty(sealId)) {
                String fileBankLogId = SPUtils.getString("fileBankLogId", "");
                //上传文档以获得文档id
                //查看文件对应id
                if (TextUtils.isEmpty(fileBankLogId)) {
                    // Without a log id yet, the bank row is found by the same prefix-stripped name
                    // match as in HandlePdfClose, and an upload call with an empty hash and path
                    // is made just to obtain one.
                    String filePathAfterEdit = SPUtils.getString("temporaryFilePath", "");
                    String id = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (new File(filePathAfterEdit).getName().replace("解密明文", "").equals(list.get(i).getId() + ".pdf")) {
                            id = list.get(i).getId();
                            break;
                        }
                    }
                    final String finalPdfName = pdfName;
                    SendRequest.uploadFileBank(passCode, "", "", id, "", "", "1", new MOkCallBack() {
                        @Override
                        public void onSuccess(String s) {
                            Log.e("wkSuccess", s);
                            if (s.contains("html>")) {
                                Toast.makeText(MyFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                return;
                            }
                            JSONObject jsonObjectMain = JSON.parseObject(s);
                            // The log id is read from returnJson, stored for the upload in
                            // HandlePdfClose, then passed to saveSealAuthLog.
                            JSONObject jsonObject = jsonObjectMain.getJSONObject("returnJson");
                            String fileBankLogId = jsonObject.getString("fileBankLogId");
                            SPUtils.setString("fileBankLogId", fileBankLogId);
                            JSONObject jsonObject2 = jsonObjectMain.getJSONObject("data");
                            saveSealAuthLog(passCode, userId, sealSN, sealId, finalPdfName, fileBankLogId);
                        }

                        @Override
                        public void onFailure(Throwable call) {
                            Log.e("wkFailure", call.toString());
                            Toast.makeText(MyFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // Log id already known, so the use is recorded directly.
                    saveSealAuthLog(passCode, userId, sealSN, sealId, pdfName, fileBankLogId);
                }
            }
        }
    }

    /**
     * Opens a file for signing. After the identity, existence and MD5 checks, it records the path
     * in temporaryFilePath (unless fileType is "0"), builds a JSON request for SyncUtils.signPdf
     * in the background, and starts PDFViewActivity with the result.
     */
    public void signPdf(String filePath, String realName, String filePathOri) {
        if (SPUtils.getString("userIdentity", "").equals("1")) {
        } else {
            Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
            return;
        }
        Log.e("wk", "filePath==" + filePath);
        File file2 = new File(filePath);
        if (!file2.exists()) {
            Toast.makeText(MyFileActivity.this, "文件不存在", Toast.LENGTH_LONG).show();
            return;
        }
        final String hash = WKUtils.getFileMD5(filePath);
        if (hash == null) {
            Toast.makeText(MyFileActivity.this, "获取文件MD5失败", Toast.LENGTH_LONG).show();
            return;
        }
        //文档类型不为0时,记录临时文件路径
        String fileType = com.wk.mobilesignaar.utils.SPUtils.getString("fileType", "0");
        // fileType is read through the other SPUtils class; temporaryFilePath is what
        // HandlePdfClose, HandleSign and uploadFileBank read later.
        if (!fileType.equals("0")) {
            SPUtils.setString("temporaryFilePath", filePath);
        }
        MyAsyncTask.newBuilder()
                .setPreExecute(new IPreExecute() {
                    @Override
                    public void onPreExecute() {
                        createMyDialog("正在打开文档,请稍候···");
                        showMyDialog();
                    }
                })
                .setDoInBackground(new IDoInBackground<String, Integer, String>() {
                    @Override
                    public String doInBackground(IPublishProgress<Integer> publish, String... params) {
                        try {
                            // fileBankId comes from the SPUtils key fileId and is empty for a file
                            // not yet in the bank. extension is nested as a string, and the share
                            // and send actions parse it back to read fileBankId.
                            org.json.JSONObject json = new org.json.JSONObject();
                            json.put("fileBankId", SPUtils.getString("fileId", ""));
                            json.put("realName", realName);
                            json.put("packName", getPackageName());
                            json.put("shareName", "activity.File.ShareFileUrlActivity");
                            json.put("sendName", "activity.Friend.ChooseFriendActivity");
                            org.json.JSONObject jsonExtension = new org.json.JSONObject();
                            jsonExtension.put("filePath", filePath);
                            jsonExtension.put("hash", hash);
                            jsonExtension.put("realName", realName);
                            jsonExtension.put("fileBankId", SPUtils.getString("fileId", ""));
                            jsonExtension.put("fileShowName", realName);
                            jsonExtension.put("filePathOri", filePathOri);
                            json.put("extension", jsonExtension.toString());
                            json.put("filePath", filePath);
                            String result = SyncUtils.signPdf(MyFileActivity.this, json);
                            return result;
                        } catch (Exception e) {
                            // Errors come back as a string with a fixed prefix, and onPostExecute
                            // tells them apart from a result by checking startsWith with that
                            // prefix.
                            return "异常" + e.getMessage();
                        }
                    }
                })
                .setViewActive(new IIsViewActive() {
                    @Override
                    public boolean isViewActive() {
                        // Reports false once onDestroy has run.
                        return !isDestroyed;
                    }

                })
                .setPostExecute(new IPostExecute<String>() {
                    @Override
                    public void onPostExecute(String result) {
                        hideMyDialog();
                        if (result.startsWith("异常")) {
                            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                        } else {
                            Intent pdfIntent = new Intent(MyFileActivity.this, PDFViewActivity.class);
                            pdfIntent.putExtra("json", result);
                            startActivity(pdfIntent);
                            // HandlePdfClose removes this marker again when the viewer finishes.
                            ActivityUtils.getInstance().addActivityStr("MyFileActivityOpenPdf");
                        }
                    }

                }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_my_file;
    }

    /**
     * Server-side deletion of the rows without a show name; ids are comma-joined as in deleteFile,
     * and both callbacks do nothing.
     */
    private void deleteFileById(List<FileListBean.DataBean.ContentBean> listNoFileName) {
        String passCode = SPUtils.getString("passCode", "");
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0; i < listNoFileName.size(); i++) {
            if (i == (listNoFileName.size() - 1)) {
                stringBuffer.append(listNoFileName.get(i).getId());
            } else {
                stringBuffer.append(listNoFileName.get(i).getId());
                stringBuffer.append(",");
            }
        }
        SendRequest.delBankfile(passCode, stringBuffer.toString(), new MOkCallBack() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailure(Throwable call) {

            }
        });
    }

    /**
     * Uploads a local file as a new bank document named realName + ".pdf" and stores the returned
     * id in fileId. It then downloads that document as "<id>.pdf" and broadcasts openPDF2, which
     * decrypts if needed and comes back to openPDF, this time on the signing path because fileId
     * is set.
     */
    private void uploadFileBankFirst(final String fileHash, final String filePath, final String realName) {
        //上传文件
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                createMyDialog("正在更新文档,请稍候···");
                showMyDialog();
            }
        });
        SendRequest.uploadFileBank(SPUtils.getString("passCode", ""), fileHash, filePath, "", "", realName + ".pdf", "1", new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.e("wkSuccess", s);
                // HTML: hide the dialog and stop. Otherwise the dialog stays up through the
                // download, and the openPDF2 case hides it.
                if (s.contains("html>")) {
                    hideMyDialog();
                    Toast.makeText(MyFileActivity.this, "无法从后台拿到数据", Toast.LENGTH_LONG).show();
                    return;
                }
                //获取id
                showFileList(false);
                JSONObject jsonObjectMain2 = JSON.parseObject(s);
                JSONObject jsonObject2 = jsonObjectMain2.getJSONObject("data");
                final String fileBankId = jsonObject2.getString("id");
                // fileId has to be set before openPDF runs again, because that case picks the
                // signing branch by it.
                SPUtils.setString("fileId", fileBankId);
                try {
                    //下载上传后的文件再打开
                    final String fileName = fileBankId + ".pdf";
                    String passCode = SPUtils.getString("passCode", "");
                    final String userCryptCert = CertUtil.getEncryptCert(MyFileActivity.this).getCertB64();
                    FormBody formBody = new FormBody.Builder()
                            .add("passCode", passCode)
                            .add("id", fileBankId)
                            .add("cryptCert", userCryptCert)
                            .build();
                    DownloadUtil.get().downloadPostWithRename(MyUrl.DOWNLOADFILE, formBody, "yizhengqian", new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess() {
                            //下载成功
                            Log.e("hg", "获取到id从外面打开文档下载成功");
                            String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian" + File.separator + fileName;
                            // fileShowName is set so that openPDF derives realName from it rather
                            // than from the downloaded path.
                            SPUtils.setString("fileShowName", realName + ".pdf");
                            Intent intent = new Intent();
                            intent.setAction("com.MyFileActivity.openPDF2");
                            intent.putExtra("filePath", filePath);
                            intent.putExtra("realName", realName);
                            intent.putExtra("filePathOri", filePath);
                            intent.putExtra("fileBankId", fileBankId);
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onDownloading(int progress) {

                        }

                        @Override
                        public void onDownloadFailed() {
                            hideMyDialog();
                            // A failed download clears fileId again, so a later open is not
                            // mistaken for a document already in the bank.
                            SPUtils.setString("fileId", "");
                            Toast.makeText(MyFileActivity.this, "文档更新失败", Toast.LENGTH_LONG).show();
                        }
                    }, fileName);
                } catch (Exception e) {
                    hideMyDialog();
                    SPUtils.setString("fileId", "");
                    Toast.makeText(MyFileActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable call) {
                Log.e("wkFailure", call.toString());
                hideMyDialog();
                Toast.makeText(MyFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}
