/*
 * Shows the files other users have shared with the current user, fetched from the server, and lets
 * the user open, delete, rename, forward or share them. Tapping an item finds or downloads a PDF
 * under the yizhengqian folder. If CryptFormatUtils recognises the file's format, it is decrypted
 * on a worker thread before MyFileFragment.signPdf opens it. Most steps hand off to the next by
 * broadcasting an action that this fragment's own receiver handles: download, then fileDownload,
 * then decrypt or openPDF; later the qianzhang and qianzhang.doc actions save seal audit logs and
 * send a changed file back through fileUpload. SPUtils keys fileId, fileShowName, fileBankLogId
 * and temporaryFilePath carry state between these steps. A long press switches to a multi-select
 * mode that also toggles static controls on FileMainFragment and MainActivity.
 */
package com.wk.mobilesign.fragment.File;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.File.ShareFileUrlActivity;
import com.wk.mobilesign.activity.Friend.AddFriendActivity;
import com.wk.mobilesign.activity.Friend.ChooseFriendActivity;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.adapter.File.SendToMeFileAdapter;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.CryptFormatUtils;
import com.wk.mobilesign.utils.DownloadUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesign.utils.view.CustomDialog;
import com.wk.mobilesignaar.bean.FileBankListBean;
import com.wk.mobilesignaar.utils.check.http.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Implements View.OnClickListener so the four buttons of the bottom operate bar all route to
 * onClick, which dispatches by view id.
 */
