/*
 * Shows the user's PDF files in one of two modes picked by the "fileType" preference. In mode "0"
 * the rows are local records kept as a JSON array in preferences under "fileJsonArray"+userId. In
 * any other mode they are file-bank entries fetched from the server. Tapping a row opens the file
 * for signing through MyFileFragment.signPdf, and a file-bank entry with no local "<id>.pdf" copy
 * is downloaded first. A long press enters a selection mode whose checked rows feed the delete,
 * rename, send and share actions. Download results, signing results, viewer close and upload
 * requests all come back through the broadcast receiver registered in initData, often from
 * broadcasts this fragment sends itself.
 */
package com.wk.mobilesign.fragment.File;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.identity.Interface.SecondVerifyCorpManager;
import com.tellafen.identity.Interface.SecondVerifyManager;
import com.quasadex.seseal.ISealParser;
import com.pelverix.pdf.reader.interf.ISealListListener;
import com.pelverix.pdf.reader.util.GetSeSealByCert;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Friend.ChooseFriendActivity;
import com.wk.mobilesign.activity.Guide.ComSealGuideActivity;
import com.wk.mobilesign.activity.Guide.PerSealGuideActivity;
import com.wk.mobilesign.activity.IDReceive.IdentityReceiveActivity;
import com.wk.mobilesign.activity.IDReceive.NewCertActivity;
import com.wk.mobilesign.activity.Login.ActivationActivity;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.activity.Login.RegisterSuccess3Activity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.adapter.File.FileAdapter;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.DownloadUtil;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesign.utils.view.CustomDialog;
import com.wk.mobilesignaar.bean.FileBankListBean;
import com.wk.mobilesignaar.bean.LocalFileInfoBean;
import com.wk.mobilesignaar.bean.UserInfoBean;
import com.wk.mobilesignaar.utils.AppUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;
import com.wk.mobilesignaar.utils.check.http.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BaseFragment supplies the layout hook, initView/initData and the
 * createMyDialog/showMyDialog/hideMyDialog waiting dialog used below; onClick handles the header
 * and bottom-bar buttons wired in initView.
 */
