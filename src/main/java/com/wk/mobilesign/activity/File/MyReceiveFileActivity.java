/*
 * Lists the documents other users have sent to the signed-in user and lets the user open, sign,
 * delete, rename, send and share them, uploading an edited copy back to the server. Most steps
 * reach each other through broadcasts caught by broadcastReceiver: a row click downloads, decrypts
 * or directly opens a PDF, and each route ends in an openPDF broadcast that hands the file to
 * signPdf and the PDF viewer. The preference keys fileId, fileShowName, temporaryFilePath and
 * fileBankLogId carry the open document between steps. Worker threads report back through handler
 * using message codes.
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
import com.alibaba.fastjson.JSONArray;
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
import com.wk.mobilesign.activity.Friend.AddFriendActivity;
import com.wk.mobilesign.activity.Friend.ChooseFriendActivity;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.adapter.File.SendToMeFileAdapter;
import com.wk.mobilesign.adapter.File.SendToMeFileAdapterNew;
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

public class MyReceiveFileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Session token read from preferences in initData and sent with the list, download and share
     * requests; methods such as uploadFileBank and renameFile read a fresh copy from preferences
     * instead of this field.
     */
    private String passCode = "";
    private SwipeRefreshLayout srlFile;
    private TextView tvNoData;
    private TextView tvSelectAll;
    private TextView tvTitle;
    private ListView listView;
    private LinearLayout llFileOperate, llFileDelete, llFileRename, llFileSend, llFileShare;
    /**
     * Rows shown in the list, only those whose fileShowName is non-null; adapter positions index
     * straight into this list, and queryFriend builds its per-row sender data in the same order.
     */
    private List<FileListBean.DataBean.ContentBean> list;
    /**
     * Rows that came back with a null fileShowName; they are never shown and are passed to
     * deleteFileById on each successful refresh.
     */
    private List<FileListBean.DataBean.ContentBean> listNoFileName;
    /**
     * Rows picked in selection mode, kept in step with each row's isSelect flag; cancelCheckBox
     * empties it, and rename and both share dialogs act only when it holds exactly one row.
     */
    private List<FileListBean.DataBean.ContentBean> listSelect;
    /**
     * Scratch result of search: cleared and refilled before each lookup of a local copy, so its
     * contents only hold between a search call and the loop that reads it.
     */
    private List<String> filesPathList;
    private SendToMeFileAdapterNew sendToMeFileAdapter;
    /**
     * True while the list is in multi-select mode; it switches item clicks from opening to
     * toggling, keeps pull-to-refresh disabled, and gates the cancel and select-all broadcasts.
     */
    private boolean isLongClick = false;
    /**
     * Sender filter taken from the launching intent's fromUserId extra and passed to the
     * received-file query; it is null when the extra is absent.
     */
    private String fromUserId;

    /**
     * Values of the isShare argument to downloadPostWithRename and DownloadFile, alongside 0 for
     * the share from shareFileMingwen and -1 for a plain download that ends in the fileDownload
     * broadcast. SHARE_APPOINT routes to ChooseFriendActivity, SHARE_DIRECT to
     * shareFileMiWenDirect or a plain system share.
     */
    private static final int SHARE_APPOINT = 1;
    private static final int SHARE_DIRECT = 2;

    @Override
    public int intiLayout() {
        return R.layout.activity_my_file;
    }


    /**
     * Hands the file to WKUtils.shareFile2WX and records realFileId on the application object
     * through setShareFileIds. Used for files already written under their show name, such as
     * copies produced in the temporary folder by decryptFileToShareFile or shareFileMiWenDirect.
     */
    private void ShowSystemShareDialog(String FilePath,String realFileId){
        WKUtils.shareFile2WX(MyReceiveFileActivity.this,FilePath,realFileId);
        ((MyApplication) getApplication()).setShareFileIds(realFileId);
    }

    /**
     * For files stored under their server id: FileUtils.copyFile receives the source path and
     * showName, and the path it returns, not FilePath, goes to shareFile2WXWithName together with
     * showName; realFileId is recorded on the application object as in ShowSystemShareDialog.
     */
    private void ShowSystemShareDialogWithName(String FilePath,String realFileId,String showName){
        String filePathTrue = FileUtils.copyFile(FilePath,showName);
        WKUtils.shareFile2WXWithName(MyReceiveFileActivity.this,filePathTrue,showName);
        ((MyApplication) getApplication()).setShareFileIds(realFileId);
    }


    @Override
    public void initView() {
        // Clears any document left marked as open, so the openPDF and setRead steps don't pick up
        // an id or show name from an earlier session.
        SPUtils.setString("fileId", "");
        SPUtils.setString("fileShowName", "");
        // Registers this screen with ActivityUtils; onDestroy removes it again.
        ActivityUtils.getInstance().addActivity(MyReceiveFileActivity.this);
        srlFile = (SwipeRefreshLayout) findViewById(R.id.srl_my_file);
        tvNoData = (TextView) findViewById(R.id.tv_my_file_no_data);
        listView = (ListView) findViewById(R.id.lv_my_file);
        llFileOperate = (LinearLayout) findViewById(R.id.ll_my_file_operate);
        llFileDelete = (LinearLayout) findViewById(R.id.ll_my_file_delete);
        llFileRename = (LinearLayout) findViewById(R.id.ll_my_file_rename);
        llFileSend = (LinearLayout) findViewById(R.id.ll_my_file_send);
        llFileShare = (LinearLayout) findViewById(R.id.ll_my_file_share);
        tvSelectAll = (TextView) findViewById(R.id.tv_my_file_select_all);
        tvTitle = (TextView) findViewById(R.id.title_my_file);

        // A title extra replaces the layout's default title only when it is non-empty.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            tvTitle.setText(getIntent().getStringExtra("title"));
        }

        tvSelectAll.setOnClickListener(this);

        findViewById(R.id.iv_my_file_back).setOnClickListener(this);
        llFileDelete.setOnClickListener(this);
        llFileRename.setOnClickListener(this);
        llFileSend.setOnClickListener(this);
        llFileShare.setOnClickListener(this);

        srlFile.setColorSchemeColors(MyReceiveFileActivity.this.getResources().getColor(R.color.yellow_main));
        // Pull-to-refresh reloads the list with the progress dialog; the swipe spinner is stopped
        // in both callbacks of showFileList.
        srlFile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showFileList(true);
            }
        });

        // Item clicks have two meanings: in selection mode they toggle the row, otherwise they
        // open the document.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果是长按
                if (isLongClick) {
                    // The row's isSelect flag decides whether it leaves or joins listSelect,
                    // keeping the flag, the adapter display and the selection list in step.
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
                    //更改图标显示
                    if (listSelect.size() == 1) {
                        // Toolbar follows the selection count: with one row, rename shows and
                        // share and send show unless HandleMiFile finds a locked row; with two or
                        // more, rename and share hide and send shows only if no row is locked.
                        // With zero rows, after deselecting the last one, the buttons keep their
                        // previous visibility.
                        llFileRename.setVisibility(View.VISIBLE);
                        llFileShare.setVisibility(View.VISIBLE);
                        if(HandleMiFile(listSelect)){
                            llFileSend.setVisibility(View.GONE);
                            llFileShare.setVisibility(View.GONE);
                        }else{
                            llFileShare.setVisibility(View.VISIBLE);
                            llFileSend.setVisibility(View.VISIBLE);
                        }
                    } else if (listSelect.size() > 1) {
                        llFileRename.setVisibility(View.GONE);
                        //多个文件时隐藏分享按钮
                        llFileShare.setVisibility(View.GONE);
                        if(HandleMiFile(listSelect)){
                            llFileSend.setVisibility(View.GONE);
                        }else{
                            llFileSend.setVisibility(View.VISIBLE);
                        }
                    }
                    //全选按钮显示，针对列表全选，而非选中项，固用list
                    if (listSelect.size() == list.size()) {
                        // The label compares the selection with the whole list: 3 of 3 rows
                        // selected shows the deselect-all label, 2 of 3 the select-all label.
                        // isSelectAll later reads this label to decide which way to toggle.
                        tvSelectAll.setText("全不选");
                    } else {
                        tvSelectAll.setText("全选");
                    }
                    //非长按 — 打开文件
                } else {
                    // Outside selection mode, rapid repeat clicks are dropped through
                    // WKUtils.isFastClick, and opening requires the userIdentity preference to
                    // equal 1.
                    if (WKUtils.isFastClick()) {
                        return;
                    }
                    //判断用户是否需要实名认证登录
                    if (!SPUtils.getString("userIdentity", "").equals("1")) {
                        Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                        return;
                    }
                    //判断文件是否秘文
                    if((list.get(position).getIsLocked() == 1)) {
                        // Locked rows are never opened here; they go through the server permission
                        // check instead.
                        checkIsRequestPermission(list.get(position).getId());
                    }else{
                        //清空copy和temporary文件夹
                        WKUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "yizhengqian" + File.separator + "copyFile");
                        // Empties the copy and temporary folders under the app folder on external
                        // storage before a new document is opened, so leftovers from an earlier
                        // share or open are removed.
                        WKUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "yizhengqian" + File.separator + "temporary");

                        String filePath = "";
                        filesPathList.clear();
                        // Looks for a local copy by walking the app folder: a row with id 42
                        // matches any PDF path ending in /42.pdf, and the first match found wins.
                        search(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian"));
                        String fileId = list.get(position).getId();
                        for (String str : filesPathList) {
                            if (str.endsWith("/" + fileId + ".pdf")) {
                                filePath = str;
                                break;
                            }
                        }


                        // Records the row as the open document only when it has a non-empty show
                        // name; the stored name gets .pdf appended, so a row shown as Report is
                        // saved as Report.pdf, which the openPDF branch later trims back to
                        // Report.
                        if(list.get(position).getFileShowName() != null &&
                                !list.get(position).getFileShowName().equals("")){
                            SPUtils.setString("fileId", list.get(position).getId());
                            SPUtils.setString("fileShowName", list.get(position).getFileShowName() + ".pdf");
                        }

                        //本地有该文件
                        if (!TextUtils.isEmpty(filePath)) {
                            // A local copy either goes through decryptFile when CryptFormatUtils
                            // recognises its format, or is opened at once through the openPDF
                            // broadcast with the same path as both filePath and filePathOri.
                            File file = new File(filePath);
                            //本地文件加密
                            if (CryptFormatUtils.isFormat(file)) {
                                decryptFile(file, fileId, filePath);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.SendToMeFileFragment.openPDF");
                                intent.putExtra("filePath", filePath);
                                intent.putExtra("fileId", list.get(position).getId());
                                intent.putExtra("filePathOri", filePath);
                                sendBroadcast(intent);
                            }
                            //本地没有该文件，下载至本地，再做处理
                        } else {
                            try {
                                // No local copy: the file is fetched with the user's encryption
                                // certificate and saved as <id>.pdf, and isShare -1 makes the
                                // download end in the fileDownload broadcast. Any exception here,
                                // including one while reading the certificate, hides the dialog
                                // and shows the certificate error toast.
                                createMyDialog("正在下载文档,请稍候···");
                                showMyDialog();
                                String encryptCert = CertUtil.getEncryptCert(MyReceiveFileActivity.this).getCertB64();

                                RequestBody body = new FormBody.Builder()
                                        .add("passCode", passCode)
                                        .add("id", fileId)
                                        .add("cryptCert", encryptCert)
                                        .build();
                                downloadPostWithRename(MyUrl.DOWNLOADFILE, body, fileId + ".pdf", -1, null);
                            } catch (Exception e) {
                                hideMyDialog();
                                Toast.makeText(MyReceiveFileActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }

        });

        // Long press enters selection mode: refresh is disabled, the adapter switches to selection
        // display, and performItemClick replays a click on the pressed row so it is selected
        // through the same toggle path as later clicks. Returning true consumes the press so no
        // ordinary click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                srlFile.setEnabled(false);
                isLongClick = true;
                sendToMeFileAdapter.setLongClick(isLongClick);
                sendToMeFileAdapter.notifyDataSetChanged();
                listView.performItemClick(null, position, 0);
                tvSelectAll.setVisibility(View.VISIBLE);
                llFileOperate.setVisibility(View.VISIBLE);
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //不是长按，需要判断
                if (!isLongClick) {
                    //若列表视图开始置于第一个item，而且第一个item恰好置于最顶部，则不拦截，否则拦截
                    View firstItemView = view.getChildAt(firstVisibleItem);
                    if (firstVisibleItem == 0 && (firstItemView == null || firstItemView.getTop() == 0)) {
                        srlFile.setEnabled(true);
                    } else {
                        srlFile.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    @Override
    public void initData() {
        // Registers broadcastReceiver for every action this screen reacts to, including the ones
        // it sends to itself, then loads state and starts the first list load.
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
        intentFilter.addAction("com.SendToMeFileFragment.downloadUrlShareFile");
        intentFilter.addAction("com.yizhengqian.qianzhang");
        intentFilter.addAction("com.yizhengqian.qianzhang.doc");
        intentFilter.addAction("com.SendToMeFileFragment.shareFile");
        intentFilter.addAction("tellafen.yzq.qz.share");
        intentFilter.addAction("tellafen.yzq.qz.send");
        intentFilter.addAction("com.file.share");
        // From Android 13 the receiver is registered as not exported; on older versions a sender
        // must hold the app's BROADCAST permission for its intent to be delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".permission.BROADCAST", null);
        }
        // passCode is read once here; showFileList, the row download and the share requests use
        // this copy.
        passCode = SPUtils.getString("passCode", "");
        list = new ArrayList<>();
        listSelect = new ArrayList<>();
        listNoFileName = new ArrayList<>();
        filesPathList = new ArrayList<>();
        fromUserId=getIntent().getStringExtra("fromUserId");
        showFileList(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_file_delete:
                //判断是否有选中的项
                if (listSelect.size() == 0) {
                    return;
                }
                // Delete asks for confirmation first; only the confirm button calls deleteFile,
                // and an empty selection returns before the dialog is built.
                CustomDialog customDialog = new CustomDialog(MyReceiveFileActivity.this);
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
                break;
            case R.id.ll_my_file_rename:
                renameFile();
                break;
            case R.id.ll_my_file_send:
                sendFile();
                break;
            case R.id.ll_my_file_share:
                showShareChooseDialog();
                break;
            case R.id.tv_my_file_select_all:
                // Select-all goes through the broadcast rather than calling isSelectAll directly,
                // so it passes the receiver's isLongClick check.
                Intent intent = new Intent();
                intent.setAction("com.SendToMeFileFragment.isSelectAll");
                sendBroadcast(intent);
                break;
            case R.id.iv_my_file_back:
                //判断如果是长按，则取消长按，否则退出
                if (isLongClick) {
                    // Back leaves selection mode first; only a press outside selection mode
                    // finishes the screen.
                    cancelCheckBox();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Returns true as soon as any row in the given list has isLocked equal to 1, false for an
     * empty list or one with no such row; the item click and isSelectAll use it to hide send and
     * share.
     */
    private boolean HandleMiFile(List<FileListBean.DataBean.ContentBean> shareFile){
        for (FileListBean.DataBean.ContentBean file:shareFile){
            if(file.getIsLocked() == 1){
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the received files with passCode, the strings 1 and 1000 and fromUserId, splits them
     * by whether fileShowName is null, rebuilds the adapter, then runs queryFriend for sender
     * names. Both callbacks stop the swipe spinner and hide the dialog even when isShowDialog was
     * false.
     */
    private void showFileList(boolean isShowDialog) {

        if (isShowDialog) {
            createMyDialog("请稍候···");
            showMyDialog();
        }

        SendRequest.getReceiveFileData(passCode, "1", "1000", fromUserId,new MOkCallBack() {
            @Override
            public void onSuccess(String str) {
                srlFile.setRefreshing(false);
                hideMyDialog();
                Log.e("wkSuccess", str);
                // A body containing html> is taken as an HTML page rather than JSON, so parsing is
                // skipped and the current rows stay on screen.
                if (str.contains("html>")) {
                    Toast.makeText(MyReceiveFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                FileListBean fileListBean = JSON.parseObject(str, FileListBean.class);
                if (fileListBean.getStatus() == 0) {
                    // Both lists are cleared before refilling, so a refresh replaces the rows
                    // rather than appending to them.
                    list.clear();
                    listNoFileName.clear();
                    Log.e("wk", "列表大小----" + fileListBean.getData().getContent().size());
                    //fileShowName为空的文件单独收集
                    for (int i = 0; i < fileListBean.getData().getContent().size(); i++) {
                        if(fileListBean.getData().getContent().get(i).getFileShowName() != null){
                            list.add(fileListBean.getData().getContent().get(i));
                        }else{
                            listNoFileName.add(fileListBean.getData().getContent().get(i));
                        }
                    }
                    //删除没有文件名的文件
                    if(listNoFileName.size()>0){
                        // Nameless rows are deleted on the server in the background; the result is
                        // not checked, and they are left out of the list regardless.
                        deleteFileById(listNoFileName);
                    }
                    if (list.size() > 0) {
                        tvNoData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // A new adapter wraps list on each successful load, so the add-friend
                        // listener is attached to that new instance each time.
                        sendToMeFileAdapter = new SendToMeFileAdapterNew(MyReceiveFileActivity.this, list);
                        listView.setAdapter(sendToMeFileAdapter);
                        sendToMeFileAdapter.notifyDataSetChanged();
                        sendToMeFileAdapter.setOnAddFriendListener(new SendToMeFileAdapter.onAddFriendListener() {
                            @Override
                            public void onAddFriendClick(int position) {
                                // The add-friend screen gets the sender's phone number and, when
                                // iscompany is 1, the company name, otherwise the personal name.
                                String phoneNumber= list.get(position).getFromUser().getPhoneNumber();
                                String name = list.get(position).getFromUser().getIscompany()==1?
                                        list.get(position).getFromUser().getCompanyName().toString(): list.get(position).getFromUser().getName();
                                startActivity(new Intent(MyReceiveFileActivity.this,AddFriendActivity.class)
                                        .putExtra("type",0)
                                        .putExtra("phone", phoneNumber)
                                        .putExtra("name",name));
                            }
                        });
                        // queryFriend runs only after the adapter exists, because its callback
                        // writes the sender data into sendToMeFileAdapter.
                        queryFriend();
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    // A non-zero status shows the server message; a message containing 请重新登录 sends
                    // the user to LoginActivity and closes this screen, and the unread count is
                    // refreshed through showUnReadCount in either case.
                    Toast.makeText(MyReceiveFileActivity.this, "" + fileListBean.getMsg(), Toast.LENGTH_LONG).show();
                    if (fileListBean.getMsg().contains("请重新登录")) {
                        startActivity(new Intent(MyReceiveFileActivity.this, LoginActivity.class));
                        finish();
                    }
                    showUnReadCount();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                srlFile.setRefreshing(false);
                hideMyDialog();
                Log.e("wkFailure", t.toString());
                Toast.makeText(MyReceiveFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Asks the server about a locked file; with status 0 the boolean in data decides: true shows
     * the PermissionAlready dialog, false offers a permission request through
     * ListClickShowPermission. Empty or HTML bodies are dropped after the dialog is hidden.
     */
    private void checkIsRequestPermission(String fileId) {
        createMyDialog("请稍候...");
        showMyDialog();
        SendRequest.checkIsRequestPermission(SPUtils.getString("passCode", ""),fileId, new MOkCallBack() {

            @Override
            public void onSuccess(String str) {
                hideMyDialog();
                Log.e("wkSuccess", str);
                if (str.contains("html>") || TextUtils.isEmpty(str)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(str);
                if(jsonObject.getIntValue("status")==0){
                    boolean isCanBuy = jsonObject.getBooleanValue("data");
                    if(isCanBuy){
                        ShowPermissionSuccessDialog(MyReceiveFileActivity.this.getString(R.string.PermissionAlready));
                    }else{
                        ListClickShowPermission(fileId);
                    }
                }else{
                    Toast.makeText(MyReceiveFileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Log.e("wkFailure", t.toString());
                Toast.makeText(MyReceiveFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();

            }
        });


    }

    /**
     * Non-cancellable prompt from item_my_file_need_permission: the disagree button only closes
     * it, the agree button closes it and calls requestPermission for the same id.
     */
    private void ListClickShowPermission(String fileId){
        AlertDialog.Builder builder = new AlertDialog.Builder(MyReceiveFileActivity.this);
        View view = LayoutInflater.from(MyReceiveFileActivity.this).inflate(R.layout.item_my_file_need_permission, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.tv_disagree_news_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        view.findViewById(R.id.tv_agree_news_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                requestPermission(fileId);

            }
        });
    }

    /**
     * Sends the permission request for fileId; status 0 shows the PermissionSuccess dialog,
     * another status shows the server message, and an empty or HTML body is dropped silently.
     */
    private void requestPermission(String fileId) {
        createMyDialog("请稍候...");
        showMyDialog();
        SendRequest.requestPermission(SPUtils.getString("passCode", ""), fileId,new MOkCallBack() {

            @Override
            public void onSuccess(String str) {
                hideMyDialog();
                Log.e("wkSuccess", str);
                if (str.contains("html>") || TextUtils.isEmpty(str)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(str);
                if(jsonObject.getIntValue("status")==0){
                    ShowPermissionSuccessDialog(MyReceiveFileActivity.this.getString(R.string.PermissionSuccess));
                }else{
                    Toast.makeText(MyReceiveFileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Log.e("wkFailure", t.toString());
                Toast.makeText(MyReceiveFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Same layout as ListClickShowPermission, but both buttons upload the downloaded file through
     * uploadFileBankDirect: disagree sends isPermission 0 and agree sends 1, so the file is
     * registered either way and only the flag differs. Back and outside touches cannot dismiss it.
     */
    private void ShowPermissionDialog(String filePath, String fileHash,
                                      String fileShowName,
                                      String id, String fileBankId, String isAuth) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyReceiveFileActivity.this);
        View view = LayoutInflater.from(MyReceiveFileActivity.this).inflate(R.layout.item_my_file_need_permission, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.tv_disagree_news_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                uploadFileBankDirect(filePath, fileHash, fileShowName, id, fileBankId, isAuth, "0");
            }
        });

        view.findViewById(R.id.tv_agree_news_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                uploadFileBankDirect(filePath, fileHash, fileShowName, id, fileBankId, isAuth, "1");

            }
        });
    }

    /**
     * Information dialog with a single button that only closes it; the text passed in is one of
     * the Permission string resources.
     */
    private void ShowPermissionSuccessDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyReceiveFileActivity.this);
        View view = LayoutInflater.from(MyReceiveFileActivity.this).inflate(R.layout.item_my_file_need_permission_success, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content_news_detail);
        tvContent.setText(text);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.tv_agree_news_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
    }



    //文件相关广播处理
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Central dispatcher for this screen: a fileModuleType string resource equal to 0 turns
        // every action into a no-op, otherwise each action maps to one step of the open, download,
        // upload, sign or share flows.
        @Override
        public void onReceive(Context context, Intent intent) {
            //版本判断
            if (getResources().getString(R.string.fileModuleType).equals("0")) {
                return;
            }

            switch (intent.getAction()) {
                // Key press, page change and explicit cancel all leave selection mode, and only
                // when it is active.
                case "com.MainActivity.onKeyDown":
                case "com.FileMainFragment.onPageSelected":
                case "com.SendToMeFileFragment.cancelCheckBox":
                    if (isLongClick) {
                        cancelCheckBox();
                    }
                    break;
                case "com.SendToMeFileFragment.isSelectAll":
                    if (isLongClick) {
                        isSelectAll();
                    }
                    break;
                case "com.SendToMeFileFragment.refresh":
                    showFileList(true);
                    break;
                case "com.SendToMeFileFragment.decrypt":
                    //判断解密是否成功
                    if (!intent.getBooleanExtra("isSuccess", false)) {
                        WKUtils.deleteFileWithId(intent.getStringExtra("fileId"));
                    }
                    break;
                case "com.SendToMeFileFragment.openPDF":
                    //先获取文件名
                    String pathName = intent.getStringExtra("filePath");
                    String showNameT = "文件";
                    try {
                        showNameT = pathName.substring(pathName.lastIndexOf("/") + 1, pathName.lastIndexOf("."));
                    } catch (Exception ignored) {
                    }
                    String showName = SPUtils.getString("fileShowName", "");
                    if (!TextUtils.isEmpty(showName) && showName.contains(".")) {
                        showNameT = showName.substring(0, showName.lastIndexOf("."));
                    }
                    //去除解密明文
                    if (!TextUtils.isEmpty(showNameT) && showNameT.contains("解密明文")) {
                        showNameT = showNameT.replace("解密明文", "");
                    }
                    signPdf(pathName, showNameT, intent.getStringExtra("filePathOri"));

                    // setRead is sent only when a row click recorded a fileId; its result is only
                    // logged.
                    if(!TextUtils.isEmpty(SPUtils.getString("fileId",""))){
                        SendRequest.setRead(passCode, SPUtils.getString("fileId",""), new MOkCallBack() {
                            @Override
                            public void onSuccess(String str) {
                                Log.e("wkSuccess", "setRead==" + str);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e("wkFailure", "setRead==" + t.toString());
                            }
                        });
                    }

                    break;
                case "com.SendToMeFileFragment.fileDownload":
                    // A downloaded file in the recognised format is checked for auth information:
                    // a non-empty header from genFileAuthInfo leads to ShowPermissionDialog with
                    // the file's MD5 and name; otherwise the user's own encryption certificate
                    // must be one of the file's recipients for decryptFile to run, and if not the
                    // PermissionNo dialog appears. Exceptions here are only printed.
                    if (intent.getBooleanExtra("isSuccess", false)) {
                        String filePath = intent.getStringExtra("filePath");
                        File fileT = new File(filePath);
                        //判断下载文件是否加密
                        if (CryptFormatUtils.isFormat(fileT)) {
                            try {
                                //先判断该加密文件是否带授权信息
                                String fileHead =CryptFormatUtils.genFileAuthInfo(fileT);
                                if(!TextUtils.isEmpty(fileHead)){
                                    String fileHash = WKUtils.getFileMD5(filePath);
                                    String fileShowName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                                    ShowPermissionDialog(filePath,fileHash,fileShowName+".pdf","",fileHead,"1");
                                }else{
                                    Cert selfCert = CertUtil.getEncryptCert(MyReceiveFileActivity.this);
                                    boolean isMySelf = CryptFormatUtils.isOneOfCert(selfCert, fileT);
                                    if (isMySelf) {
                                        // decryptFile gets the bare file name as its id, so
                                        // /x/42.pdf yields 42 and the decrypted copy becomes
                                        // 解密明文42.pdf.
                                        String filePathT = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                                        decryptFile(fileT, filePathT, intent.getStringExtra("filePathOri"));
                                    }else{
                                        ShowPermissionSuccessDialog(MyReceiveFileActivity.this.getString(R.string.PermissionNo));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //本地文件明文
                        } else {
                            // A plain downloaded file is reopened through openPDF with the paths
                            // from the download broadcast.
                            Intent intent1 = new Intent();
                            intent1.setAction("com.SendToMeFileFragment.openPDF");
                            intent1.putExtra("filePath", intent.getStringExtra("filePath"));
                            intent1.putExtra("filePathOri", intent.getStringExtra("filePathOri"));
                            sendBroadcast(intent1);
                        }
                    } else {
                        Toast.makeText(MyReceiveFileActivity.this, "文件下载失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "com.SendToMeFileFragment.fileUpload":
                    // fileUpload, sent by HandlePdfClose when the closed document changed,
                    // forwards its extras to uploadFileBank.
                    uploadFileBank(intent.getStringExtra("fileHash"),
                            intent.getStringExtra("id"),
                            intent.getStringExtra("fileBankLogId"),
                            intent.getStringExtra("fileShowName"),
                            intent.getBooleanExtra("isShare", false));
                    break;
                case "com.SendToMeFileFragment.downloadUrlShareFile":
                    try {
                        // Share-link downloads send the share id and the user's certificate and
                        // save under the fileName extra plus .pdf; isShare -1 routes the result
                        // back through fileDownload like an ordinary row download.
                        Cert encryptCert = CertUtil.getEncryptCert(MyReceiveFileActivity.this);

                        RequestBody body = new FormBody.Builder()
                                .add("shareId", intent.getStringExtra("fileSid"))
                                .add("cryptCert", encryptCert.getCertB64())
                                .build();
                        createMyDialog("请稍候···");
                        showMyDialog();
                        downloadPostWithRename(MyUrl.DOWNLOADSHAREURLFILE, body, intent.getStringExtra("fileName") + ".pdf", -1, null);
                    } catch (Exception e) {
                        hideMyDialog();
                        Toast.makeText(MyReceiveFileActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "com.yizhengqian.qianzhang":
                    // The viewer's sign result and document-close result are handled in HandleSign
                    // and HandlePdfClose.
                    HandleSign(intent);
                    break;
                case "com.yizhengqian.qianzhang.doc":
                    HandlePdfClose(intent);
                    break;
                case "com.SendToMeFileFragment.shareFile":
                    // Sent by decryptFileToShareFile once the plaintext copy exists, so the system
                    // share always gets a finished file.
                    ShowSystemShareDialog(intent.getStringExtra("filePath"),intent.getStringExtra("fileId"));
                    break;
                case "tellafen.yzq.qz.share":
                    // The viewer's share and send actions return the extension JSON built in
                    // signPdf; its fileBankId is lifted out and passed on with the whole extension
                    // to ShareDialogActivity or ChooseFriendActivity. Without the extension extra
                    // nothing happens.
                    if(intent.hasExtra("extension")){
                        String extension=intent.getStringExtra("extension");
                        JSONObject jsonObject= JSON.parseObject(extension);
                        String fileBankId=jsonObject.getString("fileBankId");

                        Intent intentSend=new Intent(MyReceiveFileActivity.this,ShareDialogActivity.class);
                        intentSend.putExtra("extension",extension);
                        intentSend.putExtra("fileBankId",fileBankId);
                        startActivity(intentSend);
                    }
                    break;
                case "tellafen.yzq.qz.send":
                    if(intent.hasExtra("extension")){
                        String extension=intent.getStringExtra("extension");
                        JSONObject jsonObject= JSON.parseObject(extension);
                        String fileBankId=jsonObject.getString("fileBankId");
                        Intent intentSend=new Intent(MyReceiveFileActivity.this,ChooseFriendActivity.class);
                        intentSend.putExtra("extension",extension);
                        intentSend.putExtra("fileBankId",fileBankId);
                        startActivity(intentSend);
                    }
                    break;
            }
        }
    };

    /**
     * Created with the activity on the main thread, so handleMessage runs there; worker threads
     * use it to reach the UI. Codes: 1 reports a used seal image, 2 carries the genFile2 result of
     * shareFileMiWenDirect, 3 starts shareFileMiWenDirect, 4 hides the progress dialog, 5 decrypts
     * a downloaded file for sharing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String idT = (String) msg.obj;
                // Message 1 comes from saveSealAuthLog with the seal image id as obj; the count
                // update result is only logged.
                SendRequest.updateImageSealCount(passCode, idT, new MOkCallBack() {
                    @Override
                    public void onSuccess(String str) {
                        Log.e("wkSuccess", str);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("wkFailure", t.toString());
                    }
                });
            } else if (msg.what == 2) {
                JSONObject jsonObject = JSON.parseObject((String) msg.obj);
                boolean isSuccess = jsonObject.getBoolean("isSuccess");
                // Message 2 carries a JSON string: on success the new file is shared, otherwise
                // its msg is shown briefly.
                if (isSuccess) {
                    ShowSystemShareDialog(jsonObject.getString("filePath"), jsonObject.getString("fileId"));
                } else {
                    Toast.makeText(MyReceiveFileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 3) {
                JSONObject jsonObject = JSON.parseObject((String) msg.obj);
                String filePath = jsonObject.getString("filePath");
                String showName = jsonObject.getString("showName");
                String fileId = jsonObject.getString("fileBankId");
                // Message 3 comes from downloadPostWithRename after a SHARE_DIRECT download of a
                // file in the recognised format.
                shareFileMiWenDirect(filePath, showName, fileId);
            } else if (msg.what == 4) {
                hideMyDialog();
            } else if (msg.what == 5) {
                JSONObject jsonObject = JSON.parseObject((String) msg.obj);
                String filePath = jsonObject.getString("filePath");
                String showName = jsonObject.getString("showName");
                String fileId = jsonObject.getString("fileBankId");
                File file = new File(filePath);
                // Message 5 comes from a download with isShare 0; it decrypts only when the file
                // is in the recognised format, otherwise nothing happens.
                if(CryptFormatUtils.isFormat(file)){
                    decryptFileToShareFile(file, showName, fileId);
                }
            }

        }
    };

    private void search(File uri) {
        // Depth-first walk that appends every file whose name ends in pdf, with or without a dot,
        // to filesPathList and recurses into subfolders; a missing folder or a null listFiles
        // result adds nothing. It never clears the list, so callers clear it first.
        if (uri.exists()) {
            File[] files = uri.listFiles();
            if (files != null && files.length > 0) {
                for (File file2 : files) {
                    // 判断是文件还是文件夹
                    if (!file2.isDirectory()) {
                        // 获取文件名
                        String name = file2.getName();
                        // 判断是否为我们所需要的文件类型
                        if (name.endsWith("pdf")) {
                            String path = file2.getPath();
                            filesPathList.add(path);
                        }
                    } else {
                        search(file2);
                    }
                }
            }
        }
    }

    //取消选中状态
    private void cancelCheckBox() {
        // Leaves selection mode: clears listSelect and every row's flag, re-enables refresh, hides
        // the toolbar and select-all, and restores rename and share to visible. It dereferences
        // sendToMeFileAdapter, so it needs a completed list load that created the adapter.
        srlFile.setEnabled(true);
        listSelect.clear();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(false);
        }
        isLongClick = false;
        sendToMeFileAdapter.setLongClick(isLongClick);
        sendToMeFileAdapter.notifyDataSetChanged();
        tvSelectAll.setVisibility(View.INVISIBLE);
        llFileOperate.setVisibility(View.GONE);
        llFileRename.setVisibility(View.VISIBLE);
        llFileShare.setVisibility(View.VISIBLE);
    }

    //全选点击事件
    private void isSelectAll() {
        // Direction comes from the current label: the select-all text selects every row and copies
        // list into listSelect, the other text clears everything. isLongClick stays true either
        // way, so the screen remains in selection mode even with nothing selected.
        if (tvSelectAll.getText().equals("全选")) {
            tvSelectAll.setText("全不选");

            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelect(true);
            }
            isLongClick = true;
            sendToMeFileAdapter.setLongClick(isLongClick);
            sendToMeFileAdapter.notifyDataSetChanged();

            listSelect.clear();
            listSelect.addAll(list);
            Log.e("wk", "选中" + listSelect.size() + "个文件");

            // Same toolbar rule as the item click, except that a selection of exactly one row or
            // an empty list takes the else branch, where an empty list shows share and send.
            if (listSelect.size() > 1) {
                llFileRename.setVisibility(View.GONE);
                llFileShare.setVisibility(View.GONE);
                if(HandleMiFile(listSelect)){
                    llFileSend.setVisibility(View.GONE);
                }else{
                    llFileSend.setVisibility(View.VISIBLE);
                }
            } else {
                if(HandleMiFile(listSelect)){
                    llFileShare.setVisibility(View.GONE);
                    llFileSend.setVisibility(View.GONE);
                }else{
                    llFileShare.setVisibility(View.VISIBLE);
                    llFileSend.setVisibility(View.VISIBLE);
                }
            }
        } else {
            tvSelectAll.setText("全选");

            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelect(false);
            }
            isLongClick = true;
            sendToMeFileAdapter.setLongClick(isLongClick);
            sendToMeFileAdapter.notifyDataSetChanged();

            listSelect.clear();
            Log.e("wk", "选中" + listSelect.size() + "个文件");

            // Deselecting all restores rename, share and send to visible.
            llFileRename.setVisibility(View.VISIBLE);
            llFileShare.setVisibility(View.VISIBLE);
            llFileSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decrypts with the user's encryption certificate on a worker thread into 解密明文<fileId>.pdf in
     * the app folder, then broadcasts openPDF with that path and filePathOri, so signPdf works on
     * the plaintext while the original path travels along. A missing certificate stops before the
     * dialog is shown.
     */
    private void decryptFile(File file, String fileId, String filePathOri) {

        Cert encryptCert = CertUtil.getEncryptCert(this);
        if (encryptCert == null) {
            Toast.makeText(MyReceiveFileActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
            return;
        }

        createMyDialog("正在打开文档,请稍候···");
        showMyDialog();

        //解密操作耗时，放在子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives the worker a Looper for any library call that needs one;
                // quitting it before Looper.loop makes that final loop call return straight away
                // instead of blocking the thread.
                Looper.prepare();
                Looper.myLooper().quit();
                Message message = new Message();
                // Message 4 is sent in both outcomes, so the dialog is hidden whether decryption
                // works or not.
                message.what = 4;
                try {
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "yizhengqian" + File.separator + "解密明文" + fileId + ".pdf";
                    CryptFormatUtils.genFile(encryptCert, file, filePath);
                    handler.sendMessage(message);

                    Intent intent = new Intent();
                    intent.setAction("com.SendToMeFileFragment.openPDF");
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("filePathOri", filePathOri);
                    // setPackage limits the openPDF broadcast to this app.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    handler.sendMessage(message);

                    Intent intent = new Intent();
                    // Failure reports through the decrypt action so the receiver removes the local
                    // file for fileId.
                    intent.setAction("com.SendToMeFileFragment.decrypt");
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("msg", e.toString());
                    intent.putExtra("fileId", fileId);
                    sendBroadcast(intent);
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * Variant of decryptFile for sharing: the plaintext goes to the temporary folder under the
     * show name, so pathName Report gives temporary/Report.pdf, and a shareFile broadcast hands it
     * to ShowSystemShareDialog. The caller shows the progress dialog, which message 4 hides.
     */
    private void decryptFileToShareFile(File file, String pathName, String fileId) {

        Cert encryptCert = CertUtil.getEncryptCert(this);
        if (encryptCert == null) {
            Toast.makeText(MyReceiveFileActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
            return;
        }


        //解密操作耗时，放在子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Looper.myLooper().quit();
                Message message = new Message();
                message.what = 4;
                try {
                    WKUtils.createFile();
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "yizhengqian" + File.separator + "temporary" + File.separator + pathName + ".pdf";
                    CryptFormatUtils.genFile(encryptCert, file, filePath);
                    handler.sendMessage(message);

                    Intent intent = new Intent();
                    intent.setAction("com.SendToMeFileFragment.shareFile");
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("fileId", fileId);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    handler.sendMessage(message);

                    Intent intent = new Intent();
                    intent.setAction("com.SendToMeFileFragment.decrypt");
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("msg", e.toString());
                    intent.putExtra("fileId", fileId);
                    sendBroadcast(intent);
                }
                Looper.loop();
            }
        }).start();
    }



    private void uploadFileBank(String fileHash, String id, String fileBankLogID, String fileShowName, boolean isShare) {
        // The dialog is shown through a Handler post on the current thread's Looper, so it appears
        // after the current message finishes rather than inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                createMyDialog("请稍候···");
                showMyDialog();
            }
        });

        // Uploads the document at the temporaryFilePath preference with the edited file's hash,
        // row id, fileBankLogId and show name. When isShare is set, every outcome, including HTML,
        // missing data and failure, sends ClosePdf through LocalBroadcastUtils.
        String passCode = SPUtils.getString("passCode", "");
        String filePath = SPUtils.getString("temporaryFilePath", "");
        SendRequest.uploadFileBank(passCode, fileHash, filePath, id, fileBankLogID, fileShowName, "1", new MOkCallBack() {
            @Override
            public void onSuccess(String str) {
                hideMyDialog();
                Log.e("wkSuccess", str);
                if (str.contains("html>")) {
                    if (isShare) {
                        Log.e("hg", "接收到广播444");
                        LocalBroadcastUtils.getInstance(MyReceiveFileActivity.this).senBroadcast("com.MyReceiveFileActivity.ClosePdf", false);
                    }
                    Toast.makeText(MyReceiveFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(str);
                // A null parse result or a body without data counts as failure and shows msg, or
                // an empty toast when nothing parsed.
                JSONObject dataObject = jsonObject == null ? null : jsonObject.getJSONObject("data");
                if (dataObject == null) {
                    if (isShare) {
                        LocalBroadcastUtils.getInstance(MyReceiveFileActivity.this).senBroadcast("com.MyReceiveFileActivity.ClosePdf", false);
                    }
                    Toast.makeText(MyReceiveFileActivity.this, (jsonObject == null ? "" : jsonObject.getString("msg")) + "", Toast.LENGTH_LONG).show();
                    return;
                }
                // On success the uploaded local file and the local copies for the returned id are
                // removed and the preference cleared before the list reloads.
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                WKUtils.deleteFileWithId(dataObject.getString("id"));
                SPUtils.setString("temporaryFilePath", "");
                showFileList(true);
                if (isShare) {
                    Log.e("hg", "接收到广播555");
                    LocalBroadcastUtils.getInstance(MyReceiveFileActivity.this).senBroadcast("com.MyReceiveFileActivity.ClosePdf", false);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Log.e("wkFailure", t.toString());
                if (isShare) {
                    Log.e("hg", "接收到广播555----");
                    LocalBroadcastUtils.getInstance(MyReceiveFileActivity.this).senBroadcast("com.MyReceiveFileActivity.ClosePdf", false);
                }
            }
        });
    }


    /**
     * 重命名下载
     *
     * @param url      下载连接
     * @param fileName 下载文件名
     */
    private void downloadPostWithRename(String url, RequestBody params, String fileName, final int isShare, final FileListBean.DataBean.ContentBean fileData) {
        // Downloads into the app folder under fileName, then picks the follow-up from isShare: 0
        // shares, decrypting through message 5 first if the format is recognised; SHARE_APPOINT
        // opens ChooseFriendActivity with type 2; SHARE_DIRECT goes through message 3 or a plain
        // share; any other value, such as -1, broadcasts fileDownload. fileData may be null only
        // in that last case, since the other branches read its id and show name.
        DownloadUtil.get().downloadPostWithRename(url, params, "yizhengqian", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                // The saved path is rebuilt from the folder and fileName given to DownloadUtil, so
                // fileName 42.pdf resolves to 42.pdf directly inside the app folder.
                String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian" + File.separator + fileName;
                if (isShare == 0) {
                    File fileT = new File(filePath);
                    //判断下载文件是否加密
                    if (CryptFormatUtils.isFormat(fileT)) {
                        Message message = new Message();
                        message.what = 5;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("filePath", filePath);
                        jsonObject.put("showName", fileData.getFileShowName());
                        jsonObject.put("fileBankId", fileData.getId());
                        message.obj = jsonObject.toString();
                        handler.sendMessage(message);
                    } else {
                        ShowSystemShareDialogWithName(filePath,fileData.getId(),fileData.getFileShowName());
                        // The plain share hides the dialog here; in the message 5 route, message 4
                        // from decryptFileToShareFile hides it.
                        hideMyDialog();
                    }

                } else if (isShare == SHARE_APPOINT) {
                    hideMyDialog();
                    File fileT = new File(filePath);
                    Intent intent = new Intent(MyReceiveFileActivity.this, ChooseFriendActivity.class);
                    intent.putExtra("fileBankId", fileData.getId());
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("type", 2);
                    intent.putExtra("showName", fileData.getFileShowName());
                    intent.putExtra("miWenShareType", isShare);
                    startActivity(intent);
                } else if (isShare == SHARE_DIRECT) {
                    hideMyDialog();
                    File fileT = new File(filePath);
                    if (CryptFormatUtils.isFormat(fileT)) {
                        Log.e("wk", fileData.getFileShowName() + "----" + filePath);
                        Message message = new Message();
                        message.what = 3;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("filePath", filePath);
                        jsonObject.put("showName", fileData.getFileShowName());
                        jsonObject.put("fileBankId", fileData.getId());
                        message.obj = jsonObject.toString();
                        handler.sendMessage(message);
                    } else {
                        ShowSystemShareDialogWithName(filePath,fileData.getId(),fileData.getFileShowName());
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.SendToMeFileFragment.fileDownload");
                    intent.putExtra("isSuccess", true);
                    // The same path goes out as filePath and filePathOri, so the open step keeps
                    // the downloaded file as the original.
                    intent.putExtra("filePath", Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian" + File.separator + fileName);
                    intent.putExtra("filePathOri", Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian" + File.separator + fileName);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onDownloadFailed() {
                // Failure broadcasts fileDownload with isSuccess false for every isShare value,
                // and the receiver turns that into the download-failed toast.
                hideMyDialog();
                Log.e("wk", "下载失败");
                Intent intent = new Intent();
                intent.setAction("com.SendToMeFileFragment.fileDownload");
                intent.putExtra("isSuccess", false);
                sendBroadcast(intent);
            }

            @Override
            public void onDownloading(int progress) {
            }
        }, fileName);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver, sets isDestroyed for signPdf's task, drops pending handler
        // messages so worker results no longer reach the UI, clears the document preferences and
        // runs WKUtils.delete and deleteDecryptFile for local clean-up.
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        isDestroyed = true;
        handler.removeCallbacksAndMessages(null);
        SPUtils.setString("fileId", "");
        SPUtils.setString("fileShowName", "");
        SPUtils.setString("temporaryFilePath", "");
        SPUtils.setString("fileBankLogId", "");
        WKUtils.delete();
        WKUtils.deleteDecryptFile();
        ActivityUtils.getInstance().removeActivity(MyReceiveFileActivity.this);
        Log.e("hg", "销毁销毁-----");
    }

    public void HandlePdfClose(Intent intent) {
        // Only DocResult finished is handled: the MD5 of the file at temporaryFilePath is compared
        // with list, and isNewFile ends up true when some row's id appears in the path and its
        // stored fileHash equals the new hash, which means the file is unchanged.
        String result = intent.getStringExtra("DocResult");
        boolean isShare = intent.getBooleanExtra("isShare", false);
        if (result.equals("finished")) {
            if (isShare) {
                Log.e("hg", "接收到广播1111");
            }
            String filePath = SPUtils.getString("temporaryFilePath", "");
            String fileHash = WKUtils.getFileMD5(filePath);
            //获取文件hash失败
            if (fileHash == null) {
                Log.e("wk", "获取文件MD5失败");
                if (isShare) {
                    Log.e("hg", "接收到广播1111---");
                    LocalBroadcastUtils.getInstance(MyReceiveFileActivity.this).senBroadcast("com.MyReceiveFileActivity.ClosePdf", false);
                }
                return;
            } else {
                //判断文件是否有改动（即list是否有对应新的file的hash）
                boolean isNewFile = false;
                for (int i = 0; i < list.size(); i++) {
                    if (filePath.contains(list.get(i).getId()) && fileHash.equals(list.get(i).getFileHash())) {
                        //文件未改动
                        isNewFile = true;
                        break;
                    }
                }
                // Changed file: the first row whose id appears in the path supplies id and show
                // name, so a path ending 42.pdf matches row 42, and the upload reaches
                // uploadFileBank through the fileUpload broadcast with the stored fileBankLogId.
                if (!isNewFile) {
                    Log.e("wk", "文件需要上传");
                    if (isShare) {
                        Log.e("hg", "接收到广播222");
                    }
                    String id = "";
                    String fileShowName = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (filePath.contains(list.get(i).getId())) {
                            id = list.get(i).getId();
                            fileShowName = list.get(i).getFileShowName() + ".pdf";
                            break;
                        }
                    }
                    Intent intent1 = new Intent();
                    intent1.setAction("com.SendToMeFileFragment.fileUpload");
                    intent1.putExtra("fileHash", fileHash);
                    intent1.putExtra("id", id);
                    intent1.putExtra("fileShowName", fileShowName);
                    intent1.putExtra("fileBankLogId", SPUtils.getString("fileBankLogId", ""));
                    if (isShare) {
                        intent1.putExtra("isShare", true);
                    }
                    sendBroadcast(intent1);
                } else {
                    // Unchanged file: decrypted copies and the temporary path are discarded and
                    // the list reloaded without an upload.
                    Log.e("wk", "文件未改变");
                    WKUtils.deleteDecryptFile();
                    SPUtils.setString("temporaryFilePath", "");
                    //刷新列表
                    showFileList(true);
                    if (isShare) {
                        Log.e("hg", "接收到广播222---");
                        LocalBroadcastUtils.getInstance(MyReceiveFileActivity.this).senBroadcast("com.MyReceiveFileActivity.ClosePdf", false);
                    }
                }
            }
            // After either branch the log id and open-document keys are cleared and the marker set
            // by signPdf is removed.
            SPUtils.setString("fileBankLogId", "");
            SPUtils.setString("fileId", "");
            SPUtils.setString("fileShowName", "");
            ActivityUtils.getInstance().removeActivityStr("MyReceiveFileActivityOpenPdf");
        }
    }


    public void HandleSign(Intent intent) {

        // Only signResult 0 with a sealSN or sealId continues. The file name comes from
        // fileShowName, falling back to the pdfName extra.
        String result = intent.getStringExtra("signResult");
        if("0".equals(result)){
            String sealSN = intent.getStringExtra("sealSN");
            String sealId = intent.getStringExtra("sealId");
            String fileName = SPUtils.getString("fileShowName", "");
            if (fileName.equals("")) {
                fileName = intent.getStringExtra("pdfName");
            }
            String passCode = SPUtils.getString("passCode", "");
            String userId = SPUtils.getString("userId", "");
            if ((!TextUtils.isEmpty(sealSN)) || (!TextUtils.isEmpty(sealId))) {
                String logId = SPUtils.getString("fileBankLogId", "");
                //尚无日志id时先上传获取
                if (TextUtils.isEmpty(logId)) {
                    String filePath = SPUtils.getString("temporaryFilePath", "");
                    String id = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (filePath.contains(list.get(i).getId())) {
                            id = list.get(i).getId();
                            break;
                        }
                    }
                    // Effectively final copy of fileName so the callback can read it.
                    String finalFileName = fileName;
                    SendRequest.uploadFileBank(passCode, "", "", id, "", "", "1", new MOkCallBack() {
                        @Override
                        public void onSuccess(String str) {
                            Log.e("wkSuccess", str);
                            if (str.contains("html>")) {
                                Toast.makeText(MyReceiveFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                return;
                            }
                            JSONObject jsonObject = JSON.parseObject(str);
                            JSONObject dataObject = jsonObject.getJSONObject("returnJson");
                            String logID1 = dataObject.getString("fileBankLogId");
                            SPUtils.setString("fileBankLogId", logID1);
                            saveSealAuthLog(passCode, userId, sealSN, sealId, finalFileName, logID1);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.e("wkFailure", t.toString());
                            Toast.makeText(MyReceiveFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    saveSealAuthLog(passCode, userId, sealSN, sealId, fileName, logId);
                }
            }
        }
    }

    private void saveSealAuthLog(String passCode, String userId, String sealSN, String sealId, String fileName, String logId) {
        // Posts the seal log synchronously through HttpUtil on a worker thread. On status 0 it
        // sends message 0 when sealSN is set, otherwise message 1 with sealId so the handler
        // updates the image seal count; HTML, empty bodies and exceptions end quietly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Looper.myLooper().quit();
                try {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("passCode", passCode);
                    parameters.put("user.id", userId);
                    parameters.put("sealSN", sealSN);
                    parameters.put("sealImageId", sealId);
                    parameters.put("sealFileName", fileName);
                    parameters.put("fileBankLogId", logId);
                    String str = HttpUtil.httpClientPost(MyUrl.SAVESEALAUTHLOG, parameters);
                    if (str.contains("html>")) {
                        return;
                    }
                    if (TextUtils.isEmpty(str)) {
                        return;
                    }
                    JSONObject jsonObject = JSON.parseObject(str);
                    if (jsonObject.getIntValue("status") == 0) {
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
                Looper.loop();
            }
        }).start();
    }


    public void signPdf(String filePath, final String fileRealName, final String filePathOri) {
        //判断是否实名认证
        if (!SPUtils.getString("userIdentity", "").equals("1")) {
            Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
            return;
        }

        Log.e("wk", "filePath==" + filePath);
        if (!new File(filePath).exists()) {
            Toast.makeText(MyReceiveFileActivity.this, "文件不存在", Toast.LENGTH_LONG).show();
            return;
        }
        final String hash = WKUtils.getFileMD5(filePath);
        if (hash == null) {
            Toast.makeText(MyReceiveFileActivity.this, "获取文件MD5失败", Toast.LENGTH_LONG).show();
            return;
        }

        // temporaryFilePath is set only when the fileType preference differs from 0;
        // HandlePdfClose, HandleSign and uploadFileBank read that key later.
        if (!com.wk.mobilesignaar.utils.SPUtils.getString("fileType", "0").equals("0")) {
            SPUtils.setString("temporaryFilePath", filePath);
        }


        MyAsyncTask.newBuilder().setPreExecute(new IPreExecute() {
            @Override
            public void onPreExecute() {
                createMyDialog("请稍候···");
                showMyDialog();
            }
        }).setDoInBackground(new IDoInBackground<String, Integer, String>() {
            @Override
            public String doInBackground(IPublishProgress<Integer> IPublishProgress, String... strings) {
                try {
                    // The request carries fileBankId from the fileId preference and an extension
                    // field that is itself a JSON string with path, hash, names and filePathOri;
                    // the viewer returns it in the share and send broadcasts.
                    org.json.JSONObject json = new org.json.JSONObject();
                    String fileId = SPUtils.getString("fileId", "");
                    json.put("fileBankId", fileId);
                    json.put("realName", fileRealName);
                    json.put("packName", getPackageName());
                    json.put("shareName", "activity.File.ShareFileUrlActivity");
                    json.put("sendName", "activity.Friend.ChooseFriendActivity");

                    org.json.JSONObject extensionObject = new org.json.JSONObject();
                    extensionObject.put("filePath", filePath);
                    extensionObject.put("hash", hash);
                    extensionObject.put("realName", fileRealName);
                    extensionObject.put("fileBankId", fileId);
                    extensionObject.put("fileShowName", fileRealName);
                    extensionObject.put("filePathOri", filePathOri);
                    json.put("extension", extensionObject.toString());
                    json.put("filePath", filePath);
                    return SyncUtils.signPdf(MyReceiveFileActivity.this, json);
                } catch (Exception ex) {
                    // Exceptions become a 异常-prefixed string so onPostExecute can tell them apart
                    // from a viewer payload.
                    return "异常" + ex.getMessage();
                }
            }
        }).setViewActive(new IIsViewActive() {
            @Override
            public boolean isViewActive() {
                // Reports the screen as inactive once onDestroy has set isDestroyed.
                return !isDestroyed;
            }
        }).setPostExecute(new IPostExecute<String>() {
            @Override
            public void onPostExecute(String json) {
                hideMyDialog();
                if (json.startsWith("异常")) {
                    Toast.makeText(getApplicationContext(), json, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(MyReceiveFileActivity.this, PDFViewActivity.class);
                    intent.putExtra("json", json);
                    startActivity(intent);
                    // Marks the viewer as opened from here; HandlePdfClose removes the same
                    // marker.
                    ActivityUtils.getInstance().addActivityStr("MyReceiveFileActivityOpenPdf");
                }
            }
        }).start();
    }

    private void showShareChooseDialog() {
        //判断是否选择了文件
        if (listSelect.size() != 1) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MyReceiveFileActivity.this);
        View view = LayoutInflater.from(MyReceiveFileActivity.this).inflate(R.layout.item_share_choose, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView tvMingwen = (TextView) view.findViewById(R.id.tv_item_share_choose_mingwen);
        TextView tvAlert = (TextView) view.findViewById(R.id.tv_share_notice);
        TextView tvMiwen = (TextView) view.findViewById(R.id.tv_item_share_choose_miwen);
        TextView tvLianjie = (TextView) view.findViewById(R.id.tv_item_share_choose_lianjie);

        tvAlert.setText(Html.fromHtml("<font>" +
                "<b><tt>说明：</tt></b><br />" +
                "<b><tt>明文文件：</tt></b>" +
                "分享明文文件可以使用其他第三方软件打开，方便打印；<br />" +
                "<b><tt>密文文件：</tt></b>" +
                "除移证签APP您选择的解密人，其他任何人任何软件都无法解密打开；<br />" +
                "<b><tt>链接分享：</tt></b>" +
                "如果接收分享人没有安装APP，会引导其安装APP或直接使用APP打开分享的文件，可以分享给没有注册APP的好友。" +
                "</font>"));

        tvMingwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (!SPUtils.getString("userIdentity", "").equals("1")) {
                    Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                    return;
                }
                shareFileMingwen();
            }
        });

        tvMiwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (!SPUtils.getString("userIdentity", "").equals("1")) {
                    Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                    return;
                }
                showShareMiWenChooseDialog();
            }
        });

        tvLianjie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                shareFileUrl();
            }
        });
    }

    private void showShareMiWenChooseDialog() {
        //判断是否选择了文件
        if (listSelect.size() != 1) {
            return;
        }

        //判断用户是否需要实名认证登录
        if (!SPUtils.getString("userIdentity", "").equals("1")) {
            Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MyReceiveFileActivity.this);
        View view = LayoutInflater.from(MyReceiveFileActivity.this).inflate(R.layout.item_share_miwen_choose, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        TextView tvAppoint = view.findViewById(R.id.tv_appoint);
        TextView tvDirect = view.findViewById(R.id.tv_direct);
        tvAppoint.setText(Html.fromHtml("<font>" +
                "<b><tt>说明：</tt></b>" +
                "先选择可解密人，系统将使用指定人的密钥对文件进行加密，只有被选择的人可以解密，其他任何人无法解密。" +
                "</font>"));
        tvDirect.setText(Html.fromHtml("<font>" +
                "<b><tt>说明：</tt></b>" +
                "解密该文件时需要先向发件人申请解密密钥，发件人同意分发密钥后才能继续解密。" +
                "</font>"));

        dialog.show();

        view.findViewById(R.id.tv_item_share_choose_mingwen_appoint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                shareFileMiwen(SHARE_APPOINT);
            }
        });
        view.findViewById(R.id.tv_item_share_choose_miwen_direct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                shareFileMiwen(SHARE_DIRECT);
            }
        });
    }

    private void shareFileMiwen(int isAppoint) {

        // Finds the row's local copy by id; without one, DownloadFile fetches it and
        // downloadPostWithRename continues with the same isAppoint value. With one, SHARE_APPOINT
        // opens ChooseFriendActivity with type 2, and SHARE_DIRECT calls shareFileMiWenDirect on a
        // recognised-format file or shares it plainly under its show name.
        String filePath = "";
        filesPathList.clear();
        search(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian"));
        String fileId = listSelect.get(0).getId();
        String file = listSelect.get(0).getFileShowName();
        for (String str : filesPathList) {
            if (str.endsWith("/" + fileId + ".pdf")) {
                filePath = str;
                break;
            }
        }

        if (TextUtils.isEmpty(filePath)) {
            createMyDialog("正在加密文件,请稍候···");
            showMyDialog();
            DownloadFile(isAppoint, listSelect.get(0));
        } else {
            File fileT = new File(filePath);
            //判断文件是否移证签加密
            if (isAppoint == SHARE_APPOINT) {
                Intent intent = new Intent(MyReceiveFileActivity.this, ChooseFriendActivity.class);
                intent.putExtra("fileBankId", fileId);
                intent.putExtra("filePath", filePath);
                intent.putExtra("type", 2);
                intent.putExtra("showName", file);
                intent.putExtra("miWenShareType", isAppoint);
                startActivity(intent);
            } else if (isAppoint == SHARE_DIRECT) {
                if (CryptFormatUtils.isFormat(fileT)) {
                    shareFileMiWenDirect(filePath, file, fileId);
                } else {
                    ShowSystemShareDialogWithName(filePath, fileId, file);
                }
            }
        }
        // Selection is cleared straight away; the download route already holds its own reference
        // to the row, so emptying listSelect does not affect it.
        cancelCheckBox();
    }

    private void shareFileMingwen() {
        if (!SPUtils.getString("userIdentity", "").equals("1")) {
            Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
            return;
        }

        // Without a local copy the row is downloaded with isShare 0; a local recognised-format
        // file is decrypted into the temporary folder and shared, and a plain one is shared under
        // its show name. The dialog shown on the slow paths is hidden by message 4 or the download
        // callback.
        String filePath = "";
        filesPathList.clear();
        search(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian"));
        String fileId = listSelect.get(0).getId();
        for (String str : filesPathList) {
            if (str.endsWith("/" + fileId + ".pdf")) {
                filePath = str;
                break;
            }
        }

        if (TextUtils.isEmpty(filePath)) {
            createMyDialog("正在解密文件,请稍候···");
            showMyDialog();
            DownloadFile(0, listSelect.get(0));
        } else {
            File file = new File(filePath);
            if (CryptFormatUtils.isFormat(file)) {
                String pathName = listSelect.get(0).getFileShowName();
                //本地文件已下载
                createMyDialog("正在解密文件,请稍候···");
                showMyDialog();
                decryptFileToShareFile(file, pathName, fileId);
                //本地文件明文
            } else {
                ShowSystemShareDialogWithName(filePath, fileId, listSelect.get(0).getFileShowName());
            }
        }

        cancelCheckBox();
    }

    private void shareFileUrl() {
        // Link sharing needs no local file: ChooseFriendActivity gets the id, the show name and
        // type 1.
        String fileId = listSelect.get(0).getId();
        String fileShowName = listSelect.get(0).getFileShowName();
        startActivity(new Intent(MyReceiveFileActivity.this, ChooseFriendActivity.class).putExtra("fileBankId", fileId).putExtra("showName", fileShowName).putExtra("type", 1));
        cancelCheckBox();
    }


    private void shareFileMiWenDirect(String filePath, String showName, String fileId) {
        // Asks the server through shareFileToFriend with type 2 for recipient certificates, parses
        // every comma-separated entry of data.serverCert, and only if all parse re-encrypts the
        // file with genFile2 into temporary/<showName>.pdf on a worker thread; the result returns
        // as message 2. For serverCert A,B, if B fails to parse, sizes 2 and 1 differ and the
        // certificate error toast is shown.
        SendRequest.shareFileToFriend(passCode, "", 2, fileId, new MOkCallBack() {
            @Override
            public void onSuccess(String str) {
                hideMyDialog();
                Log.e("wkSuccess", str);
                if (str.contains("html>") || TextUtils.isEmpty(str)) {
                    Toast.makeText(MyReceiveFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(str);
                if (jsonObject.getIntValue("status") == 0) {
                    List<String> listCert = new ArrayList<>();
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String serverCert = dataObject.getString("serverCert");
                    if (serverCert.contains(",")) {
                        String[] str2 = serverCert.split(",");
                        for (int i = 0; i < str2.length; i++) {
                            listCert.add(str2[i]);
                        }
                    } else {
                        listCert.add(serverCert);
                    }
                    List<Cert> listCerts = new ArrayList<>();
                    for (int i = 0; i < listCert.size(); i++) {
                        try {
                            Cert certTemp = ObjectFactory.getInstance(MyReceiveFileActivity.this).createCert();
                            certTemp.parse(listCert.get(i));
                            listCerts.add(certTemp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if ((listCert.size() == listCerts.size())) {
                        long time = System.nanoTime();
                        Cert encryptCert = CertUtil.getEncryptCert(MyReceiveFileActivity.this);
                        File file = new File(filePath);
                        WKUtils.createFile();
                        String filePathShare = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                + "yizhengqian" + File.separator + "temporary" + File.separator + showName + ".pdf";
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                Looper.myLooper().quit();
                                JSONObject jsonObject = new JSONObject();
                                Message message = new Message();
                                message.what = 2;
                                try {
                                    CryptFormatUtils.genFile2(encryptCert, file, filePathShare, listCerts, true);
                                    jsonObject.put("isSuccess", true);
                                    jsonObject.put("filePath", filePathShare);
                                    jsonObject.put("fileId", fileId);
                                    message.obj = jsonObject.toString();
                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                    Log.e("wkException", e.toString());
                                    jsonObject.put("isSuccess", false);
                                    jsonObject.put("msg", e.toString());
                                    message.obj = jsonObject.toString();
                                    handler.sendMessage(message);
                                }
                                Looper.loop();
                            }
                        }).start();
                    } else {
                        Toast.makeText(MyReceiveFileActivity.this, "证书解析异常", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MyReceiveFileActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Log.e("wkFailure", t.toString());
                Toast.makeText(MyReceiveFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void uploadFileBankDirect(String fileDownHttpUrl, String fileHash, String fileShowName, String id, String fileId, String audit, String isPermission) {
        // Registers a downloaded file with the server, passing its hash, local path, show name,
        // fileId, audit and isPermission; the dialog is posted as in uploadFileBank.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                createMyDialog("请稍候···");
                showMyDialog();
            }
        });
        String passCode = SPUtils.getString("passCode", "");
        SendRequest.uploadFileBankDirect(passCode, fileHash, fileDownHttpUrl, id, "", fileShowName, fileId, audit, isPermission, new MOkCallBack() {
            @Override
            public void onSuccess(String str) {
                hideMyDialog();
                Log.e("hhhhhh---", str);
                if (str.contains("html>")) {
                    Toast.makeText(MyReceiveFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(str);
                JSONObject dataObject = jsonObject == null ? null : jsonObject.getJSONObject("data");
                if (dataObject == null) {
                    Toast.makeText(MyReceiveFileActivity.this, (jsonObject == null ? "" : jsonObject.getString("msg")) + "", Toast.LENGTH_LONG).show();
                    return;
                }
                // On success the local file at the first argument is deleted, the id's local
                // copies removed, temporaryFilePath cleared and the list reloaded; isPermission 1
                // also shows the PermissionSuccess dialog.
                File file = new File(fileDownHttpUrl);
                if (file.exists()) {
                    file.delete();
                }
                WKUtils.deleteFileWithId(dataObject.getString("id"));
                SPUtils.setString("temporaryFilePath", "");
                showFileList(true);
                if (isPermission.equals("1")) {
                    ShowPermissionSuccessDialog(MyReceiveFileActivity.this.getString(R.string.PermissionSuccess));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Log.e("hhhh--", t.toString());
                Toast.makeText(MyReceiveFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void queryFriend() {
        // Flattens the friends of every group in data into name and phone pairs, then builds one
        // entry per row of list, in list order, with the matching friend name and isShowAddFriend
        // true when the sender's number matches no friend. When data is empty the adapter's sender
        // list is left untouched.
        SendRequest.queryFriendByGroup(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String str) {
                Log.e("wkSuccess", str);
                if (str.contains("html>") || TextUtils.isEmpty(str)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(str);
                if (jsonObject.getIntValue("status") == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.size() > 0) {
                        List<JSONObject> allFriendList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONArray friendsArray = jsonArray.getJSONObject(i).getJSONArray("friends");
                            if (friendsArray != null) {
                                for (int j = 0; j < friendsArray.size(); j++) {
                                    JSONObject friendsObject = new JSONObject();
                                    friendsObject.put("name", friendsArray.getJSONObject(j).getString("name"));
                                    friendsObject.put("phoneNum", friendsArray.getJSONObject(j).getString("phoneNum"));
                                    allFriendList.add(friendsObject);
                                }
                            }
                        }
                        Log.e("wk", "friendList==" + allFriendList.toString());

                        List<JSONObject> fromUserList = new ArrayList<>();
                        for (int j = 0; j < list.size(); j++) {
                            JSONObject fromUserObject = new JSONObject();
                            String fromUserName = "";
                            String phoneNumber = list.get(j).getFromUser().getPhoneNumber();
                            // A number containing _ is cut to its first 11 characters before it is
                            // compared with the friends' numbers.
                            if (phoneNumber.contains("_")) {
                                phoneNumber = phoneNumber.substring(0, 11);
                            }
                            boolean isNotFriend = true;
                            for (int k = 0; k < allFriendList.size(); k++) {
                                if (phoneNumber.equals(allFriendList.get(k).getString("phoneNum"))) {
                                    fromUserName = allFriendList.get(k).getString("name");
                                    isNotFriend = false;
                                    break;
                                }
                            }
                            fromUserObject.put("fromUserName", fromUserName);
                            fromUserObject.put("isShowAddFriend", isNotFriend);
                            fromUserList.add(fromUserObject);
                        }
                        sendToMeFileAdapter.setFromUserList(fromUserList);
                        sendToMeFileAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("wkFailure", t.toString());
            }
        });
    }

    private void showUnReadCount() {
        // Broadcasts com.FileMainFragment.changeCount with the server's total on status 0, and 0
        // on another status or a network failure; HTML or empty bodies send nothing.
        Intent intent = new Intent();
        intent.setAction("com.FileMainFragment.changeCount");
        SendRequest.getShareUnReadCount(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String str) {
                Log.e("wkSuccess", str);
                if (str.contains("html>") || TextUtils.isEmpty(str)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(str);
                if (jsonObject.getIntValue("status") == 0) {
                    intent.putExtra("unReadCount", jsonObject.getIntValue("total"));
                    sendBroadcast(intent);
                } else {
                    intent.putExtra("unReadCount", 0);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("wkFailure", t.toString());
                intent.putExtra("unReadCount", 0);
                sendBroadcast(intent);
            }
        });
    }

    private void DownloadFile(int isShare, FileListBean.DataBean.ContentBean fileData) {
        // Starts a row download with the user's encryption certificate; isShare and fileData pass
        // through unchanged to downloadPostWithRename. A certificate failure shows the error
        // toast.
        try {
            String encryptCert = CertUtil.getEncryptCert(this).getCertB64();

            RequestBody body = new FormBody.Builder()
                    .add("passCode", passCode)
                    .add("id", fileData.getId())
                    .add("cryptCert", encryptCert)
                    .build();
            downloadPostWithRename(MyUrl.DOWNLOADFILE, body, fileData.getId() + ".pdf", isShare, fileData);
        } catch (Exception e) {
            Toast.makeText(MyReceiveFileActivity.this, "加密证书获取失败", Toast.LENGTH_LONG).show();
        }
    }

    private void deleteFileById(List<FileListBean.DataBean.ContentBean> listNoName){
        // Joins the ids with commas, so rows a, b and c become a,b,c, and asks the server to
        // delete them; both callbacks do nothing.
        String passCode = SPUtils.getString("passCode", "");
        StringBuilder fileID = new StringBuilder();
        for (int i = 0; i < listNoName.size(); i++) {
            if (i == listNoName.size() - 1) {
                fileID.append(listNoName.get(i).getId());
            } else {
                fileID.append(listNoName.get(i).getId()).append(",");
            }
        }

        SendRequest.delBankfile(passCode, fileID.toString(), new MOkCallBack() {
            @Override
            public void onSuccess(String str) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    private void deleteFile() {
        // Deletes every local PDF whose path contains a selected id, then asks the server to
        // delete the comma-joined ids; success and failure both leave selection mode and reload
        // the list, so the screen shows the server's state either way.
        createMyDialog("");
        showMyDialog();

        //获取本地文件，把选中的本地PDF文件删除
        filesPathList.clear();
        search(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian"));

        StringBuilder fileID = new StringBuilder();
        for (int i = 0; i < listSelect.size(); i++) {
            if (i == listSelect.size() - 1) {
                fileID.append(listSelect.get(i).getId());
            } else {
                fileID.append(listSelect.get(i).getId()).append(",");
            }
            //删除该文件
            for (String str : filesPathList) {
                if (str.contains(listSelect.get(i).getId())) {
                    new File(str).delete();
                }
            }

        }

        SendRequest.delBankfile(passCode, fileID.toString(), new MOkCallBack() {
            @Override
            public void onSuccess(String str) {
                hideMyDialog();
                Log.e("wkSuccess", str);
                if (str.contains("html>")) {
                    Toast.makeText(MyReceiveFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
                cancelCheckBox();
                //刷新列表
                showFileList(true);
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Log.e("wkFailure", t.toString());
                Toast.makeText(MyReceiveFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                cancelCheckBox();
                //刷新列表
                showFileList(true);
            }
        });
    }

    //文件重命名
    private void renameFile() {

        // Rename works on exactly one selected row. Confirm ignores an empty trimmed name and
        // refuses one containing / or a backslash; once the server answers, on success or failure,
        // selection is cleared, the list reloaded and the dialog closed.
        if (listSelect.size() != 1) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MyReceiveFileActivity.this);
        View view = LayoutInflater.from(MyReceiveFileActivity.this).inflate(R.layout.item_file_rename, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        EditText etName = view.findViewById(R.id.et_item_file_rename_name);
        ImageView ivEmpty = view.findViewById(R.id.iv_item_file_rename_empty_name);
        LinearLayout llCancel = view.findViewById(R.id.ll_item_file_rename_cancel);
        LinearLayout llConfirm = view.findViewById(R.id.ll_item_file_rename_confirm);


        ivEmpty.setOnClickListener(new View.OnClickListener() {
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
                String fileNameNew = etName.getText().toString().trim();
                if (TextUtils.isEmpty(fileNameNew)) {
                    return;
                }
                if (fileNameNew.contains("/") || fileNameNew.contains("\\")) {
                    Toast.makeText(MyReceiveFileActivity.this, "文件名无效", Toast.LENGTH_LONG).show();
                    return;
                }
                String passCode = SPUtils.getString("passCode", "");
                SendRequest.renameFile(passCode, listSelect.get(0).getId(), fileNameNew, new MOkCallBack() {
                    @Override
                    public void onSuccess(String str) {
                        Log.e("wkSuccess", str);
                        if (str.contains("html>")) {
                            Toast.makeText(MyReceiveFileActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                        }
                        cancelCheckBox();
                        //刷新列表
                        showFileList(true);
                        alertDialog.cancel();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("wkFailure", t.toString());
                        Toast.makeText(MyReceiveFileActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                        cancelCheckBox();
                        //刷新列表
                        showFileList(true);
                        alertDialog.cancel();
                    }
                });
            }
        });
    }

    //文件发送
    private void sendFile() {
        // Sends the comma-joined ids of all selected rows to ChooseFriendActivity as fileBankId,
        // so three rows become one string with two commas, then leaves selection mode.
        if (listSelect.size() == 0) {
            return;
        }
        StringBuilder fileBankId = new StringBuilder();
        for (int i = 0; i < listSelect.size(); i++) {
            if (i == listSelect.size() - 1) {
                fileBankId.append(listSelect.get(i).getId());
            } else {
                fileBankId.append(listSelect.get(i).getId()).append(",");
            }
        }
        startActivity(new Intent(MyReceiveFileActivity.this, ChooseFriendActivity.class).putExtra("fileBankId", fileBankId.toString()));
        cancelCheckBox();
    }

    /**
     * Set in onDestroy and read by signPdf's task through isViewActive; like the other fields it
     * starts out with the instance.
     */
    private boolean isDestroyed = false;
}