public class SendToMeFileFragment extends BaseFragment implements View.OnClickListener {
    private SwipeRefreshLayout srlFile;
    private TextView tvNoData;
    private ListView listView;
    private SendToMeFileAdapter sendToMeFileAdapter;
    /**
     * Items from the last successful getShareFile response whose fileShowName is non-null. The
     * adapter, the ListView positions and the fromUserList built in queryFriend all index into
     * this list in the same order.
     */
    private List<FileBankListBean.DataBean> list;
    /**
     * Selected items in the order they were tapped, used only in selection mode. Delete, forward,
     * rename and share read ids from it, and cancelCheckBox empties it.
     */
    private List<FileBankListBean.DataBean> listSelect;
    /**
     * Scratch output of search: callers clear it first, then search appends every matching PDF
     * path under the scanned folder.
     */
    private List<String> filesPathList;
    /**
     * Session code read once from SPUtils in initData and sent with most requests. Some handlers
     * reread it from SPUtils instead of using this field.
     */
    private String passCode = "";
    /**
     * True while in multi-select mode. Item taps then toggle selection instead of opening the
     * file, and pull-to-refresh stays disabled.
     */
    private boolean isLongClick = false;
    /**
     * Bottom operate bar and its buttons. Rename and share are hidden whenever more than one file
     * is selected.
     */
    private LinearLayout llFileOperate, llFileDelete, llFileRename, llFileSend, llFileShare;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_send_to_me_file;
    }

    /**
     * Binds the views and installs the refresh, tap, long-press and scroll listeners. No data is
     * loaded here; the lists the listeners use are created in initData.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        srlFile = view.findViewById(R.id.srl_my_file);
        tvNoData = view.findViewById(R.id.tv_my_file_no_data);
        listView = view.findViewById(R.id.lv_my_file);
        llFileOperate = view.findViewById(R.id.ll_my_file_operate);
        llFileDelete = view.findViewById(R.id.ll_my_file_delete);
        llFileRename = view.findViewById(R.id.ll_my_file_rename);
        llFileSend = view.findViewById(R.id.ll_my_file_send);
        llFileShare = view.findViewById(R.id.ll_my_file_share);

        llFileDelete.setOnClickListener(this);
        llFileRename.setOnClickListener(this);
        llFileSend.setOnClickListener(this);
        llFileShare.setOnClickListener(this);

        srlFile.setColorSchemeColors(getActivity().getResources().getColor(R.color.yellow_main));
        srlFile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole list from the server. The spinner is stopped
                // in both callbacks of showFileList, but not on a response that contains "html>".
                showFileList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Normal mode: opening a file. Selection mode is handled in the else branch
                // further down.
                if (!isLongClick) {
                    // isFastClick drops a repeated tap, so a second download or decryption of the
                    // same file is not started.
                    if (WKUtils.isFastClick()) {
                        return;
                    }
                    // Clears the copyFile and temporary subfolders before the scan, so files in
                    // them cannot be picked up as the local copy.
                    WKUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "yizhengqian" + File.separator + "copyFile");
                    WKUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "yizhengqian" + File.separator + "temporary");
                    String path = "";
                    // Rebuilds filesPathList by walking yizhengqian recursively, then takes the
                    // first path ending in "/<id>.pdf". For id 42, any .../42.pdf in any subfolder
                    // matches, but a decrypted copy named with a prefix before the id does not.
                    filesPathList.clear();
                    search(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian"));
                    String fileId = list.get(position).getId();
                    for (String pathOne : filesPathList) {
                        if (pathOne.endsWith("/" + fileId + ".pdf")) {
                            path = pathOne;
                            break;
                        }
                    }
                    // Saves the tapped id, and the display name with ".pdf" added, for the later
                    // openPDF and qianzhang handlers. A null or empty name leaves the previous
                    // values in SPUtils untouched.
                    if (list.get(position).getFileShowName() != null && !list.get(position).getFileShowName().equals("")) {
                        SPUtils.setString("fileId", list.get(position).getId());
                        SPUtils.setString("fileShowName", list.get(position).getFileShowName() + ".pdf");
                    }
                    // No local copy exists, so the file is downloaded. The POST carries passCode,
                    // the file id and the encryption certificate in base64, and the result is
                    // saved as <id>.pdf. The outcome arrives later as a fileDownload broadcast.
                    if (TextUtils.isEmpty(path)) {//先没有先下载
                        try {
                            String cryptCert = CertUtil.getEncryptCert(getActivity()).getCertB64();
                            RequestBody formBody = new FormBody.Builder()
                                    .add("passCode", passCode)
                                    .add("id", fileId)
                                    .add("cryptCert", cryptCert)
                                    .build();
                            downloadPostWithRename(MyUrl.DOWNLOADFILE, formBody, fileId + ".pdf");
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "加密证书获取失败", Toast.LENGTH_LONG).show();
                        }
                    } else {//有了做个加密校验
                        File file = new File(path);
                        // A local copy in the encrypted container format is decrypted first. A
                        // plain file goes straight to the openPDF broadcast.
                        if (CryptFormatUtils.isFormat(file)) {//解密
                            decryptFile(file, fileId);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.SendToMeFileFragment.openPDF");
                            intent.putExtra("filePath", path);
                            getActivity().sendBroadcast(intent);
                        }
                    }
                } else {
                    // Selection mode: toggles the item's flag and keeps listSelect in step. remove
                    // finds the same bean object that was added, because both lists hold the same
                    // instances.
                    if (list.get(position).isSelect()) {
                        list.get(position).setSelect(false);
                        sendToMeFileAdapter.notifyDataSetChanged();
                        listSelect.remove(list.get(position));
                    } else {
                        list.get(position).setSelect(true);
                        sendToMeFileAdapter.notifyDataSetChanged();
                        listSelect.add(list.get(position));
                    }
                    Log.e("wk", "选中" + listSelect.size() + "个文件");
                    // Rename and share work on one file only, so they show at exactly one
                    // selection and hide at more. At zero selections they keep whatever visibility
                    // they had before.
                    if (listSelect.size() == 1) {
                        llFileRename.setVisibility(View.VISIBLE);
                        llFileShare.setVisibility(View.VISIBLE);
                    } else if (listSelect.size() > 1) {
                        llFileRename.setVisibility(View.GONE);
                        llFileShare.setVisibility(View.GONE);
                    }
                    // The select-all label switches to its deselect text once every item is
                    // selected. isSelectAll reads this label to decide whether the next command
                    // selects all or clears all.
                    if(listSelect.size() == list.size()){
                        FileMainFragment.tvSelectAll.setText("全不选");
                    }else{
                        FileMainFragment.tvSelectAll.setText("全选");
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Entering selection mode. Refresh is disabled so that a drag cannot reload the
                // list and wipe the selection.
                srlFile.setEnabled(false);
                isLongClick = true;
                sendToMeFileAdapter.setLongClick(isLongClick);
                sendToMeFileAdapter.notifyDataSetChanged();
                // Replays the press as an item click. isLongClick is already true, so the click
                // takes the selection branch and selects the pressed row.
                listView.performItemClick(null, position, 0);
                // Selection mode swaps the scan icon for a cancel icon and shows the select-all
                // label on FileMainFragment. It also hides MainActivity's add button and bottom
                // bar; cancelCheckBox restores all of these.
                FileMainFragment.ivScan.setVisibility(View.GONE);
                FileMainFragment.ivFileSelectCancel.setVisibility(View.VISIBLE);
                FileMainFragment.tvSelectAll.setVisibility(View.VISIBLE);
                llFileOperate.setVisibility(View.VISIBLE);
                MainActivity.mainActivity.imgAdd.setVisibility(View.GONE);
                MainActivity.mainActivity.llBottom.setVisibility(View.GONE);//隐藏
                // Announces the mode change to other receivers as fileIsLongClick with value true.
                Intent intent = new Intent();
                intent.setAction("com.SendToMeFileFragment.fileIsLongClick");
                intent.putExtra("fileIsLongClick", isLongClick);
                getActivity().sendBroadcast(intent);
                // Returning true consumes the long press, so the normal click listener does not
                // also fire for it.
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Outside selection mode, pull-to-refresh is allowed only at the very top of the
                // list. That means the first visible position is 0 and that child's top is at 0,
                // or there is no child yet.
                if (!isLongClick) {
                    View firstChild = view.getChildAt(firstVisibleItem);
                    if (firstVisibleItem == 0 && (firstChild == null || firstChild.getTop() == 0)) {
                        srlFile.setEnabled(true);
                    } else {
                        srlFile.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Registers the receiver, loads passCode, creates the three lists and starts the first fetch.
     * The listeners and receiver cases rely on these fields being non-null, so this must run
     * before any of them fire.
     */
    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.MainActivity.onKeyDown");
        intentFilter.addAction("com.FileMainFragment.onPageSelected");
        intentFilter.addAction("com.SendToMeFileFragment.cancelCheckBox");
        intentFilter.addAction("com.SendToMeFileFragment.isSelectAll");
        intentFilter.addAction("com.SendToMeFileFragment.refresh");
        intentFilter.addAction("com.SendToMeFileFragment.decrypt");
        intentFilter.addAction("com.SendToMeFileFragment.openPDF");
        intentFilter.addAction("com.SendToMeFileFragment.fileDownload");
        intentFilter.addAction("com.SendToMeFileFragment.fileUpload");
        intentFilter.addAction("com.yizhengqian.qianzhang");
        intentFilter.addAction("com.yizhengqian.qianzhang.doc");
        // Registered with a permission named after the package plus ".permission.BROADCAST".
        // Android then delivers only broadcasts from senders that hold that permission.
        getActivity().registerReceiver(broadcastReceiver, intentFilter, getActivity().getPackageName() + ".permission.BROADCAST", null);
        // Session code read once here and kept for later requests.
        passCode = SPUtils.getString("passCode", "");
        list = new ArrayList<>();
        listSelect = new ArrayList<>();
        filesPathList = new ArrayList<>();
        showFileList();
    }

    /**
     * Handles every action registered in initData on the main thread. Each case is either one step
     * of the open, sign and upload chain or a selection command from another screen.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the fileModuleType string resource equals "0", every broadcast is ignored,
            // including this fragment's own chain steps.
            if (getResources().getString(R.string.fileModuleType).equals("0")) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                // The back key, a page switch and an explicit cancel all leave selection mode.
                // They act only when the mode is active, because cancelCheckBox resets UI shared
                // with other screens.
                case "com.MainActivity.onKeyDown":
                case "com.FileMainFragment.onPageSelected":
                case "com.SendToMeFileFragment.cancelCheckBox": {
                    if (isLongClick) {
                        cancelCheckBox();
                    }
                    break;
                }
                // Select-all commands are honoured only while in selection mode.
                case "com.SendToMeFileFragment.isSelectAll": {
                    if (isLongClick) {
                        isSelectAll();
                    }
                    break;
                }
                case "com.SendToMeFileFragment.refresh": {
                    showFileList();
                    break;
                }
                // Sent by the qianzhang.doc case once the edited file's MD5 differs from the
                // stored hash.
                case "com.SendToMeFileFragment.fileUpload": {//文件使用完成，开始上传
                    String fileHash = intent.getStringExtra("fileHash");
                    String id = intent.getStringExtra("id");
                    String fileBankLogId = intent.getStringExtra("fileBankLogId");
                    String fileShowName = intent.getStringExtra("fileShowName");
                    uploadFileBank(fileHash, id, fileBankLogId, fileShowName);
                    break;
                }
                // Only failure is handled here; a successful decryption is signalled by an openPDF
                // broadcast instead. On failure the wait dialog closes and
                // WKUtils.deleteFileWithId is called with the failed id.
                case "com.SendToMeFileFragment.decrypt": {
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    if (isSuccess) {

                    } else {
                        hideMyDialog();
                        WKUtils.deleteFileWithId(intent.getStringExtra("fileId"));
                    }
                    break;
                }
                case "com.SendToMeFileFragment.openPDF": {
                    hideMyDialog();
                    String filePath = intent.getStringExtra("filePath");
                    String nuellFileId = "";
                    try {
                        nuellFileId = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                    } catch (Exception e) {

                    }

                    // The display name saved at tap time, without its extension. For example,
                    // "report.pdf" gives "report", while a name with no dot gives an empty string.
                    String temporaryName = SPUtils.getString("fileShowName", "");
                    String temporaryFileName = "";
                    if (!TextUtils.isEmpty(temporaryName)) {
                        if (temporaryName.contains(".")) {
                            temporaryFileName = temporaryName.substring(0, temporaryName.lastIndexOf("."));
                        }
                    }
                    // The same file path is passed as both the second and the last argument of
                    // signPdf.
                    MyFileFragment.signPdf(SendToMeFileFragment.this, filePath, temporaryFileName, filePath);
                    // Marks the file as read on the server using the id saved at tap time. The
                    // result is only logged.
                    SendRequest.setRead(passCode, SPUtils.getString("fileId", ""), new MOkCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("wkSuccess", "setRead==" + result);
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            Log.e("wkFailure", "setRead==" + e.toString());
                        }
                    });
                    break;
                }
                case "com.SendToMeFileFragment.fileDownload": {
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    // The download succeeded, so the saved file is checked for the encrypted
                    // format, just as a local copy is in the tap handler.
                    if (isSuccess) {
                        String filePath = intent.getStringExtra("filePath");
                        File file = new File(filePath);
                        if (CryptFormatUtils.isFormat(file)) {//解密
                            // The id is the file name without its extension. For example,
                            // ".../yizhengqian/42.pdf" gives "42".
                            String fileId = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                            decryptFile(file, fileId);
                        } else {//拉起PDF组件
                            Intent intent1 = new Intent();
                            intent1.setAction("com.SendToMeFileFragment.openPDF");
                            intent1.putExtra("filePath", intent.getStringExtra("filePath"));
                            getActivity().sendBroadcast(intent1);
                        }
                    } else {
                        // Download failure: the dialog opened by downloadPostWithRename is closed
                        // here.
                        hideMyDialog();
                        Toast.makeText(getActivity(), "文件下载失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // Seal audit step. It records which seal was applied to the currently opened file.
                case "com.yizhengqian.qianzhang": {

                    //添加审计相关
                    if (FileMainFragment.viewPager != null) {
                        // Acts only when FileMainFragment's pager shows page index 1. The return
                        // leaves onReceive entirely, and when the pager is null the check is
                        // skipped.
                        if (FileMainFragment.viewPager.getCurrentItem() != 1) {//不在当前Tab页就不处理
                            return;
                        }
                    }
                    String signResult = intent.getStringExtra("signResult");
                    // Only a signResult of "0" that comes with a seal serial number or an image
                    // seal id leads to an audit log. All other results are dropped without a
                    // message.
                    if ("0".equals(signResult)) {
                        String sealSN = intent.getStringExtra("sealSN");
                        String sealImageId = intent.getStringExtra("sealId");
                        // Falls back to the pdfName extra when no display name was saved at tap
                        // time.
                        String fileShowName = SPUtils.getString("fileShowName", "");
                        if (fileShowName.equals("")) {
                            fileShowName = intent.getStringExtra("pdfName");
                        }

                        String passCode = SPUtils.getString("passCode", "");
                        String userId = SPUtils.getString("userId", "");
                        if (!TextUtils.isEmpty(sealSN) || !TextUtils.isEmpty(sealImageId)) {
                            String fileBankLogId = SPUtils.getString("fileBankLogId", "");
                            // No fileBankLogId is stored yet. A bank upload with an empty hash,
                            // empty path and the matching file id is sent, and the fileBankLogId
                            // returned in returnJson is stored before the audit log is saved with
                            // it.
                            if (TextUtils.isEmpty(fileBankLogId)) {
                                String temporaryFilePath = SPUtils.getString("temporaryFilePath", "");
                                //上传文件 查询匹配
                                String fileId = "";
                                // fileId becomes the first list item whose id appears inside
                                // temporaryFilePath. It stays empty if nothing matches.
                                for (int i = 0; i < list.size(); i++) {
                                    if (temporaryFilePath.contains(list.get(i).getId())) {
                                        fileId = list.get(i).getId();
                                        break;
                                    }
                                }
                                // Effectively final copy, so the callback below can capture the
                                // possibly reassigned name.
                                String finalFileShowName = fileShowName;
                                SendRequest.uploadFileBank(passCode, "", "", fileId, "", "", new MOkCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Log.e("wkSuccess", result);
                                        if (result.contains("html>")) {
                                            Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        try {
                                            JSONObject jsonObject = JSON.parseObject(result);
                                            String newFileBankLogId = jsonObject.getJSONObject("returnJson").getString("fileBankLogId");
                                            SPUtils.setString("fileBankLogId", newFileBankLogId);
                                            saveSealAuthLog(passCode, userId, sealSN, sealImageId, finalFileShowName, newFileBankLogId);
                                        } catch (Exception e) {
                                            Log.e("wkException", e.toString());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        Log.e("wkFailure", e.toString());
                                        Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                    }
                                });

                            } else {//审计 传文件名称
                                // A log id already exists, so the audit record is saved directly
                                // under it.
                                saveSealAuthLog(passCode, userId, sealSN, sealImageId, fileShowName, fileBankLogId);
                            }
                        }
                    }
                    break;
                }
                // Runs when the document view reports "finished". The MD5 of temporaryFilePath is
                // compared with the stored fileHash of the matching list item to decide whether to
                // upload.
                case "com.yizhengqian.qianzhang.doc": {
                    if (FileMainFragment.viewPager != null) {
                        if (FileMainFragment.viewPager.getCurrentItem() != 1) {//不在当前Tab页就不处理
                            return;
                        }
                    }
                    String DocResult = intent.getStringExtra("DocResult");
                    // Other DocResult values fall through to break without any action.
                    if (DocResult.equals("finished")) {
                        Log.e("wk", "PDF页面关闭_SendToMeFileFragment");
                        String temporaryFile = SPUtils.getString("temporaryFilePath", "");
                        String md5 = WKUtils.getFileMD5(temporaryFile);
                        // A null MD5 stops the handler before the SPUtils keys below are cleared.
                        if (md5 == null) {
                            Log.e("wk", "获取文件MD5失败");
                            return;
                        }
                        // isUpload ends up true when a matching item's hash equals the MD5, that
                        // is, when the file is unchanged; in that case nothing is uploaded.
                        boolean isUpload = false;//文件是否未改变
                        for (int i = 0; i < list.size(); i++) {
                            if (temporaryFile.contains(list.get(i).getId())) {
                                if (md5.equals(list.get(i).getFileHash())) {//如果一致就不上传
                                    isUpload = true;
                                    break;
                                }
                            }
                        }
                        // Changed file: the matching item's id and name with ".pdf" are looked up
                        // and broadcast as fileUpload, together with the MD5 and the current
                        // fileBankLogId.
                        if (!isUpload) {
                            Log.e("wk", "文件需要上传");
                            String fileId = "";
                            String fileName = "";
                            for (int i = 0; i < list.size(); i++) {
                                if (temporaryFile.contains(list.get(i).getId())) {
                                    fileId = list.get(i).getId();
                                    fileName = list.get(i).getFileShowName() + ".pdf";
                                    break;
                                }
                            }
                            Intent intent1 = new Intent();
                            intent1.setAction("com.SendToMeFileFragment.fileUpload");
                            intent1.putExtra("fileHash", md5);//文件MD5
                            intent1.putExtra("id", fileId);
                            intent1.putExtra("fileShowName", fileName);
                            intent1.putExtra("fileBankLogId", SPUtils.getString("fileBankLogId", ""));
                            getActivity().sendBroadcast(intent1);
                        } else {//是同一个文件就不上传 删除temporary的文件
                            Log.e("wk", "文件未改变");
                            //删除文件 清理缓存
                            WKUtils.deleteDecryptFile();
                            SPUtils.setString("temporaryFilePath", "");
                            showFileList();
                        }
                        // Clears the per-open keys in both branches. The fileUpload intent was
                        // already filled with the old fileBankLogId before this line clears it.
                        SPUtils.setString("fileBankLogId", "");//将fileBankLogId 清空
                        SPUtils.setString("fileId", "");//点击文件ID
                        SPUtils.setString("fileShowName", "");//点击文件名称
                    }
                    break;
                }
            }
        }
    };
    /**
     * Handler bound to the looper of the thread that constructs the fragment. It receives the
     * saveSealAuthLog result from that method's worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A toast is shown for every message. Only what 1, the image seal case, also calls
            // updateImageSealCount for the seal id carried in obj.
            Toast.makeText(getActivity(), "使用记录上传成功", Toast.LENGTH_LONG).show();
            if (msg.what == 1) {
                String sealId = (String) msg.obj;
                SendRequest.updateImageSealCount(passCode, sealId, new MOkCallBack() {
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
        }
    };

    /*显示未读消息数量*/
    private void showUnReadCount() {
        // One intent is created here and captured by whichever callback runs.
        Intent intent = new Intent();
        intent.setAction("com.FileMainFragment.changeCount");
        SendRequest.getShareUnReadCount(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    return;
                }
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = JSON.parseObject(result);
                    if (object.getIntValue("status") == 0) {
                        intent.putExtra("unReadCount", object.getIntValue("total"));
                        getActivity().sendBroadcast(intent);
                    } else {
                        intent.putExtra("unReadCount", 0);
                        getActivity().sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                intent.putExtra("unReadCount", 0);
                getActivity().sendBroadcast(intent);
            }
        });
    }

    //展示文件列表
    private void showFileList() {
        createMyDialog("请稍候···");
        showMyDialog();
        SendRequest.getShareFile(passCode, "1", "1000", new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                srlFile.setRefreshing(false);
                hideMyDialog();
                Log.e("wkSuccess", result);
                // A body containing "html>" is treated as a page rather than JSON and ends here,
                // before parsing.
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                FileBankListBean fileBankListBean = JSON.parseObject(result, FileBankListBean.class);
                if (fileBankListBean.getStatus() == 0) {
                    // Refills the same list object in place, skipping entries with a null display
                    // name, so positions taken earlier from list no longer apply.
                    list.clear();
                    for (int i = 0; i < fileBankListBean.getData().size(); i++) {
                        if (fileBankListBean.getData().get(i).getFileShowName() != null) {
                            list.add(fileBankListBean.getData().get(i));
                        }
                    }
                    if (list.size() > 0) {
                        tvNoData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // A new adapter is created on every successful load. queryFriend then
                        // supplies its per-row sender data.
                        sendToMeFileAdapter = new SendToMeFileAdapter(getActivity(), list);
                        listView.setAdapter(sendToMeFileAdapter);
                        sendToMeFileAdapter.notifyDataSetChanged();
                        sendToMeFileAdapter.setOnAddFriendListener(new SendToMeFileAdapter.onAddFriendListener() {
                            @Override
                            public void onAddFriendClick(int position) {
                                // Add-friend button. Company senders are named by company name and
                                // others by personal name; the phone number and type 0 are passed
                                // on to AddFriendActivity.
                                String phone = list.get(position).getFromUser().getPhoneNumber();
                                String name = "";
                                if (list.get(position).getFromUser().getIscompany() == 1) {
                                    name = list.get(position).getFromUser().getCompanyName().toString();
                                } else {
                                    name = list.get(position).getFromUser().getName();
                                }
                                startActivity(new Intent(getActivity(), AddFriendActivity.class)
                                        .putExtra("type", 0)
                                        .putExtra("phone", phone)
                                        .putExtra("name", name)
                                );
                            }
                        });
                        // The friend lookup runs only when at least one file is shown.
                        queryFriend();
                    } else {//无数据
                        tvNoData.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), fileBankListBean.getMsg() + "", Toast.LENGTH_LONG).show();
                    // A status message containing the re-login text sends the user to
                    // LoginActivity and finishes the host activity.
                    if (fileBankListBean.getMsg().contains("请重新登录")) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                }
                showUnReadCount();
            }

            @Override
            public void onFailure(Throwable e) {
                srlFile.setRefreshing(false);
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                showUnReadCount();
            }
        });
    }

    //查询好友列表
    private void queryFriend() {
        SendRequest.queryFriendByGroup(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    return;
                }
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getIntValue("status") == 0) {
                    JSONArray friendArray = jsonObject.getJSONArray("data");
                    if (friendArray.size() > 0) {
                        // This local list shadows the field, which is why the field is reached
                        // through SendToMeFileFragment.this below.
                        List list = new ArrayList<>();
                        for (int i = 0; i < friendArray.size(); i++) {
                            JSONArray jsonArray = friendArray.getJSONObject(i).getJSONArray("friends");
                            if (jsonArray != null) {
                                for (int j = 0; j < jsonArray.size(); j++) {
                                    JSONObject object = new JSONObject();
                                    object.put("name", jsonArray.getJSONObject(j).getString("name"));
                                    object.put("phoneNum", jsonArray.getJSONObject(j).getString("phoneNum"));
                                    list.add(object);
                                }
                            }
                        }
                        Log.e("wk", "friendList==" + list.toString());
                        List<JSONObject> fromUserList = new ArrayList<>();
                        for (int i = 0; i < SendToMeFileFragment.this.list.size(); i++) {
                            JSONObject object = new JSONObject();
                            String friendName = "";
                            boolean isShowAddFriend = true;
                            String phoneNum = SendToMeFileFragment.this.list.get(i).getFromUser().getPhoneNumber();
                            // A sender number containing "_" is cut to its first 11 characters
                            // before matching. For example, "12345678901_x" becomes "12345678901".
                            if(phoneNum.contains("_")){
                                phoneNum = phoneNum.substring(0,11);
                            }
                            // The first friend with an equal phoneNum supplies the name and hides
                            // the add-friend button. With no match the name stays empty and the
                            // button is shown.
                            for (int j = 0; j < list.size(); j++) {
                                if (phoneNum.equals(((JSONObject) list.get(j)).getString("phoneNum"))) {
                                    friendName = ((JSONObject) list.get(j)).getString("name");
                                    isShowAddFriend = false;
                                    break;
                                }
                            }
                            object.put("fromUserName", friendName);
                            object.put("isShowAddFriend", isShowAddFriend);
                            fromUserList.add(object);
                        }
                        // Reached only when the friend array is non-empty; otherwise the adapter
                        // keeps no sender data from this call.
                        sendToMeFileAdapter.setFromUserList(fromUserList);
                        sendToMeFileAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
            }
        });
    }

    //查找文件
    private void search(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File value : files) {
                    if (value.isDirectory()) {
                        search(value);
                    } else {
                        if (value.getName().endsWith("pdf")) {
                            filesPathList.add(value.getPath());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_file_delete://删除
                // With nothing selected, no confirmation dialog is shown.
                if (listSelect.size() == 0) {
                    return;
                }
                CustomDialog customerDialog = new CustomDialog(getActivity());
                customerDialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
                customerDialog.setTitle("提示");
                customerDialog.setMessage("是否删除文件?");
                customerDialog.setCancel("取消", new CustomDialog.IOnCancelListener() {

                    @Override
                    public void onCancel(CustomDialog dialog) {

                    }
                });
                customerDialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {

                    @Override
                    public void onConfirm(CustomDialog dialog) {
                        // The files are deleted only after the user confirms; cancel does nothing.
                        deleteFile();
                    }
                });
                customerDialog.show();
                break;
            case R.id.ll_my_file_rename://重命名
                renameFile();
                break;
            case R.id.ll_my_file_send://转发
                sendFile();
                break;
            case R.id.ll_my_file_share://分享
                shareFileUrl();
                break;
        }
    }

    //删除
    private void deleteFile() {
        filesPathList.clear();
        search(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian"));
        StringBuilder fileBankId = new StringBuilder();
        for (int i = 0; i < listSelect.size(); i++) {
            // Ids are joined with commas and no trailing comma. For example, ids a, b and c give
            // "a,b,c".
            if (i == (listSelect.size() - 1)) {
                fileBankId.append(listSelect.get(i).getId());
            } else {
                fileBankId.append(listSelect.get(i).getId());
                fileBankId.append(",");
            }
            // Any local PDF whose path contains the id is deleted, such as <id>.pdf or a decrypted
            // copy named with the id.
            for (String fileName : filesPathList) {
                if (fileName.contains(listSelect.get(i).getId())) {
                    File file = new File(fileName);
                    file.delete();
                }
            }
        }
        SendRequest.delBankfile(passCode, fileBankId.toString(), new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
                cancelCheckBox();
                showFileList();
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                cancelCheckBox();
                showFileList();
            }
        });
    }

    /**
     * Works only when exactly one file is selected. It opens a custom dialog whose confirm button
     * sends the trimmed new name to the server.
     */
    private void renameFile() {
        if (listSelect.size() != 1) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.item_file_rename, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        EditText etName = dialogView.findViewById(R.id.et_item_file_rename_name);
        ImageView ivEmptyName = dialogView.findViewById(R.id.iv_item_file_rename_empty_name);
        LinearLayout llCancel = dialogView.findViewById(R.id.ll_item_file_rename_cancel);
        LinearLayout llConfirm = dialogView.findViewById(R.id.ll_item_file_rename_confirm);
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
                String fileName = etName.getText().toString().trim();
                // An empty name is ignored silently, while a name containing / or \ is rejected
                // with a toast.
                if (TextUtils.isEmpty(fileName)) {
                    return;
                }
                if (fileName.contains("/") || fileName.contains("\\")) {
                    Toast.makeText(getActivity(), "文件名无效", Toast.LENGTH_LONG).show();
                    return;
                }
                // Rereads passCode from SPUtils. On both success and failure it ends selection
                // mode, reloads the list and closes the dialog.
                SendRequest.renameFile(SPUtils.getString("passCode", ""), listSelect.get(0).getId(), fileName, new MOkCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("wkSuccess", result);
                        if (result.contains("html>")) {
                            Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                        }
                        cancelCheckBox();
                        showFileList();
                        alertDialog.cancel();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.e("wkFailure", e.toString());
                        Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                        cancelCheckBox();
                        showFileList();
                        alertDialog.cancel();
                    }
                });
            }
        });
    }

    //转发
    private void sendFile() {
        if (listSelect.size() == 0) {
            return;
        }
        StringBuilder fileBankIds = new StringBuilder();
        for (int i = 0; i < listSelect.size(); i++) {
            if (i == (listSelect.size() - 1)) {
                fileBankIds.append(listSelect.get(i).getId());
            } else {
                fileBankIds.append(listSelect.get(i).getId());
                fileBankIds.append(",");
            }
        }
        startActivity(new Intent(getActivity(), ChooseFriendActivity.class)
                .putExtra("fileBankId", fileBankIds.toString())
        );
        cancelCheckBox();
    }

    //分享
    private void shareFileUrl() {
        if (listSelect.size() == 0) {
            return;
        }
        if (listSelect.size() == 1) {
            String id = listSelect.get(0).getId();
            String fileName = listSelect.get(0).getFileShowName();
            startActivity(new Intent(getActivity(), ShareFileUrlActivity.class)
                    .putExtra("fileBankId", id)
                    .putExtra("showName", fileName)
            );
        }
        cancelCheckBox();
    }

    /**
     * Leaves selection mode: clears every flag and listSelect, and restores rename, share and the
     * FileMainFragment and MainActivity controls. It needs the adapter built by showFileList.
     */
    private void cancelCheckBox() {
        srlFile.setEnabled(true);
        listSelect.clear();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(false);
        }
        isLongClick = false;
        //这里需要显示底部的添加好友，个人资料 这些入口
        sendToMeFileAdapter.setLongClick(isLongClick);
        sendToMeFileAdapter.notifyDataSetChanged();

        FileMainFragment.ivScan.setVisibility(View.VISIBLE);
        FileMainFragment.ivFileSelectCancel.setVisibility(View.GONE);
        FileMainFragment.tvSelectAll.setVisibility(View.INVISIBLE);
        llFileOperate.setVisibility(View.GONE);
        llFileRename.setVisibility(View.VISIBLE);
        llFileShare.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.imgAdd.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.llBottom.setVisibility(View.VISIBLE);//显示
        Intent intent = new Intent();
        intent.setAction("com.SendToMeFileFragment.fileIsLongClick");
        // Tells other receivers that selection mode is off, as fileIsLongClick with value false.
        intent.putExtra("fileIsLongClick", isLongClick);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Decides from the current label text. "全选" selects every item; any other text clears every
     * item. Selection mode stays on in both branches.
     */
    private void isSelectAll() {
        if (FileMainFragment.tvSelectAll.getText().equals("全选")) {
            FileMainFragment.tvSelectAll.setText("全不选");
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelect(true);
            }
            isLongClick = true;
            sendToMeFileAdapter.setLongClick(isLongClick);
            sendToMeFileAdapter.notifyDataSetChanged();

            listSelect.clear();
            listSelect.addAll(list);
            Log.e("wk", "选中" + listSelect.size() + "个文件");
            // With exactly one item selected, rename and share keep their current visibility.
            if (listSelect.size() > 1) {
                llFileRename.setVisibility(View.GONE);
                llFileShare.setVisibility(View.GONE);
            }
        } else {
            FileMainFragment.tvSelectAll.setText("全选");
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelect(false);
            }
            isLongClick = true;
            sendToMeFileAdapter.setLongClick(isLongClick);
            sendToMeFileAdapter.notifyDataSetChanged();

            listSelect.clear();
            Log.e("wk", "选中" + listSelect.size() + "个文件");
            llFileRename.setVisibility(View.VISIBLE);
            llFileShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decrypts the file with the encryption certificate on a new thread into
     * yizhengqian/解密明文<fileId>.pdf; for example, id 42 gives 解密明文42.pdf. The outcome comes back to
     * the main thread as an openPDF or decrypt broadcast.
     */
    private void decryptFile(final File file, final String fileId) {
        final Cert encryptCert = CertUtil.getEncryptCert(getActivity());
        // With no certificate, only a toast is shown, and no dialog is left open.
        if (encryptCert == null) {
            Toast.makeText(getActivity(), "加密证书为null", Toast.LENGTH_LONG).show();
            return;
        }
        createMyDialog("请稍候···");
        showMyDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yizhengqian" + File.separator + "解密明文" + fileId + ".pdf";
                    CryptFormatUtils.genFile(encryptCert, file, path);
                    Intent intent = new Intent();
                    intent.setAction("com.SendToMeFileFragment.openPDF");
                    intent.putExtra("filePath", path);
                    // setPackage limits the openPDF intent to this app's package. The failure
                    // broadcast below sets no package.
                    intent.setPackage(getActivity().getPackageName());
                    getActivity().sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    Intent intent = new Intent();
                    intent.setAction("com.SendToMeFileFragment.decrypt");
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("msg", e.toString());
                    intent.putExtra("fileId", fileId);
                    getActivity().sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Uploads the file at temporaryFilePath together with its MD5, id, log id and name. When the
     * response contains a data object, it deletes the temporary file and local copies for the
     * returned id, clears temporaryFilePath and reloads the list.
     */
    private void uploadFileBank(String fileHash, String id, String fileBankLogId, String fileShowName) {
        // The dialog is posted to the current thread's looper instead of being shown directly, so
        // it appears after this method has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                createMyDialog("请稍候···");
                showMyDialog();
            }
        });
        String passCode = SPUtils.getString("passCode", "");
        String temporaryFile = SPUtils.getString("temporaryFilePath", "");
        SendRequest.uploadFileBank(passCode, fileHash, temporaryFile, id, fileBankLogId, fileShowName, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject object = JSON.parseObject(result);
                JSONObject data = object == null ? null : object.getJSONObject("data");
                // A response without a data object shows its msg and keeps the temporary file and
                // temporaryFilePath.
                if (data == null) {
                    Toast.makeText(getActivity(), (object == null ? "" : object.getString("msg")) + "", Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(temporaryFile);
                if (file.exists()) {
                    file.delete();
                }
                String fileId = data.getString("id");
                WKUtils.deleteFileWithId(fileId);//删除该ID对应的本地文件
                SPUtils.setString("temporaryFilePath", "");
                showFileList();
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * POSTs the form to url and has DownloadUtil save the body as fileName under yizhengqian.
     * Success and failure are both reported as fileDownload broadcasts, and only success carries
     * the full path.
     */
    private void downloadPostWithRename(String url, RequestBody requestBody, final String fileName) {
        createMyDialog("请稍候···");
        showMyDialog();
        DownloadUtil.get().downloadPostWithRename(url, requestBody, "yizhengqian", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Log.e("wk", "下载成功");
                Intent intent = new Intent();
                intent.setAction("com.SendToMeFileFragment.fileDownload");
                intent.putExtra("isSuccess", true);
                intent.putExtra("filePath", Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian" + File.separator + fileName);
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed() {
                Log.e("wk", "下载失败");
                Intent intent = new Intent();
                intent.setAction("com.SendToMeFileFragment.fileDownload");
                intent.putExtra("isSuccess", false);
                getActivity().sendBroadcast(intent);
            }
        }, fileName);
    }

    /**
     * Posts the seal audit record synchronously on a new thread. On status 0 it signals the
     * handler with what 0 for a serial-number seal, or what 1 plus the id for an image seal;
     * sealSN wins when both are set.
     */
    private void saveSealAuthLog(final String passCode, final String userId, final String sealSN, final String sealImageId, final String sealFileName, final String fileBankLogId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("passCode", passCode);
                    map.put("user.id", userId);
                    map.put("sealSN", sealSN);
                    map.put("sealImageId", sealImageId);
                    map.put("sealFileName", sealFileName);
                    map.put("fileBankLogId", fileBankLogId);
                    String s = HttpUtil.httpClientPost(MyUrl.SAVESEALAUTHLOG, map);
                    // An HTML body, a non-zero status or any exception ends the thread quietly
                    // with at most a log entry.
                    if (s.contains("html>")) {
                        return;
                    }
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = JSON.parseObject(s);
                        if (jsonObject.getIntValue("status") == 0) {
                            Message msg = new Message();
                            if (!TextUtils.isEmpty(sealSN)) {
                                msg.what = 0;
                            } else if (!TextUtils.isEmpty(sealImageId)) {
                                msg.what = 1;
                                msg.obj = sealImageId;
                            }
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                }
            }
        }).start();
    }
}