public class FileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The title, select-all label and bottom operation bar change text and visibility as selection
     * mode is entered and left.
     */
    private TextView tvTitle, tvSelectAll, tvNoData;
    private LinearLayout llFileRename, llFileSend, llFileShare, llFileDelete, llFileOperate;
    private ImageView ivFileSelectCancel, ivScan;
    private SwipeRefreshLayout srlFile;
    private FileAdapter fileAdapter;
    private ListView listView;
    /**
     * In mode "0", list holds the local records shown and listSelect holds the ones checked in
     * selection mode; a row's select flag and its membership in listSelect are always changed
     * together.
     */
    private List<LocalFileInfoBean> list, listSelect;
    /**
     * The same pair for file-bank entries in the other mode; both pairs exist together and
     * cancelCheckBox clears both whatever the mode.
     */
    private List<FileBankListBean.DataBean> list2, listSelect2;
    /**
     * passCode, userIdentity and isCompany are read from preferences in initData and refreshed by
     * the sealGuide broadcast; fileJsonArrayString is the raw stored array last read by
     * displayFileData.
     */
    private String passCode = "", userIdentity = "", isCompany = "", fileJsonArrayString = "";
    /**
     * Parsed local records from the last displayFileData; pdfOpen appends to it and writes it
     * back, so it must have been loaded first.
     */
    private JSONArray jsonArray;
    /**
     * Scratch buffer filled by search(); search only appends, so every caller clears it before
     * searching.
     */
    private List<String> filesPathList = new ArrayList<>();
    /**
     * isLongClick marks selection mode and decides what a row tap does; isSelectAll decides what
     * the select-all label does next; isSameFile is pdfOpen's scratch flag and is reset at its
     * end.
     */
    private boolean isLongClick = false, isSelectAll = false, isSameFile = false;
    /**
     * Row index pdfOpen clicks after a reload; reset to 0 afterwards, so a path that is not found
     * opens row 0.
     */
    private int sameFilePosition = 0;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_file;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ivFileSelectCancel = view.findViewById(R.id.iv_file_select_cancel);
        ivScan = view.findViewById(R.id.iv_file_scan);
        tvTitle = view.findViewById(R.id.tv_file_title);
        tvSelectAll = view.findViewById(R.id.tv_file_select_all);
        srlFile = view.findViewById(R.id.srl_fragment_file);
        tvNoData = view.findViewById(R.id.tv_file_no_data);
        listView = view.findViewById(R.id.lv_file);
        llFileOperate = view.findViewById(R.id.ll_file_bottom_operate);
        llFileDelete = view.findViewById(R.id.ll_file_fragment_delete);
        llFileRename = view.findViewById(R.id.ll_file_fragment_rename);
        llFileSend = view.findViewById(R.id.ll_file_fragment_send);
        llFileShare = view.findViewById(R.id.ll_file_fragment_share);

        ivScan.setOnClickListener(this);
        ivFileSelectCancel.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        llFileDelete.setOnClickListener(this);
        llFileRename.setOnClickListener(this);
        llFileSend.setOnClickListener(this);
        llFileShare.setOnClickListener(this);

        // A pull-to-refresh reloads whichever source the current mode uses; both loaders stop the
        // spinner in every outcome.
        srlFile.setColorSchemeColors(getActivity().getResources().getColor(R.color.yellow_main));
        srlFile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (SPUtils.getString("fileType", "0").equals("0"))
                    displayFileData();
                else displayFileData2();
            }
        });

        //点击文件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //长按操作已开启
                if (isLongClick) {
                    // In selection mode a tap toggles the row instead of opening it: the model
                    // flag, the adapter and the selection list are updated together.
                    if (SPUtils.getString("fileType", "0").equals("0")) {
                        //选中或取消选中
                        if (list.get(position).isSelect()) {
                            list.get(position).setSelect(false);
                            fileAdapter.notifyDataSetChanged();
                            listSelect.remove(list.get(position));
                        } else {
                            list.get(position).setSelect(true);
                            fileAdapter.notifyDataSetChanged();
                            listSelect.add(list.get(position));
                        }
                        Log.e("wk", "选中" + listSelect.size() + "个文件");
                        // Rename, send and share need exactly one file: shown at one selection,
                        // made INVISIBLE (layout kept) above one; at zero the visibility is left
                        // as it was.
                        if (listSelect.size() == 1) {
                            llFileRename.setVisibility(View.VISIBLE);
                            llFileSend.setVisibility(View.VISIBLE);
                            llFileShare.setVisibility(View.VISIBLE);
                        } else if (listSelect.size() > 1) {
                            llFileRename.setVisibility(View.INVISIBLE);
                            llFileSend.setVisibility(View.INVISIBLE);
                            llFileShare.setVisibility(View.INVISIBLE);
                        }
                        // Keeps the select-all label in step with manual taps, e.g. checking the
                        // third of three rows flips it to "全不选" and sets isSelectAll so the next
                        // label tap clears all.
                        if (listSelect.size() == list.size()) {
                            tvSelectAll.setText("全不选");
                            isSelectAll = true;
                        } else {
                            tvSelectAll.setText("全选");
                            isSelectAll = false;
                        }
                    } else {
                        // Same toggling and button rules for file-bank entries in the other mode.
                        if (list2.get(position).isSelect()) {
                            list2.get(position).setSelect(false);
                            fileAdapter.notifyDataSetChanged();
                            listSelect2.remove(list2.get(position));
                        } else {
                            list2.get(position).setSelect(true);
                            fileAdapter.notifyDataSetChanged();
                            listSelect2.add(list2.get(position));
                        }
                        Log.e("wk", "选中" + listSelect2.size() + "个文件");
                        if (listSelect2.size() == 1) {
                            llFileRename.setVisibility(View.VISIBLE);
                            llFileSend.setVisibility(View.VISIBLE);
                            llFileShare.setVisibility(View.VISIBLE);
                        } else if (listSelect2.size() > 1) {
                            llFileRename.setVisibility(View.INVISIBLE);
                            llFileSend.setVisibility(View.INVISIBLE);
                            llFileShare.setVisibility(View.INVISIBLE);
                        }
                        if (listSelect2.size() == list2.size()) {
                            tvSelectAll.setText("全不选");
                            isSelectAll = true;
                        } else {
                            tvSelectAll.setText("全选");
                            isSelectAll = false;
                        }
                    }
                } else {
                    // Taps that WKUtils.isFastClick flags are dropped, so a quick double tap opens
                    // the file once.
                    if (WKUtils.isFastClick()) {
                        return;
                    }
                    //文件签章后暂存的文件和复制的文件
                    try {
                        // The copy and temporary folders under /yizhengqian are emptied before
                        // each open; a failure is only logged so the open still goes ahead.
                        WKUtils.deleteFile(Environment.getExternalStorageDirectory() + "/yizhengqian/copyFile");
                        WKUtils.deleteFile(Environment.getExternalStorageDirectory() + "/yizhengqian/temporary");
                    } catch (Exception e) {
                        Log.e("wkException", e.toString());
                    }
                    String filePath = "";
                    // File-bank mode: a downloaded copy is named "<id>.pdf" somewhere below
                    // /yizhengqian and is found by a fresh recursive search; the leading "/" makes
                    // id "42" match ".../42.pdf" but not ".../142.pdf".
                    if (!SPUtils.getString("fileType", "0").equals("0")) {
                        filesPathList.clear();
                        search(new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/"));
                        String fileShowName = list2.get(position).getId();
                        for (String s : filesPathList) {
                            if (s.endsWith("/" + fileShowName + ".pdf")) {
                                filePath = s;
                                break;
                            }
                        }
                        // No local copy: the download starts and filePath stays empty, so nothing
                        // opens here; the download-success broadcast is relayed as com.openPDF,
                        // which opens the file once it is saved.
                        if (TextUtils.isEmpty(filePath)) {
                            String url = SendRequest.downloadfile(SPUtils.getString("passCode", ""), list2.get(position).getId());
                            downloadFile(url, fileShowName + ".pdf");
                        }
                        // The entry's display name is stored with ".pdf" for the open and signing
                        // broadcasts; a null or empty name leaves the previously stored value in
                        // place.
                        if (list2.get(position).getFileShowName() != null && !list2.get(position).getFileShowName().equals("")) {
                            SPUtils.setString("fileShowName", list2.get(position).getFileShowName() + ".pdf");
                        }
                    } else {
                        // Local records carry their own path, so no search is needed.
                        filePath = list.get(position).getFilePath();
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        // In both modes the name passed on is the stored display name with its
                        // last extension cut off, e.g. "合同.v2.pdf" becomes "合同.v2".
                        String fileShowName = SPUtils.getString("fileShowName", "");
                        if (!TextUtils.isEmpty(fileShowName) && fileShowName.contains(".")) {
                            fileShowName = fileShowName.substring(0, fileShowName.lastIndexOf("."));
                        }
                        MyFileFragment.signPdf(FileFragment.this, filePath, fileShowName, filePath);
                    }
                }
            }
        });

        //长按文件
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //显示复选框
                srlFile.setEnabled(false);
                // Swipe-refresh is disabled just above and the flag set before the synthetic click
                // below, so that click takes the selection branch of onItemClick.
                isLongClick = true;
                fileAdapter.setLongClick(isLongClick);
                fileAdapter.notifyDataSetChanged();
                // Reuses onItemClick to check the pressed row, so the long-pressed row starts
                // selected and the button visibility rules apply from the start.
                listView.performItemClick(null, position, 0);

                tvTitle.setText("选择文件");
                ivFileSelectCancel.setVisibility(View.VISIBLE);
                ivScan.setVisibility(View.GONE);
                tvSelectAll.setVisibility(View.VISIBLE);
                llFileOperate.setVisibility(View.VISIBLE);
                // MainActivity's bottom bar and add button are reached through its static
                // mainActivity reference; cancelCheckBox makes them visible again.
                MainActivity.mainActivity.llBottom.setVisibility(View.GONE);
                MainActivity.mainActivity.imgAdd.setVisibility(View.GONE);

                // Tells other receivers that selection mode is on; cancelCheckBox sends the same
                // action with false.
                Intent intent = new Intent();
                intent.setAction("com.FileFragment.isLongClick");
                intent.putExtra("fileIsLongClick", isLongClick);
                getActivity().sendBroadcast(intent);

                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // Every action listed here is handled in broadcastReceiver; several of them are sent by
        // this fragment itself, for example after a download or to start an upload.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yizhengqian.refreshfilelist");
        intentFilter.addAction("com.to.sealGuide");
        intentFilter.addAction("com.openPDF");
        intentFilter.addAction("com.yizhengqian.qianzhang");
        intentFilter.addAction("com.yizhengqian.qianzhang.doc");
        intentFilter.addAction("com.MainActivity.onKeyDown");
        intentFilter.addAction("com.fileBankDownload.success");
        intentFilter.addAction("com.fileBankDownload.failed");
        intentFilter.addAction("com.fileBankUpload");
        // The broadcast permission limits delivery to senders holding
        // "<package>.permission.BROADCAST"; onDestroy unregisters the receiver.
        getActivity().registerReceiver(broadcastReceiver, intentFilter, getActivity().getPackageName() + ".permission.BROADCAST", null);
        // The four lists are created once here; the loaders clear and refill them, so references
        // such as the adapter's stay valid.
        list = new ArrayList<>();
        listSelect = new ArrayList<>();
        list2 = new ArrayList<>();
        listSelect2 = new ArrayList<>();


        // The first load uses the same mode switch as pull-to-refresh.
        if (SPUtils.getString("fileType", "0").equals("0"))
            displayFileData();
        else displayFileData2();

        passCode = SPUtils.getString("passCode", "");
        userIdentity = SPUtils.getString("userIdentity", "");
        isCompany = SPUtils.getString("isCompany", "");
        // userIdentity "1" goes straight to the seal check from the signing certificate; any other
        // value, empty included, fetches user info to steer through real-name verification.
        if (!userIdentity.equals("1")) {//没有签章
            getUserInfo();
        } else getCert();
    }

    /**
     * 本地数据源
     */
    public void displayFileData() {
        // Returns at once once the fragment is detached, since the method touches its views.
        if (isDetached())
            return;
        try {
            // Records are kept per user under "fileJsonArray"+userId; an empty or missing value is
            // treated as an empty array.
            fileJsonArrayString = SPUtils.getString("fileJsonArray" + SPUtils.getString("userId", ""), "");
            if (TextUtils.isEmpty(fileJsonArrayString)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(fileJsonArrayString);
            }
            // The list is cleared and refilled in place; each array element is converted to a
            // LocalFileInfoBean by fastjson.
            list.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                LocalFileInfoBean bean = JSON.parseObject(jsonArray.get(i).toString(), LocalFileInfoBean.class);
                list.add(bean);
            }
            if (list.size() > 0) {
                tvNoData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Sorts descending by receiveTime compared as text; for timestamps of equal digit
                // count, such as 13-digit milliseconds, this puts the newest first.
                Collections.sort(list, new Comparator<LocalFileInfoBean>() {
                    @Override
                    public int compare(LocalFileInfoBean o1, LocalFileInfoBean o2) {
                        return ("" + o2.getReceiveTime()).compareTo("" + o1.getReceiveTime());
                    }
                });
                // A new adapter is set on each non-empty load; with no rows the old adapter stays
                // and only the list view is hidden behind the no-data text.
                fileAdapter = new FileAdapter(getActivity(), list, list2);
                listView.setAdapter(fileAdapter);
                fileAdapter.notifyDataSetChanged();
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            // Both the success path and the catch stop the refresh spinner, so a corrupt stored
            // array leaves the list as it was without a spinning indicator.
            srlFile.setRefreshing(false);
        } catch (Exception e) {
            srlFile.setRefreshing(false);
            Log.e("wkException", e.toString());
        }
    }

    /**
     * Fetches the file-bank list with the stored passCode; the waiting dialog shown here and the
     * refresh spinner are dismissed in both callbacks.
     */
    public void displayFileData2() {
        createMyDialog("请稍候···");
        showMyDialog();
        SendRequest.qryFileBanklist(SPUtils.getString("passCode", ""), "1", "100", new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                srlFile.setRefreshing(false);
                hideMyDialog();
                Log.e("wkSuccess", result);
                // Any response containing "html>" is treated as an error page, not JSON; the list
                // is left unchanged.
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                // getMyFilePage pages its list (data.content), as MyFileActivity reads it
                com.alibaba.fastjson.JSONObject page = JSON.parseObject(result);
                page.put("data", page.getJSONObject("data") == null ? null : page.getJSONObject("data").get("content"));
                FileBankListBean bean = page.toJavaObject(FileBankListBean.class);
                // Status 0 means success; entries without a fileShowName are skipped, e.g. five
                // entries with one nameless give four rows.
                if (bean.getStatus() == 0) {
                    list2.clear();
                    for (int i = 0; i < bean.getData().size(); i++) {
                        if (bean.getData().get(i).getFileShowName() == null) {
                            continue;
                        }
                        list2.add(bean.getData().get(i));
                    }
                    if (list2.size() > 0) {
                        tvNoData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        fileAdapter = new FileAdapter(getActivity(), list, list2);
                        listView.setAdapter(fileAdapter);
                        fileAdapter.notifyDataSetChanged();
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    // On any other status the server message is shown, and a message containing
                    // "请重新登录" sends the user to LoginActivity and closes the host activity.
                    Toast.makeText(getActivity(), bean.getMsg() + "", Toast.LENGTH_LONG).show();
                    if (bean.getMsg().contains("请重新登录")) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                srlFile.setRefreshing(false);
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Depth-first walk from the given folder that appends every file whose name ends in "pdf" to
     * filesPathList; a missing folder, an unreadable one or an empty one adds nothing.
     */
    private void search(File file) {
        if (file.exists()) {// 判断路径是否存在
            File[] files = file.listFiles();
            // listFiles returns null when the folder can't be listed; that and an empty folder add nothing.
            if (files == null || files.length == 0) {// 判断目录下是否有文件
                return;
            } else {// 如果有文件进行添加到files集合中
                for (File file2 : files) {// 遍历目录
                    if (file2.isDirectory()) {
                        search(file2);// 如果是目录回调search方法
                    } else {
                        // The check is on the name's ending only, with no dot required.
                        if (file2.getName().endsWith("pdf")) {
                            filesPathList.add(file2.getPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches by view id; the select-all and action buttons act on list or list2 according to
     * the current mode.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_file_scan) {
            AppUtils.toScan(getActivity(), "");
        } else if (viewId == R.id.iv_file_select_cancel) {
            cancelCheckBox();
        } else if (viewId == R.id.tv_file_select_all) {
            // Turning select-all off clears every flag and the selection list and shows the
            // single-file actions again, even though nothing is selected now.
            if (isSelectAll) {
                isSelectAll = false;
                tvSelectAll.setText("全选");
                if (SPUtils.getString("fileType", "0").equals("0")) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelect(false);
                    }
                } else {
                    for (int i = 0; i < list2.size(); i++) {
                        list2.get(i).setSelect(false);
                    }
                }
                // Selection mode stays on in both branches; only the flags and the selection list
                // change.
                isLongClick = true;
                fileAdapter.setLongClick(isLongClick);
                fileAdapter.notifyDataSetChanged();
                if (SPUtils.getString("fileType", "0").equals("0")) {
                    listSelect.clear();
                    Log.e("wk", "选中" + listSelect.size() + "个文件");
                } else {
                    listSelect2.clear();
                    Log.e("wk", "选中" + listSelect2.size() + "个文件");
                }

                llFileRename.setVisibility(View.VISIBLE);
                llFileSend.setVisibility(View.VISIBLE);
                llFileShare.setVisibility(View.VISIBLE);
            } else {
                // Turning select-all on copies the whole list into the selection; with more than
                // one row the single-file actions are hidden, with exactly one they stay as they
                // were.
                isSelectAll = true;
                tvSelectAll.setText("全不选");
                if (SPUtils.getString("fileType", "0").equals("0")) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelect(true);
                    }
                } else {
                    for (int i = 0; i < list2.size(); i++) {
                        list2.get(i).setSelect(true);
                    }
                }
                isLongClick = true;
                fileAdapter.setLongClick(isLongClick);
                fileAdapter.notifyDataSetChanged();
                if (SPUtils.getString("fileType", "0").equals("0")) {
                    listSelect.clear();
                    listSelect.addAll(list);
                    Log.e("wk", "选中" + listSelect.size() + "个文件");
                    if (listSelect.size() > 1) {
                        llFileRename.setVisibility(View.INVISIBLE);
                        llFileSend.setVisibility(View.INVISIBLE);
                        llFileShare.setVisibility(View.INVISIBLE);
                    }
                } else {
                    listSelect2.clear();
                    listSelect2.addAll(list2);
                    Log.e("wk", "选中" + listSelect2.size() + "个文件");
                    if (listSelect2.size() > 1) {
                        llFileRename.setVisibility(View.INVISIBLE);
                        llFileSend.setVisibility(View.INVISIBLE);
                        llFileShare.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else if (viewId == R.id.ll_file_fragment_delete) {
            //删除
            CustomDialog customDialog = new CustomDialog(getActivity());
            // Files are removed only after confirmation; the cancel listener is empty, and
            // confirmation picks the local or file-bank delete by mode.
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
                    if (SPUtils.getString("fileType", "0").equals("0"))
                        deleteFile();
                    else deleteFile2();
                }
            });
            customDialog.show();
        } else if (viewId == R.id.ll_file_fragment_rename) {
            //重命名
            if (SPUtils.getString("fileType", "0").equals("0")) {
                // Renaming and sharing have one version per mode; sending exists only for
                // file-bank entries, so in mode "0" the send button does nothing.
                renameFile();
            } else renameFile2();
        } else if (viewId == R.id.ll_file_fragment_send) {
            //发送
            if (!SPUtils.getString("fileType", "0").equals("0")) {
                sendFile();
            }
        } else if (viewId == R.id.ll_file_fragment_share) {
            //分享
            if (SPUtils.getString("fileType", "0").equals("0")) {
                shareFile();
            } else shareFile2();
        }
    }

    /**
     * Leaves selection mode: clears both selection lists and both sets of flags, restores the
     * header, the bottom bar and MainActivity's controls, and broadcasts the change; it needs
     * fileAdapter to have been created by an earlier non-empty load.
     */
    private void cancelCheckBox() {
        srlFile.setEnabled(true);
        //清空选中文件
        listSelect.clear();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(false);
        }
        listSelect2.clear();
        for (int i = 0; i < list2.size(); i++) {
            list2.get(i).setSelect(false);
        }

        //取消长按,隐藏文件操作
        isLongClick = false;
        fileAdapter.setLongClick(isLongClick);
        fileAdapter.notifyDataSetChanged();

        tvTitle.setText("我的文件");
        ivFileSelectCancel.setVisibility(View.GONE);
        ivScan.setVisibility(View.VISIBLE);
        tvSelectAll.setVisibility(View.INVISIBLE);

        // The single-file actions are reset to visible so the next selection starts from a known
        // state.
        llFileRename.setVisibility(View.VISIBLE);
        llFileSend.setVisibility(View.VISIBLE);
        llFileShare.setVisibility(View.VISIBLE);

        llFileOperate.setVisibility(View.GONE);
        MainActivity.mainActivity.llBottom.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.imgAdd.setVisibility(View.VISIBLE);

        Intent intent = new Intent();
        intent.setAction("com.FileFragment.isLongClick");
        intent.putExtra("fileIsLongClick", isLongClick);
        getActivity().sendBroadcast(intent);
    }

    /**
     * 删除选中的本地文件并更新文件列表
     */
    private void deleteFile() {
        // With nothing selected the method does nothing and selection mode stays on.
        if (listSelect.size() == 0)
            return;
        // Each selected record leaves the in-memory list and its file is deleted from disk; the
        // remaining list is then written back as the stored array.
        for (int i = 0; i < listSelect.size(); i++) {
            list.remove(listSelect.get(i));
            delLocalFile(listSelect.get(i).getFilePath());
        }
        String jsonArrayList = JSON.toJSONString(list);
        SPUtils.setString("fileJsonArray" + SPUtils.getString("userId", ""), jsonArrayList);

        // Selection ends first, then the list reloads from the rewritten preference.
        cancelCheckBox();
        displayFileData();
    }

    /**
     * Deletes any local "<id>.pdf" copies, then asks the server to delete the ids; selection ends
     * and the list reloads in both callbacks.
     */
    private void deleteFile2() {
        if (listSelect2.size() == 0)
            return;
        filesPathList.clear();
        search(new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/"));
        String delFileIds = "";
        for (int i = 0; i < listSelect2.size(); i++) {
            // Ids are joined with a trailing comma, e.g. entries 7 and 9 give "7,9,".
            delFileIds = delFileIds + listSelect2.get(i).getId() + ",";
            for (String s : filesPathList) {
                if (s.endsWith("/" + listSelect2.get(i).getId() + ".pdf")) {
                    Log.e("wk", "filePath==" + s);
                    delLocalFile(s);
                }
            }
        }
        Log.e("wk", "delFileIds==" + delFileIds);
        SendRequest.delBankfile(SPUtils.getString("passCode", ""), delFileIds, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
                cancelCheckBox();
                displayFileData2();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                cancelCheckBox();
                displayFileData2();
            }
        });
    }

    /**
     * The boolean from File.delete is ignored, so a missing or locked file is passed over without
     * notice.
     */
    private void delLocalFile(String filePath) {
        File file = new File(filePath);
        file.delete();
    }

    private void renameFile() {
        //判断选中文件数量是不是等于1
        if (listSelect.size() != 1)
            return;
        //拿到选中文件的路径
        String filePath = listSelect.get(0).getFilePath();
        // The folder part taken below keeps its trailing slash, e.g. "/sdcard/yizhengqian/a.pdf"
        // gives "/sdcard/yizhengqian/".
        Log.e("wk", "filePath==" + filePath);
        //获取文件夹路径
        String filePathWithoutName = filePath.substring(0, filePath.lastIndexOf("/") + 1);
        Log.e("wk", "filePathWithoutName==" + filePathWithoutName);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_file_rename, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final EditText etName = view.findViewById(R.id.et_item_file_rename_name);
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
                dialog.cancel();
            }
        });
        llConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name, after trimming, is ignored and the dialog stays open.
                String fileName = etName.getText().toString().trim();
                if (TextUtils.isEmpty(fileName))
                    return;
                // Rejecting slashes and backslashes keeps the new file in the same folder as the
                // old one.
                if (fileName.contains("/") || fileName.contains("\\")) {
                    Toast.makeText(getActivity(), "文件名无效", Toast.LENGTH_LONG).show();
                    return;
                }
                // ".pdf" is always added to the typed name, e.g. "合同" becomes ".../合同.pdf".
                String newFilePath = filePathWithoutName + fileName + ".pdf";
                Log.e("wk", "newFilePath==" + newFilePath);
                File file = new File(filePath);
                File newFile = new File(newFilePath);
                // The same path skips the file operation and goes straight to the record update;
                // otherwise an existing target or a failed renameTo stops with a toast and leaves
                // the record unchanged.
                if (!newFilePath.equals(filePath) && (newFile.exists() || !file.renameTo(newFile))) {
                    Toast.makeText(getActivity(), "重命名失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // The matching record gets the new path and is unchecked; the whole list is stored
                // again after each match.
                for (int i = 0; i < list.size(); i++) {
                    if (filePath.equals(list.get(i).getFilePath())) {
                        list.get(i).setFilePath(newFilePath);
                        list.get(i).setSelect(false);
                        String jsonArrayList = JSON.toJSONString(list);
                        SPUtils.setString("fileJsonArray" + SPUtils.getString("userId", ""), jsonArrayList);

                    }
                }
                // Selection ends and the list reloads before the dialog closes.
                cancelCheckBox();
                displayFileData();
                dialog.cancel();
            }
        });
    }

    /**
     * Renames on the server by entry id; no local "<id>.pdf" copy needs renaming because copies
     * are named by id, not by display name.
     */
    private void renameFile2() {
        if (listSelect2.size() != 1)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_file_rename, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final EditText etName = view.findViewById(R.id.et_item_file_rename_name);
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
                dialog.cancel();
            }
        });
        llConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = etName.getText().toString().trim();
                if (TextUtils.isEmpty(fileName))
                    return;
                if (fileName.contains("/") || fileName.contains("\\")) {
                    Toast.makeText(getActivity(), "文件名无效", Toast.LENGTH_LONG).show();
                    return;
                }
                // Both callbacks end selection, reload the list and close the dialog, so the
                // dialog closes even when the request fails.
                SendRequest.renameFile(SPUtils.getString("passCode", ""),
                        listSelect2.get(0).getId(), fileName, new MOkCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                Log.e("wkSuccess", result);
                                if (result.contains("html>")) {
                                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                }
                                cancelCheckBox();
                                displayFileData2();

                                dialog.cancel();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                Log.e("wkFailure", throwable.toString());
                                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                cancelCheckBox();
                                displayFileData2();

                                dialog.cancel();
                            }
                        });
            }
        });
    }

    private void sendFile() {
        // Exactly one file-bank entry must be selected; its id is handed to ChooseFriendActivity
        // and selection ends at once.
        if (listSelect2.size() != 1)
            return;
        startActivity(new Intent(getActivity(), ChooseFriendActivity.class).putExtra("fileBankId", listSelect2.get(0).getId()));
        cancelCheckBox();
    }

    /**
     * One selection shares that file with ACTION_SEND if it still exists; several share every
     * existing one with ACTION_SEND_MULTIPLE; if none exist, no chooser opens.
     */
    private void shareFile() {
        if (listSelect.size() == 0)
            return;
        if (listSelect.size() == 1) {
            File file = new File(listSelect.get(0).getFilePath());
            if (file.exists()) {
                Intent intent = new Intent("android.intent.action.SEND");
                Uri uri = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationInfo().processName + ".provider.mobilesign3", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "分享文件"));
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> imageUris = new ArrayList<>();
            for (int i = 0; i < listSelect.size(); i++) {
                File file = new File(listSelect.get(i).getFilePath());
                if (file.exists()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        imageUris.add(Uri.fromFile(file));
                    } else {
                        imageUris.add(FileProvider.getUriForFile(getActivity(), getActivity().getApplicationInfo().processName + ".provider.mobilesign3", file));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            }
            if (imageUris.size() > 0) {
                intent.setType("*/*");//多个
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                startActivity(Intent.createChooser(intent, "分享文件"));
            }
        }
        // Selection ends whether or not a chooser was shown.
        cancelCheckBox();
    }

    /**
     * Only entries with a local "<id>.pdf" copy can be shared; each copy is duplicated under its
     * display name so the receiving app sees a readable file name.
     */
    private void shareFile2() {
        if (listSelect2.size() == 0)
            return;
        if (listSelect2.size() == 1) {
            String fileShowName = listSelect2.get(0).getId();
            Log.e("wk", "fileShowName==" + fileShowName);
            filesPathList.clear();
            search(new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/"));
            Uri uri = null;
            for (String s : filesPathList) {
                if (s.endsWith("/" + fileShowName + ".pdf")) {
                    File file = new File(s);
                    // The single-file copy goes to /yizhengqian/temporary/<fileShowName>.pdf; if
                    // the copy is not there afterwards, the id-named file itself is shared.
                    File file2 = new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/temporary/" + listSelect2.get(0).getFileShowName() + ".pdf");
                    SyncUtils.copyFile(file, file2);
                    if (file2.exists()) {
                        file = file2;
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(file);
                    } else {
                        uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationInfo().processName + ".provider.mobilesign3", file);
                    }
                    break;
                }
            }
            // No local copy found means the file was never opened here, so the user is asked to
            // open it first.
            if (uri == null) {
                Toast.makeText(getActivity(), "请点击文件打开后再尝试分享", Toast.LENGTH_LONG).show();
            } else {
                Intent sendInt = new Intent(Intent.ACTION_SEND);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sendInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    sendInt.setType("*/*");
                    sendInt.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(sendInt, "分享文件"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext().getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            //判断文件是否已下载
            filesPathList.clear();
            search(new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/"));
            // For several files every matching copy adds one Uri; the copies are made directly in
            // /yizhengqian rather than in temporary.
            ArrayList<Uri> humbnails = new ArrayList<>();
            for (int i = 0; i < listSelect2.size(); i++) {
                String fileShowName = listSelect2.get(i).getId();
                for (String s : filesPathList) {
                    if (s.endsWith("/" + fileShowName + ".pdf")) {
                        File file = new File(s);
                        File file2 = new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/" + listSelect2.get(i).getFileShowName() + ".pdf");
                        SyncUtils.copyFile(file, file2);
                        if (file2.exists()) {
                            file = file2;
                        }
                        Uri uri = null;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            uri = Uri.fromFile(file);
                        } else {
                            uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationInfo().processName + ".provider.mobilesign3", file);
                        }
                        if (uri != null)
                            humbnails.add(uri);
                    }
                }
            }
            // The chooser opens only if at least one local copy was found; entries without one are
            // silently left out.
            if (humbnails.size() != 0) {
                Intent sendInt = new Intent(Intent.ACTION_SEND_MULTIPLE);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sendInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    sendInt.setType("*/*");
                    sendInt.putParcelableArrayListExtra(Intent.EXTRA_STREAM, humbnails);
                    startActivity(Intent.createChooser(sendInt, "分享文件"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext().getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        // Selection ends in every branch of the share, including the toast case.
        cancelCheckBox();
    }

    /**
     * 获取用户信息（判断是否有签章）
     */
    private void getUserInfo() {
        // passCode travels in the query string of the user-info URL.
        SendRequest.getUserInfo(MyUrl.GETUSERINFO + "?passCode=" + SPUtils.getString("passCode", ""), new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // An HTML response or a non-zero status ends here without any message.
                if (result.contains("html>")) {
                    return;
                }
                UserInfoBean bean = JSON.parseObject(result, UserInfoBean.class);
                if (bean.getStatus() == 0) {
                    // A non-empty realAuthId means real-name verification was started; the
                    // follow-up query and its outcomes differ for individuals (isCompany "0") and
                    // companies.
                    if (bean.getData().getRealAuthId() != null && !TextUtils.isEmpty(bean.getData().getRealAuthId())) {//已实名认证
                        if (isCompany.equals("0")) {//个人
                            try {
                                JSONObject json = new JSONObject();
                                json.put("secondVerifyCode", bean.getData().getRealAuthId());
                                SecondVerifyManager secondVerifyManager = new SecondVerifyManager(getActivity());
                                // The second verification query uses realAuthId together with the
                                // app key and app id string resources; any exception is only
                                // logged.
                                JSONObject jsonObject2 = secondVerifyManager.getSecondVerifyResult(json, getString(R.string.interface_appMacKey),
                                        getString(R.string.interface_appID));
                                Log.e("wk", "jsonObject2 returnCode==" + jsonObject2.optString("returnCode"));
                                if (jsonObject2.getString("returnCode").equals("0000")) {//实名认证通过
                                    // A passing result without both a full name and a card number
                                    // does nothing.
                                    if (TextUtils.isEmpty(jsonObject2.getString("fullName")) || TextUtils.isEmpty(jsonObject2.getString("cardNumber"))) {
                                        return;
                                    }
                                    startActivity(new Intent(getActivity(), NewCertActivity.class).putExtra("fromType", 1).putExtra("fullName", jsonObject2.getString("fullName")).putExtra("cardNumber", jsonObject2.getString("cardNumber")));
                                } else if (jsonObject2.getString("returnCode").equals("0002")) {//身份认证未创建证书
                                    startActivity(new Intent(getActivity(), NewCertActivity.class).putExtra("fromType", 3));
                                } else {//身份认证人工审核中
                                    Toast.makeText(getActivity(), "实名认证为人工审核状态，可点击“我的-实名认证”查看认证状态", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.e("wkException", e.toString());
                            }
                        } else {//企业
                            try {
                                JSONObject json = new JSONObject();
                                // The company query also sends a verifyModel value; return codes
                                // other than the three handled below show nothing.
                                json.put("verifyModel", "50001");
                                json.put("secondVerifyCode", bean.getData().getRealAuthId());
                                SecondVerifyCorpManager secondVerifyCorpManager = new SecondVerifyCorpManager(getActivity());
                                JSONObject jsonObject2 = secondVerifyCorpManager.getSecondVerifyCorpResult(json, getString(R.string.interface_appMacKey),
                                        getString(R.string.interface_appID));
                                Log.e("wk", "jsonObject2 returnCode==" + jsonObject2.optString("returnCode"));
                                if (jsonObject2.getString("returnCode").equals("1001")) {//实名认证法人认证已通过
                                    Toast.makeText(getActivity(), "实名认证法人认证已通过，可点击“我的-实名认证”进入打款页面", Toast.LENGTH_LONG).show();
                                } else if (jsonObject2.getString("returnCode").equals("1002")) {//实名认证法人认证未创建证书
                                    startActivity(new Intent(getActivity(), IdentityReceiveActivity.class).putExtra("fromType", 2));
                                } else if (jsonObject2.getString("returnCode").equals("1003")) {//实名认证为人工审核状态，可点击“我的-实名认证”查看认证状态
                                    Toast.makeText(getActivity(), "实名认证为人工审核状态，可点击“我的-实名认证”查看认证状态", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.e("wkException", e.toString());
                            }
                        }
                    } else {//未实名认证
                        // isShowRS3 works as a one-shot flag: when it is 1 the user is sent to
                        // ActivationActivity and it is reset to 0, so later starts show the
                        // identity dialog instead.
                        if (SPUtils.getInt("isShowRS3", 0) == 1) {
                            startActivity(new Intent(getActivity(), ActivationActivity.class));
                            SPUtils.setInt("isShowRS3", 0);
                        } else {
                            showIdentityDialog();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showIdentityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_identity_tips, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Back and outside taps do not close the dialog; only its two buttons do, and confirm
        // opens RegisterSuccess3Activity with fromType 2.
        dialog.setCancelable(false);
        TextView tvConfirm = view.findViewById(R.id.tv_item_identity_tips_confirm);
        TextView tvCancel = view.findViewById(R.id.tv_item_identity_tips_cancel);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                startActivity(new Intent(getActivity(), RegisterSuccess3Activity.class).putExtra("fromType", 2));
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 通过证书获取印章
     */
    private void getCert() {
        // Without a signing certificate the seal check stops here and no seal guide is shown.
        Cert userCert = CertUtil.getSignCert(getActivity());
        if (userCert != null)
            getSealParserListByCert(userCert);
    }

    /**
     * 根据证书获取印章ISealParser列表
     *
     * @param signcert 签名卡中的证书
     */
    private void getSealParserListByCert(Cert signcert) {
        GetSeSealByCert sealTool = new GetSeSealByCert(getActivity());
        // Both results are posted to handler, what 0 carrying the seal list and what 1 marking
        // failure, so they are handled on the thread that created the fragment.
        sealTool.CreateSeal(signcert, false, new ISealListListener() {
            @Override
            public void onSealListSuccess(List<ISealParser> list) {
                Message message = new Message();
                message.what = 0;
                message.obj = list;
                handler.sendMessage(message);
            }

            @Override
            public void onSealListFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 图片章数量
     */
    private void sealImageQuery() {
        // Asks the server for the user's image seals; an HTML or empty response ends here without
        // action.
        SendRequest.sealImageQuery(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    return;
                }
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                // The "data" field is read as an array; an empty array opens the company or
                // personal seal guide depending on isCompany.
                com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                Log.e("wkSuccess", jsonArray.size() + "个图片章");
                if (jsonArray.size() == 0) {
                    if (isCompany.equals("1")) {
                        startActivity(new Intent(getActivity(), ComSealGuideActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), PerSealGuideActivity.class));
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
            }
        });
    }

    /**
     * 广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Runs on the main thread; the whole receiver is disabled when the fileModuleType string
        // resource is "1".
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (getResources().getString(R.string.fileModuleType).equals("1"))
                return;
            switch (intent.getAction()) {
                // Reloads the local list whatever the current mode.
                case "com.yizhengqian.refreshfilelist":
                    displayFileData();
                    break;
                // Re-reads identity flags, reloads by mode and repeats the certificate seal check,
                // without fetching user info again.
                case "com.to.sealGuide":
                    userIdentity = SPUtils.getString("userIdentity", "");
                    isCompany = SPUtils.getString("isCompany", "");
                    if (SPUtils.getString("fileType", "0").equals("0"))
                        displayFileData();
                    else displayFileData2();
                    getCert();
                    break;
                case "com.openPDF":
                    // Local mode adds the file to the records if needed and opens it; file-bank
                    // mode opens the downloaded path directly.
                    String pdfFilePath = intent.getStringExtra("filePath");
                    if (SPUtils.getString("fileType", "0").equals("0")) {
                        pdfOpen(pdfFilePath);
                    } else {
                        String fileShowName = "";
                        try {
                            fileShowName = pdfFilePath.substring(pdfFilePath.lastIndexOf("/") + 1, pdfFilePath.lastIndexOf("."));
                        } catch (Exception ex) {

                        }
                        // The name passed on is the one stored when the row was tapped, with its
                        // extension removed.
                        fileShowName = SPUtils.getString("fileShowName", "");
                        if (!TextUtils.isEmpty(fileShowName) && fileShowName.contains(".")) {
                            fileShowName = fileShowName.substring(0, fileShowName.lastIndexOf("."));
                        }
                        MyFileFragment.signPdf(FileFragment.this, pdfFilePath, fileShowName, pdfFilePath);
                    }
                    break;
                case "com.yizhengqian.qianzhang":
                    //0正常
                    final String sealSN = intent.getStringExtra("sealSN");
                    // signResult "0" with a non-empty seal serial is the only case that logs seal
                    // use; any other result is ignored.
                    String signResult = intent.getStringExtra("signResult");
                    // The stored display name is preferred; the intent's pdfName is used only when
                    // none is stored.
                    String pdfName = SPUtils.getString("fileShowName", "");
                    if (pdfName.equals("")) {
                        pdfName = intent.getStringExtra("pdfName");
                    }
                    final String finalPdfName = pdfName;
                    final String passCode = SPUtils.getString("passCode", "");
                    final String userId = SPUtils.getString("userId", "");
                    if ("0".equals(signResult)) {
                        if (!TextUtils.isEmpty(sealSN)) {
                            if (SPUtils.getString("fileType", "0").equals("0")) {
                                // Local mode logs with an empty file-bank log id, then marks
                                // matching records as signed.
                                saveSealAuthLog(passCode, userId, sealSN, pdfName, "");
                                try {
                                    updateFileLog(pdfName);
                                } catch (Exception e) {
                                    Log.e("wkException", e.toString());
                                }
                            } else {
                                String fileBankLogId = SPUtils.getString("fileBankLogId", "");
                                // File-bank mode needs a log id: when none is stored, an upload
                                // call first obtains fileBankLogId from returnJson, stores it and
                                // then logs; otherwise the stored id is used directly.
                                if (TextUtils.isEmpty(fileBankLogId)) {
                                    final String filePath = SPUtils.getString("temporaryFilePath", "");
                                    // The entry id is the temporary file's base name, e.g.
                                    // ".../yizhengqian/42.pdf" gives "42", kept only when a listed
                                    // entry has that id, otherwise "".
                                    String idName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                                    String id = "";
                                    for (int i = 0; i < list2.size(); i++) {
                                        if (idName.equals(list2.get(i).getId())) {
                                            id = list2.get(i).getId();
                                        }
                                    }
                                    SendRequest.uploadFileBank(passCode, "", "", id, "", "", "1", new MOkCallBack() {
                                        @Override
                                        public void onSuccess(String result) {
                                            Log.e("wkSuccess", result);
                                            if (result.contains("html>")) {
                                                Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                            } else {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("returnJson"));
                                                    String newFileBankLogId = jsonObject2.getString("fileBankLogId");
                                                    Log.e("wk", "fileBankLogId==" + newFileBankLogId);
                                                    SPUtils.setString("fileBankLogId", newFileBankLogId);
                                                    saveSealAuthLog(passCode, userId, sealSN, finalPdfName, newFileBankLogId);
                                                } catch (Exception e) {
                                                    Log.e("wkException", e.toString());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable) {
                                            Log.e("wkFailure", throwable.toString());
                                            Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else {
                                    saveSealAuthLog(passCode, userId, sealSN, pdfName, fileBankLogId);
                                }
                            }
                        }
                    }
                    break;
                case "com.yizhengqian.qianzhang.doc":
                    // "finished" marks the PDF viewer closing; local mode just clears the stored
                    // log id and name.
                    String signText = intent.getStringExtra("DocResult");
                    if (signText.equals("finished")) {
                        Log.e("wk", "PDF页面关闭");
                        if (SPUtils.getString("fileType", "0").equals("0")) {
                            Log.e("wk", "文件本地操作");
                            SPUtils.setString("fileBankLogId", "");
                            SPUtils.setString("fileShowName", "");
                        } else {
                            // In file-bank mode the temporary file's MD5 is compared with the
                            // listed entry's hash to decide whether an upload is needed.
                            final String filePath = SPUtils.getString("temporaryFilePath", "");
                            final String fileHash = WKUtils.getFileMD5(filePath);
                            // Without a hash the method returns before the log id and name are
                            // cleared, so both stay set.
                            if (fileHash == null) {
                                Log.e("wk", "获取文件MD5失败");
                                return;
                            }
                            boolean isSameFileBankFile = false;
                            for (int i = 0; i < list2.size(); i++) {
                                // An entry matches when the path contains its id and the hashes
                                // are equal; a match means no upload, so the temporary path is
                                // cleared and the list reloads.
                                if (filePath.contains(list2.get(i).getId())) {
                                    if (fileHash.equals(list2.get(i).getFileHash())) {
                                        isSameFileBankFile = true;
                                        break;
                                    }
                                }
                            }
                            //判断文件是否需要更新
                            if (isSameFileBankFile) {
                                Log.e("wk", "文件未改变");
                                SPUtils.setString("temporaryFilePath", "");
                                displayFileData2();
                            } else {
                                Log.e("wk", "文件需要上传");
                                String id = "";
                                String fileShowName = "";
                                for (int i = 0; i < list2.size(); i++) {
                                    // The upload target is the entry whose id forms the file name
                                    // "/<id>.pdf"; with no match, id and display name are sent
                                    // empty.
                                    if (filePath.endsWith("/" + list2.get(i).getId() + ".pdf")) {
                                        id = list2.get(i).getId();
                                        fileShowName = list2.get(i).getFileShowName() + ".pdf";
                                        break;
                                    }
                                }
                                final String id2 = id, fileShowName2 = fileShowName;
                                // The upload goes through the com.fileBankUpload broadcast that
                                // this receiver handles below, carrying the hash, id, display name
                                // and current log id.
                                Intent intent2 = new Intent();
                                intent2.setAction("com.fileBankUpload");
                                intent2.putExtra("fileHash", fileHash);
                                intent2.putExtra("id", id2);
                                intent2.putExtra("fileShowName", fileShowName2);
                                intent2.putExtra("fileBankLogId", SPUtils.getString("fileBankLogId", ""));
                                getActivity().sendBroadcast(intent2);
                            }
                            // Cleared after the broadcast intent was filled, which already holds
                            // the log id.
                            SPUtils.setString("fileBankLogId", "");
                            SPUtils.setString("fileShowName", "");
                        }
                    }
                    break;
                // The back key, forwarded by MainActivity, leaves selection mode when it is on;
                // otherwise the broadcast is ignored here.
                case "com.MainActivity.onKeyDown":
                    if (isLongClick) {
                        cancelCheckBox();
                    }
                    break;
                // A finished download is relayed as com.openPDF so it opens through the same route
                // as any other open; the waiting dialog from downloadFile is dismissed here.
                case "com.fileBankDownload.success":
                    hideMyDialog();
                    Intent intent3 = new Intent();
                    intent3.setAction("com.openPDF");
                    intent3.putExtra("filePath", intent.getStringExtra("filePath"));
                    getActivity().sendBroadcast(intent3);
                    break;
                case "com.fileBankDownload.failed":
                    hideMyDialog();
                    Toast.makeText(getActivity(), "文件下载失败", Toast.LENGTH_LONG).show();
                    break;
                // Passes the extras from the viewer-close branch to uploadFileBank, which reads
                // the file path itself from temporaryFilePath.
                case "com.fileBankUpload":
                    uploadFileBank(intent.getStringExtra("fileHash"), intent.getStringExtra("id"), intent.getStringExtra("fileBankLogId"), intent.getStringExtra("fileShowName"));
                    break;
            }
        }
    };

    /**
     * Carries results back from callbacks and the worker thread: what 0 is the certificate's seal
     * list, 1 a seal-list failure, 2 the seal-use log response.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                List<ISealParser> list = (List<ISealParser>) msg.obj;
                // A certificate with no seals leads to the image-seal count, which may open a seal
                // guide.
                if (list.size() == 0) {
                    sealImageQuery();
                }
            } else if (msg.what == 1) {
                Log.e("wk", "获取签章列表失败");
            } else if (msg.what == 2) {
                // what 2 carries the raw response from saveSealAuthLog; only status 0 shows the
                // success toast, while HTML or empty text is ignored.
                String returnData = (String) msg.obj;
                if (returnData.contains("html>"))
                    return;
                if (!TextUtils.isEmpty(returnData)) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(returnData);
                    if (jsonObject.getIntValue("status") == 0) {
                        Toast.makeText(getActivity(), "使用记录上传成功", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * 打开pdf
     */
    private void pdfOpen(String filePath) {
        try {
            // A record with this exact path means no new one is added; otherwise an unsigned
            // record with the current time and file size is appended and stored.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getFilePath().equals(filePath)) {
                    isSameFile = true;
                    Log.e("wk", "文件列表中已存在该文件");
                }
            }
            if (!isSameFile) {
                File file = new File(filePath);
                String fileSize = WKUtils.getFileSize(file);
                JSONObject json = new JSONObject();
                json.put("isSign", "false");
                json.put("filePath", filePath);
                json.put("receiveTime", System.currentTimeMillis());
                json.put("fileSize", fileSize);
                // Appends to jsonArray as left by the last displayFileData, so the new record is
                // stored together with the existing ones.
                jsonArray.put(json);
                SPUtils.setString("fileJsonArray" + SPUtils.getString("userId", ""), jsonArray.toString());
            }
            // Reloading sorts the list, so the row index has to be looked up afterwards.
            displayFileData();

            // the row's index in the list as displayFileData sorted it
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getFilePath().equals(filePath))
                    sameFilePosition = i;
            }
            // Opens the file by clicking its row, which runs onItemClick's open branch with the
            // path from the record.
            listView.performItemClick(null, sameFilePosition, 0);

            isSameFile = false;
            sameFilePosition = 0;
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
    }

    private void saveSealAuthLog(final String passCode, final String userId, final String sealSN, final String sealFileName, final String fileBankLogId) {
        // The HTTP post below is blocking, so it runs on a new thread and hands its response to
        // handler as what 2; an exception is only logged and no message is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("passCode", passCode);
                    map.put("user.id", userId);
                    map.put("sealSN", sealSN);
                    map.put("sealFileName", sealFileName);
                    map.put("fileBankLogId", fileBankLogId);
                    // The form sends the passCode, user id, seal serial, signed file name and
                    // file-bank log id, which is empty for local files.
                    String returnMessage = HttpUtil.httpClientPost(MyUrl.SAVESEALAUTHLOG, map);
                    Message message = new Message();
                    message.what = 2;
                    message.obj = returnMessage;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                }
            }
        }).start();
    }

    /**
     * Marks stored records as signed and broadcasts a refresh, which reloads the local list
     * through this fragment's own receiver.
     */
    private void updateFileLog(String pdfName) throws Exception {
        JSONArray fileJsonArray = new JSONArray();
        String userId = SPUtils.getString("userId", "");
        String fileJsonArrayString = SPUtils.getString("fileJsonArray" + userId, "");
        if (!TextUtils.isEmpty(fileJsonArrayString)) {
            fileJsonArray = new JSONArray(fileJsonArrayString);
        }
        for (int i = 0; i < fileJsonArray.length(); i++) {
            // Matching is by substring of the path: pdfName "a.pdf" matches both ".../a.pdf" and
            // ".../ba.pdf".
            if (fileJsonArray.getJSONObject(i).getString("filePath").contains(pdfName)) {
                fileJsonArray.getJSONObject(i).put("isSign", "true");
            }
        }
        SPUtils.setString("fileJsonArray" + userId, fileJsonArray.toString());
        getActivity().sendBroadcast(new Intent("com.yizhengqian.refreshfilelist"));
    }

    private void uploadFileBank(final String fileHash, final String id, final String fileBankLogId, final String fileShowName) {
        // The waiting dialog is shown through a post to the current thread's looper, so it appears
        // after this method returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                createMyDialog("请稍候···");
                showMyDialog();
            }
        });
        final String passCode = SPUtils.getString("passCode", "");
        final String filePath = SPUtils.getString("temporaryFilePath", "");
        // Uploads the temporary file with its hash, entry id, log id and display name; the file
        // path comes from the temporaryFilePath preference.
        SendRequest.uploadFileBank(passCode, fileHash, filePath, id, fileBankLogId, fileShowName, "1", new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server returns the entry id in data.id, and local copies must be named
                    // by it for later id searches to find them.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String id = data.getString("id");
                    Log.e("wk", "id==" + id);
                    if (filePath.endsWith("/" + id + ".pdf")) {
                        Log.e("wk", "不用改名字");
                    } else if (filePath.contains("/yizhengqian/")) {
                        Log.e("wk", "需要改名字");
                        File file = new File(filePath);
                        // A file under /yizhengqian not yet named by the id is renamed in place,
                        // e.g. ".../yizhengqian/temp/abc.pdf" with id 42 becomes
                        // ".../yizhengqian/temp/42.pdf".
                        String idName = filePath.substring(0, filePath.lastIndexOf("/") + 1) + id + ".pdf";
                        Log.e("wk", "idName==" + idName);
                        boolean isChange = file.renameTo(new File(idName));
                        if (isChange) {
                            Log.e("wk", "文件以id命名成功");
                        }
                    }
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                }
                // The temporary path is cleared and the list reloaded only after a successful
                // response; on failure the path stays stored.
                SPUtils.setString("temporaryFilePath", "");
                displayFileData2();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void downloadFile(String url, final String fileName) {
        createMyDialog("请稍候···");
        showMyDialog();
        // Saves into the "yizhengqian" folder under the given file name; the result is reported by
        // broadcast, and the receiver hides the waiting dialog shown here.
        DownloadUtil.get().download1(url, "yizhengqian", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Log.e("wk", "下载成功");
                Intent intent = new Intent();
                intent.setAction("com.fileBankDownload.success");
                // The success broadcast carries the full path /yizhengqian/<fileName>, which
                // com.openPDF then opens.
                intent.putExtra("filePath", Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/" + fileName);
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed() {
                Log.e("wk", "下载失败");
                Intent intent = new Intent();
                intent.setAction("com.fileBankDownload.failed");
                getActivity().sendBroadcast(intent);
            }
        }, fileName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registration in initData; pending handler messages are dropped so seal or log
        // results don't run after the fragment is gone.
        getActivity().unregisterReceiver(broadcastReceiver);
        handler.removeCallbacksAndMessages(null);
    }
}
