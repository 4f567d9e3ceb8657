/*
 * Shows the signed-in user's server-side file list and lets the user open, sign, upload, delete,
 * rename, send and share those files. Opening a row looks for a local "<id>.pdf" under the
 * yizhengqian folder. If none is found it downloads one, decrypts it when it is in the encrypted
 * format, and then hands it to the PDF signing viewer. Most steps do not call each other directly:
 * they send broadcasts that the registered receiver dispatches, so work finished on a background
 * thread resumes on the main thread. Steps share state through the fields list, listSelect and
 * isLongClick, and through SPUtils keys such as fileId, fileShowName, temporaryFilePath and
 * fileBankLogId. initData must register the receiver and create the lists before anything else
 * runs, and onDestroy undoes the registration.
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
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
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
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.adapter.File.MyFileAdapter;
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
import com.wk.mobilesignaar.utils.check.SyncUtils;
import com.wk.mobilesignaar.utils.check.http.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Handles the four bottom operation bars itself through onClick. Row clicks, long presses and
 * scrolling are handled by anonymous listeners set up in initView.
 */
public class MyFileFragment extends BaseFragment implements View.OnClickListener {

    private SwipeRefreshLayout srlFile;
    private TextView tvNoData;
    private ListView listView;
    private MyFileAdapter myFileAdapter;

    /**
     * llFileOperate is the bottom operation bar, shown only in selection mode. Rename and share
     * stay visible only while exactly one row is selected, because renameFile and
     * showShareChooseDialog return early for any other count.
     */
    private LinearLayout llFileOperate, llFileDelete, llFileRename, llFileSend, llFileShare;

    /**
     * Loaded from SPUtils in initData and sent with the list, delete and direct-share requests. It
     * stays empty until initData runs. Rename and the upload paths read it from SPUtils again
     * instead of using this field.
     */
    private String passCode = "";
    /**
     * True while the list is in multi-select mode. A row click then toggles selection instead of
     * opening the file, pull-to-refresh is held off, and the cancel and select-all broadcasts are
     * acted on only while it is set.
     */
    private boolean isLongClick = false;

    /**
     * Holds the entries from the last successful list response that have a non-null show name. The
     * adapter is built over this same list object, so changing an entry's select flag and calling
     * notifyDataSetChanged redraws it.
     */
    private List<FileBankListBean.DataBean> list;
    /**
     * Holds the selected entries as the same objects that sit in list, so removing one on a second
     * tap finds it.
     */
    private List<FileBankListBean.DataBean> listSelect;

    /**
     * Scratch buffer that search() appends to. Every caller clears it first, so it holds the PDFs
     * found by the most recent scan only.
     */
    private List<String> filesPathList;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_my_file;
    }

    /**
     * Binds the views and installs the listeners. Only afterwards does initData load any data, so
     * the listeners assume list and listSelect exist by the time a user can touch a row.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        srlFile = (SwipeRefreshLayout) view.findViewById(R.id.srl_my_file);
        tvNoData = (TextView) view.findViewById(R.id.tv_my_file_no_data);
        listView = (ListView) view.findViewById(R.id.lv_my_file);
        llFileOperate = (LinearLayout) view.findViewById(R.id.ll_my_file_operate);
        llFileDelete = (LinearLayout) view.findViewById(R.id.ll_my_file_delete);
        llFileRename = (LinearLayout) view.findViewById(R.id.ll_my_file_rename);
        llFileSend = (LinearLayout) view.findViewById(R.id.ll_my_file_send);
        llFileShare = (LinearLayout) view.findViewById(R.id.ll_my_file_share);
        llFileDelete.setOnClickListener(this);
        llFileRename.setOnClickListener(this);
        llFileSend.setOnClickListener(this);
        llFileShare.setOnClickListener(this);


        srlFile.setColorSchemeColors(getActivity().getResources().getColor(R.color.yellow_main));
        // Pulling down reloads the whole list. showFileList stops the spinner in both its success
        // and failure callbacks.
        srlFile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新逻辑
                showFileList();
            }
        });
        // A click has two meanings. In normal mode it opens the file; in selection mode it toggles
        // that row's selection.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isLongClick) {
                    // Drops rapid repeat taps so one file is not downloaded or decrypted twice at
                    // once.
                    if (WKUtils.isFastClick()) return;


                    // Clears the copyFile and temporary folders before every open. The temporary
                    // folder is where plaintext copies made for sharing are written.
                    WKUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "yizhengqian" + File.separator + "copyFile");
                    WKUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "yizhengqian" + File.separator + "temporary");

                    String filePath = "";//文件绝对路径

                    filesPathList.clear();
                    // Rescans the whole yizhengqian tree on each click, because files may have
                    // been downloaded, decrypted or deleted since the last scan.
                    search(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian"));

                    // The server id is also the local file name. A copy matches when its path ends
                    // with "/<id>.pdf": for id 42, ".../yizhengqian/42.pdf" matches but
                    // ".../142.pdf" does not, because of the leading slash.
                    String fileName = list.get(position).getId();//文件id
                    for (String path : filesPathList) {
                        if (path.endsWith("/" + fileName + ".pdf")) {
                            filePath = path;
                            break;
                        }
                    }
                    // Stores the id and "<showName>.pdf" only when a show name exists. signPdf
                    // reads fileId, the openPDF case reads fileShowName, and the seal-result case
                    // reads it as the PDF name.
                    if (list.get(position).getFileShowName() != null && !list.get(position).getFileShowName().equals("")) {
                        SPUtils.setString("fileId", list.get(position).getId());
                        SPUtils.setString("fileShowName", list.get(position).getFileShowName() + ".pdf");
                    }
                    // No local copy, so the file is downloaded with passCode, id and the Base64
                    // encryption certificate as form fields. It is saved as "<id>.pdf" and
                    // continued by the fileDownload broadcast. Any exception, including a missing
                    // certificate, ends in the certificate-failure toast.
                    if (TextUtils.isEmpty(filePath)) {//本地不存在
                        Cert encryptCert;
                        try {
                            encryptCert = CertUtil.getEncryptCert(getActivity());
                            String encryptCertString = encryptCert.getCertB64();

                            FormBody formBody = new FormBody.Builder()
                                    .add("passCode", passCode)
                                    .add("id", fileName)
                                    .add("cryptCert", encryptCertString)
                                    .build();
                            downloadPostWithRename(MyUrl.DOWNLOADFILE, formBody, fileName + ".pdf");
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "加密证书获取失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        File file = new File(filePath);
                        // A file in the encrypted format is decrypted to a plaintext copy first. A
                        // plain PDF goes straight to the openPDF broadcast handled by this
                        // fragment's receiver.
                        if (CryptFormatUtils.isFormat(file)) {
                            decryptFile(file, fileName);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.MyFileFragment.openPDF");
                            intent.putExtra("filePath", filePath);
                            getActivity().sendBroadcast(intent);
                        }
                    }
                    // Keeps a normal-mode click from falling through into the selection toggle
                    // below.
                    return;
                }

                if (list.get(position).isSelect()) {
                    list.get(position).setSelect(false);
                    myFileAdapter.notifyDataSetChanged();
                    listSelect.remove(list.get(position));
                } else {
                    list.get(position).setSelect(true);
                    myFileAdapter.notifyDataSetChanged();
                    listSelect.add(list.get(position));
                }
                Log.e("wk", "选中" + listSelect.size() + "个文件");

                // Rename and share need exactly one selection. When the count drops to zero
                // neither branch runs, so their visibility stays as it was.
                if (listSelect.size() == 1) {
                    llFileRename.setVisibility(View.VISIBLE);
                    llFileShare.setVisibility(View.VISIBLE);
                } else if (listSelect.size() > 1) {
                    llFileRename.setVisibility(View.GONE);
                    llFileShare.setVisibility(View.GONE);
                }

                // Updates the select-all label from the counts. With 3 rows and 3 selected it
                // reads "全不选" (select none); with 2 of 3 it reads "全选" (select all). isSelectAll
                // later reads this label to decide which way to go.
                if (listSelect.size() == list.size()) {
                    FileMainFragment.tvSelectAll.setText("全不选");
                } else {
                    FileMainFragment.tvSelectAll.setText("全选");
                }
            }
        });
        // Enters selection mode and selects the pressed row.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns refresh off first. A refresh runs list.clear() and fills list with new
                // objects while listSelect would still hold the old ones.
                srlFile.setEnabled(false);
                isLongClick = true;
                myFileAdapter.setLongClick(isLongClick);
                myFileAdapter.notifyDataSetChanged();
                // Simulates a click after isLongClick is already true, so the click goes through
                // the toggle branch and selects the pressed row. If the flag were set after this
                // call, the click would open the file instead.
                listView.performItemClick(null, position, 0);

                // Changes the header in FileMainFragment through its static views and hides the
                // main bottom bar through the static MainActivity instance, so those objects must
                // exist whenever this fragment is shown.
                FileMainFragment.ivScan.setVisibility(View.GONE);
                FileMainFragment.ivFileSelectCancel.setVisibility(View.VISIBLE);
                FileMainFragment.tvSelectAll.setVisibility(View.VISIBLE);
                llFileOperate.setVisibility(View.VISIBLE);
                MainActivity.mainActivity.llBottom.setVisibility(View.GONE);
                MainActivity.mainActivity.imgAdd.setVisibility(View.GONE);

                Intent intent = new Intent();
                intent.setAction("com.MyFileFragment.fileIsLongClick");
                intent.putExtra("fileIsLongClick", isLongClick);
                getActivity().sendBroadcast(intent);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Outside selection mode, refresh is allowed only at the very top. When
                // firstVisibleItem is 0, child 0 is the top row, and a top of 0 (or no child yet)
                // means the list is fully scrolled up.
                if (!isLongClick) {
                    View firstView = view.getChildAt(firstVisibleItem);
                    if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                        srlFile.setEnabled(true);
                    } else {
                        srlFile.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // Receives its own internal steps and outside events on one receiver. Because of the
        // permission argument, only broadcasters that hold the app's ".permission.BROADCAST"
        // permission are delivered here.
        intentFilter.addAction("com.yizhengqian.qianzhang");
        intentFilter.addAction("com.yizhengqian.qianzhang.doc");
        intentFilter.addAction("com.MyFileFragment.fileUpload");
        intentFilter.addAction("com.MyFileFragment.fileDownload");
        intentFilter.addAction("com.MyFileFragment.openPDF");
        intentFilter.addAction("com.MyFileFragment.decrypt");
        intentFilter.addAction("com.MyFileFragment.shareFile");
        intentFilter.addAction("com.MyFileFragment.downloadUrlShareFile");
        intentFilter.addAction("com.FileMainFragment.onPageSelected");
        intentFilter.addAction("com.MainActivity.onKeyDown");
        intentFilter.addAction("com.MyFileFragment.cancelCheckBox");
        intentFilter.addAction("com.MyFileFragment.isSelectAll");
        getActivity().registerReceiver(broadcastReceiver, intentFilter, getActivity().getPackageName() + ".permission.BROADCAST", null);

        passCode = SPUtils.getString("passCode", "");

        // The lists must exist before showFileList and before any click, because every handler
        // uses them without null checks.
        list = new ArrayList<>();
        listSelect = new ArrayList<>();
        filesPathList = new ArrayList<>();
        showFileList();
    }

    /**
     * Shows a wait dialog and requests page 1 of at most 1000 entries, so only the first 1000
     * files can ever appear. Both callbacks stop the refresh spinner and hide the dialog before
     * doing anything else.
     */
    private void showFileList() {
        createMyDialog("请稍候···");
        showMyDialog();

        SendRequest.qryFileBanklist(passCode, "1", "1000", new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                srlFile.setRefreshing(false);
                hideMyDialog();
                Log.e("wkSuccess", response);
                // A response that contains "html>" is taken to be an error page, not JSON, and is
                // rejected before parsing.
                if (response.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                // getMyFilePage pages its list (data.content), as MyFileActivity reads it
                com.alibaba.fastjson.JSONObject page = JSON.parseObject(response);
                // Replaces data with data.content so FileBankListBean maps a flat list. For
                // example {"data":{"content":[...]}} becomes {"data":[...]}. When data is missing,
                // it is set to null.
                page.put("data", page.getJSONObject("data") == null ? null : page.getJSONObject("data").get("content"));
                FileBankListBean fileBankListBean = page.toJavaObject(FileBankListBean.class);
                // Status 0 means success. Only then is list rebuilt; otherwise the previous
                // entries stay on screen.
                if (fileBankListBean.getStatus() == 0) {
                    list.clear();
                    for (int i = 0; i < fileBankListBean.getData().size(); i++) {
                        if (fileBankListBean.getData().get(i).getFileShowName() != null) {
                            list.add(fileBankListBean.getData().get(i));
                        }
                    }
                    if (list.size() > 0) {
                        tvNoData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Builds a new adapter on every load, which also resets any long-click
                        // state that was set on the previous adapter.
                        myFileAdapter = new MyFileAdapter(getActivity(), list);
                        listView.setAdapter(myFileAdapter);
                        myFileAdapter.notifyDataSetChanged();
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), "" + fileBankListBean.getMsg(), Toast.LENGTH_LONG).show();
                    // A message containing "请重新登录" (log in again) sends the user to LoginActivity
                    // and closes the host activity.
                    if (fileBankListBean.getMsg().contains("请重新登录")) {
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
     * 取消CheckBox显示
     */
    private void cancelCheckBox() {
        // Leaves selection mode. It clears every select flag and listSelect, restores the headers
        // hidden by the long press, and makes rename and share visible again so the next selection
        // starts from one row. It then broadcasts fileIsLongClick=false.
        srlFile.setEnabled(true);
        listSelect.clear();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(false);
        }
        isLongClick = false;
        myFileAdapter.setLongClick(isLongClick);
        myFileAdapter.notifyDataSetChanged();

        FileMainFragment.ivScan.setVisibility(View.VISIBLE);
        FileMainFragment.ivFileSelectCancel.setVisibility(View.GONE);
        FileMainFragment.tvSelectAll.setVisibility(View.INVISIBLE);
        llFileOperate.setVisibility(View.GONE);
        llFileRename.setVisibility(View.VISIBLE);
        llFileShare.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.llBottom.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.imgAdd.setVisibility(View.VISIBLE);

        Intent intent = new Intent();
        intent.setAction("com.MyFileFragment.fileIsLongClick");
        intent.putExtra("fileIsLongClick", isLongClick);
        getActivity().sendBroadcast(intent);
    }

    /**
     * 全选
     */
    private void isSelectAll() {
        // The label text is the only record of the direction. "全选" selects every row, anything
        // else clears the selection. isLongClick stays true in both branches, so the screen
        // remains in selection mode.
        if (FileMainFragment.tvSelectAll.getText().equals("全选")) {
            FileMainFragment.tvSelectAll.setText("全不选");
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelect(true);
            }
            isLongClick = true;
            myFileAdapter.setLongClick(isLongClick);
            myFileAdapter.notifyDataSetChanged();
            listSelect.clear();
            listSelect.addAll(list);
            Log.e("wk", "选中" + listSelect.size() + "个文件");

            // Rename and share are hidden only when more than one row is selected. With a
            // single-row list, select all leaves them visible because exactly one row is selected.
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
            myFileAdapter.setLongClick(isLongClick);
            myFileAdapter.notifyDataSetChanged();
            listSelect.clear();
            Log.e("wk", "选中" + listSelect.size() + "个文件");

            // Select none shows rename and share again even with zero selected. The buttons are
            // then inert, because their handlers require exactly one selection.
            llFileRename.setVisibility(View.VISIBLE);
            llFileShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 解密
     */
    private void decryptFile(final File file, final String fileId) {
        final Cert encryptCert = CertUtil.getEncryptCert(getActivity());
        if (encryptCert == null) {
            Toast.makeText(getActivity(), "加密证书为null", Toast.LENGTH_LONG).show();
            return;
        }

        createMyDialog("请稍候···");
        showMyDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Looper.myLooper().quit();
                try {
                    // The plaintext copy is written as "解密明文<id>.pdf" in yizhengqian. search()
                    // will also find it later, but it does not end with "/<id>.pdf", so clicks
                    // never match it as the original.
                    String filePathStr = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yizhengqian" + File.separator + "解密明文" + fileId + ".pdf";
                    CryptFormatUtils.genFile(encryptCert, file, filePathStr);

                    Intent intent = new Intent();
                    intent.setAction("com.MyFileFragment.openPDF");
                    intent.putExtra("filePath", filePathStr);
                    // setPackage limits delivery of the openPDF broadcast to this app.
                    intent.setPackage(getActivity().getPackageName());
                    getActivity().sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());

                    Intent intent = new Intent();
                    intent.setAction("com.MyFileFragment.decrypt");
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("msg", e.toString());
                    // The receiver uses fileId to call WKUtils.deleteFileWithId for that id after
                    // a failed decryption.
                    intent.putExtra("fileId", fileId);
                    getActivity().sendBroadcast(intent);
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * 打开pdf: the viewer step of MyFileActivity.signPdf, also for FileFragment and SendToMeFileFragment
     */
    static void signPdf(final BaseFragment fragment, final String filePath, final String realName, final String filePathOri) {
        if (!SPUtils.getString("userIdentity", "").equals("1")) {
            Toast.makeText(fragment.getActivity(), "请先进行实名认证", Toast.LENGTH_LONG).show();
            return;
        }
        final String hash = WKUtils.getFileMD5(filePath);
        if (hash == null) {
            Toast.makeText(fragment.getActivity(), "获取文件MD5失败", Toast.LENGTH_LONG).show();
            return;
        }
        //文档类型不为0时,记录临时文件路径
        if (!SPUtils.getString("fileType", "0").equals("0")) {
            // For a non-zero fileType, the path is remembered so the document-closed broadcast can
            // hash and upload the signed result.
            SPUtils.setString("temporaryFilePath", filePath);
        }
        MyAsyncTask.newBuilder()
                .setPreExecute(new IPreExecute() {
                    @Override
                    public void onPreExecute() {
                        fragment.createMyDialog("正在打开文档,请稍候···");
                        fragment.showMyDialog();
                    }
                })
                .setDoInBackground(new IDoInBackground<String, Integer, String>() {
                    @Override
                    public String doInBackground(IPublishProgress<Integer> publish, String... params) {
                        try {
                            // fileBankId comes from the fileId stored on the row click, not from a
                            // parameter, so signPdf depends on that write happening first. The
                            // extension object is nested as a JSON string and repeats the path,
                            // hash and names.
                            org.json.JSONObject json = new org.json.JSONObject();
                            json.put("fileBankId", SPUtils.getString("fileId", ""));
                            json.put("realName", realName);
                            json.put("packName", fragment.getActivity().getPackageName());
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
                            return SyncUtils.signPdf(fragment.getActivity(), json);
                        } catch (Exception e) {
                            // Errors come back as a string starting with "异常". onPostExecute uses
                            // that prefix to choose between a toast and opening the viewer.
                            return "异常" + e.getMessage();
                        }
                    }
                })
                .setViewActive(new IIsViewActive() {
                    @Override
                    public boolean isViewActive() {
                        // Tells MyAsyncTask whether the fragment is still attached.
                        return fragment.isAdded();
                    }
                })
                .setPostExecute(new IPostExecute<String>() {
                    @Override
                    public void onPostExecute(String result) {
                        fragment.hideMyDialog();
                        if (result.startsWith("异常")) {
                            Toast.makeText(fragment.getActivity(), result, Toast.LENGTH_LONG).show();
                        } else {
                            Intent pdfIntent = new Intent(fragment.getActivity(), PDFViewActivity.class);
                            pdfIntent.putExtra("json", result);
                            fragment.startActivity(pdfIntent);
                        }
                    }
                }).start();
    }

    /**
     * 解密分享文件
     */
    private void decryptFileToShareFile(final File file, final String fileName, final String fileId) {
        final Cert encryptCert = CertUtil.getEncryptCert(getActivity());
        if (encryptCert == null) {
            Toast.makeText(getActivity(), "加密证书为null", Toast.LENGTH_LONG).show();
            return;
        }
        File temporaryDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yizhengqian" + File.separator + "temporary");
        // The show name becomes a file name, so the canonical path must stay inside temporary. A
        // name such as "../x" resolves outside the folder and is refused before any thread starts.
        if (!isInsideFolder(temporaryDir, new File(temporaryDir, fileName + ".pdf"))) {
            Toast.makeText(getActivity(), "文件名无效", Toast.LENGTH_LONG).show();
            return;
        }

        createMyDialog("请稍候···");
        showMyDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Looper.myLooper().quit();
                try {
                    String filePathStr = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yizhengqian" + File.separator + "temporary" + File.separator + fileName + ".pdf";
                    CryptFormatUtils.genFile(encryptCert, file, filePathStr);

                    Intent intent = new Intent();
                    intent.setAction("com.MyFileFragment.shareFile");
                    intent.putExtra("filePath", filePathStr);
                    intent.setPackage(getActivity().getPackageName());
                    getActivity().sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());

                    Intent intent = new Intent();
                    intent.setAction("com.MyFileFragment.decrypt");
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("msg", e.toString());
                    intent.putExtra("fileId", fileId);
                    getActivity().sendBroadcast(intent);
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * 上传自媒体仓库
     */
    private void uploadFileBank(final String fileHash, final String id, final String fileBankLogId, final String fileShowName) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                createMyDialog("请稍候···");
                showMyDialog();
            }
        });

        // Re-reads passCode from SPUtils instead of using the field, and this local variable
        // shadows the field.
        String passCode = SPUtils.getString("passCode", "");
        final String filePath = SPUtils.getString("temporaryFilePath", "");
        SendRequest.uploadFileBank(passCode, fileHash, filePath, id, fileBankLogId, fileShowName, "1", new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject object = JSON.parseObject(response);
                // A response with no data object shows the server's msg, or an empty toast if the
                // JSON did not parse.
                JSONObject data = object == null ? null : object.getJSONObject("data");
                if (data == null) {
                    Toast.makeText(getActivity(), (object == null ? "" : object.getString("msg")) + "", Toast.LENGTH_LONG).show();
                    return;
                }
                // On success it deletes the local temporary file and calls deleteFileWithId with
                // the id the server returned. It then clears temporaryFilePath so the next
                // document-closed event does not upload it again, and reloads the list.
                File file = new File(filePath);
                if (file.exists()) file.delete();
                WKUtils.deleteFileWithId(data.getString("id"));

                SPUtils.setString("temporaryFilePath", "");
                showFileList();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Saves the download under yizhengqian as name. The success broadcast rebuilds that same path,
     * so the fileDownload case opens exactly the file just written. When the fragment is detached,
     * the callbacks send nothing.
     */
    private void downloadPostWithRename(String url, RequestBody body, final String name) {
        createMyDialog("请稍候···");
        showMyDialog();
        //调用DownloadUtil中的方法
        DownloadUtil.get().downloadPostWithRename(url, body, "yizhengqian", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Log.e("wk", "下载成功");

                Intent intent = new Intent();
                intent.setAction("com.MyFileFragment.fileDownload");
                intent.putExtra("isSuccess", true);
                intent.putExtra("filePath", Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian" + File.separator + name);
                Context context = getActivity();
                if (context == null) return;
                context.sendBroadcast(intent);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                Log.e("wk", "下载失败");

                Intent intent = new Intent();
                intent.setAction("com.MyFileFragment.fileDownload");
                intent.putExtra("isSuccess", false);
                Context context = getActivity();
                if (context == null) return;
                context.sendBroadcast(intent);
            }
        }, name);
    }

    /**
     * Dispatches every internal and outside step. Nothing runs when the fileModuleType string
     * resource is "0".
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getResources().getString(R.string.fileModuleType).equals("0")) return;
            switch (intent.getAction()) {
                // Seal result from the signing viewer. It is acted on only when FileMainFragment's
                // pager is on page 0 or has no pager, so that the fragment for the current page
                // handles it.
                case "com.yizhengqian.qianzhang":
                    //判断当前页面
                    if (FileMainFragment.viewPager != null && FileMainFragment.viewPager.getCurrentItem() != 0) {
                        return;
                    }
                    if ("0".equals(intent.getStringExtra("signResult"))) {//签章结果：0-成功，1-失败
                        final String sealSN = intent.getStringExtra("sealSN");
                        final String sealId = intent.getStringExtra("sealId");
                        // Prefers the show name stored on the row click and falls back to the
                        // pdfName extra when none was stored.
                        String pdfName = SPUtils.getString("fileShowName", "");
                        if (pdfName.equals("")) pdfName = intent.getStringExtra("pdfName");
                        final String finalPdfName = pdfName;

                        final String passCode = SPUtils.getString("passCode", "");
                        final String userId = SPUtils.getString("userId", "");

                        // A seal usage log needs a seal serial or a seal image id. Signatures
                        // without either are not logged.
                        if (!TextUtils.isEmpty(sealSN) || !TextUtils.isEmpty(sealId)) {
                            String fileBankLogId = SPUtils.getString("fileBankLogId", "");
                            // The first seal in a viewing session has no fileBankLogId yet. An
                            // upload carrying only the file id obtains one and stores it, and
                            // later seals in the same session reuse it. The document-closed case
                            // clears it again.
                            if (TextUtils.isEmpty(fileBankLogId)) {
                                //先上传文件到后台数据库
                                String temporaryFilePath = SPUtils.getString("temporaryFilePath", "");
                                // Finds the first entry whose id appears anywhere in
                                // temporaryFilePath. If none does, fileId stays empty.
                                String fileId = "";
                                for (int i = 0; i < list.size(); i++) {
                                    if (temporaryFilePath.contains(list.get(i).getId())) {
                                        fileId = list.get(i).getId();
                                        break;
                                    }
                                }
                                SendRequest.uploadFileBank(passCode, "", "", fileId, "", "", "1", new MOkCallBack() {
                                    @Override
                                    public void onSuccess(String response) {
                                        Log.e("wkSuccess", response);
                                        if (response.contains("html>")) {
                                            Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        String fileBankLogId = JSON.parseObject(response).getJSONObject("returnJson").getString("fileBankLogId");
                                        SPUtils.setString("fileBankLogId", fileBankLogId);

                                        saveSealAuthLog(passCode, userId, sealSN, sealId, finalPdfName, fileBankLogId);
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        Log.e("wkFailure", throwable.toString());
                                        Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                saveSealAuthLog(passCode, userId, sealSN, sealId, pdfName, fileBankLogId);
                            }
                        }

                    }
                    break;
                // The viewer has closed. The file is uploaded only if its contents changed, and
                // the session keys are then cleared.
                case "com.yizhengqian.qianzhang.doc":
                    //判断当前页面
                    if (FileMainFragment.viewPager != null && FileMainFragment.viewPager.getCurrentItem() != 0) {
                        return;
                    }
                    if (intent.getStringExtra("DocResult").equals("finished")) {//文件页面关闭
                        Log.e("wk", "PDF页面关闭_MyFileFragment");
                        String temporaryFilePath = SPUtils.getString("temporaryFilePath", "");
                        // If the temporary file cannot be hashed, the case returns early and
                        // fileBankLogId, fileId and fileShowName are left as they were.
                        String fileHash = WKUtils.getFileMD5(temporaryFilePath);
                        if (fileHash == null) {
                            Log.e("wk", "获取文件MD5失败");
                            return;
                        }
                        // A file counts as unchanged when an entry's id occurs in the path and the
                        // server's stored hash equals the current MD5. If a seal changed the
                        // bytes, the hash differs and the file is uploaded.
                        boolean isUpload = true;
                        for (int i = 0; i < list.size(); i++) {
                            if (temporaryFilePath.contains(list.get(i).getId()) && fileHash.equals(list.get(i).getFileHash())) {
                                isUpload = false;
                                break;
                            }
                        }

                        if (isUpload) {
                            Log.e("wk", "文件需要上传");
                            String id = "";
                            String fileShowName = "";
                            for (int i = 0; i < list.size(); i++) {
                                if (temporaryFilePath.contains(list.get(i).getId())) {
                                    id = list.get(i).getId();
                                    fileShowName = list.get(i).getFileShowName() + ".pdf";
                                    break;
                                }
                            }

                            // The upload is started through the fileUpload broadcast, not a direct
                            // call. fileBankLogId is read into the intent here, before it is
                            // cleared below.
                            Intent intent1 = new Intent();
                            intent1.setAction("com.MyFileFragment.fileUpload");
                            intent1.putExtra("fileHash", fileHash);
                            intent1.putExtra("id", id);
                            intent1.putExtra("fileShowName", fileShowName);
                            intent1.putExtra("fileBankLogId", SPUtils.getString("fileBankLogId", ""));
                            getActivity().sendBroadcast(intent1);
                        } else {
                            Log.e("wk", "文件未改变");
                            // Unchanged file: removes the decrypted copy, clears the path and
                            // reloads.
                            WKUtils.deleteDecryptFile();
                            SPUtils.setString("temporaryFilePath", "");
                            showFileList();
                        }
                        // Runs after both branches. The upload intent has already copied
                        // fileBankLogId, so clearing it here does not affect that upload.
                        SPUtils.setString("fileBankLogId", "");
                        SPUtils.setString("fileId", "");
                        SPUtils.setString("fileShowName", "");
                    }
                    break;
                case "com.MyFileFragment.fileUpload":
                    String fileHash = intent.getStringExtra("fileHash");
                    String id = intent.getStringExtra("id");
                    String fileBankLogId = intent.getStringExtra("fileBankLogId");
                    String fileShowName = intent.getStringExtra("fileShowName");
                    uploadFileBank(fileHash, id, fileBankLogId, fileShowName);
                    break;
                // Download finished. Failure hides the dialog and shows a toast. A plain PDF goes
                // on to openPDF. An encrypted file that already carries auth info is uploaded
                // directly and stops there; otherwise it is decrypted.
                case "com.MyFileFragment.fileDownload":
                    if (!intent.getBooleanExtra("isSuccess", false)) {
                        hideMyDialog();

                        Toast.makeText(getActivity(), "文件下载失败", Toast.LENGTH_LONG).show();
                    } else {
                        String filePath = intent.getStringExtra("filePath");
                        File file = new File(filePath);
                        if (CryptFormatUtils.isFormat(file)) {

                            //判断文件是否已完善签章信息
                            try {
                                String fileAuthInfo = CryptFormatUtils.genFileAuthInfo(file);
                                if (!TextUtils.isEmpty(fileAuthInfo)) {
                                    uploadFileBankDirect(filePath, "", fileAuthInfo, "1");
                                    return;
                                }

                                // Takes the id back from the saved name: ".../yizhengqian/42.pdf"
                                // gives "42".
                                String name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                                decryptFile(file, name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.MyFileFragment.openPDF");
                            intent1.putExtra("filePath", filePath);
                            getActivity().sendBroadcast(intent1);
                        }
                    }
                    break;
                // Ends every open path. It hides the wait dialog, strips the last extension from
                // the stored show name ("contract.v2.pdf" becomes "contract.v2") and passes the
                // same path as both the file and the original path.
                case "com.MyFileFragment.openPDF":
                    hideMyDialog();

                    String filePath1 = intent.getStringExtra("filePath");
                    try {
                        String readPathProcessName = filePath1.substring(filePath1.lastIndexOf("/") + 1, filePath1.lastIndexOf("."));
                    } catch (Exception e) {
                    }

                    String showName = SPUtils.getString("fileShowName", "");
                    if (!TextUtils.isEmpty(showName) && showName.contains(".")) {
                        showName = showName.substring(0, showName.lastIndexOf("."));
                    }
                    signPdf(MyFileFragment.this, filePath1, showName, filePath1);
                    break;
                // Failure only: hides the dialog and calls deleteFileWithId for that file id.
                case "com.MyFileFragment.decrypt":
                    if (!intent.getBooleanExtra("isSuccess", false)) {
                        hideMyDialog();

                        WKUtils.deleteFileWithId(intent.getStringExtra("fileId"));
                    }
                    break;
                // Shares the plaintext copy. On Android N and later it is exposed through the
                // FileProvider authority "<processName>.provider.mobilesign3" with a read grant.
                // setPackage limits the chooser to one named app.
                case "com.MyFileFragment.shareFile":
                    hideMyDialog();

                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                    File file1 = new File(intent.getStringExtra("filePath"));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uriPath = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationInfo().processName + ".provider.mobilesign3", file1);
                        intent1.putExtra(android.content.Intent.EXTRA_STREAM, uriPath);
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent1.setType("application/pdf");
                    } else {
                        intent1.putExtra(android.content.Intent.EXTRA_STREAM, "123");
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent1.setType("text/plain");
                    }
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setPackage("com.tencent.mobileqq");
                    String title = "分享文件";
                    startActivity(Intent.createChooser(intent1, title));
                    break;
                // Link-share download. The file name comes from the intent, so its canonical path
                // must stay inside yizhengqian. The server is sent the share id and the encryption
                // certificate, and the file continues through the fileDownload case.
                case "com.MyFileFragment.downloadUrlShareFile":
                    File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian");
                    if (!isInsideFolder(downloadDir, new File(downloadDir, intent.getStringExtra("fileName") + ".pdf"))) {
                        Toast.makeText(getActivity(), "文件下载失败", Toast.LENGTH_LONG).show();
                        break;
                    }
                    try {
                        Cert encryptCert = CertUtil.getEncryptCert(getActivity());
                        String encryptCertString = encryptCert.getCertB64();

                        FormBody formBody = new FormBody.Builder()
                                .add("shareId", intent.getStringExtra("fileSid"))
                                .add("cryptCert", encryptCertString)
                                .build();
                        downloadPostWithRename(MyUrl.DOWNLOADSHAREURLFILE, formBody, intent.getStringExtra("fileName") + ".pdf");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "加密证书获取失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Switching pages, the back key and an explicit cancel all leave selection mode,
                // but only if it is active.
                case "com.FileMainFragment.onPageSelected":
                case "com.MainActivity.onKeyDown":
                case "com.MyFileFragment.cancelCheckBox":
                    if (isLongClick) cancelCheckBox();
                    break;
                // Only active during selection mode; see isSelectAll for the direction rule.
                case "com.MyFileFragment.isSelectAll":
                    if (isLongClick) isSelectAll();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_my_file_delete) {
            // Does nothing with no selection and asks for confirmation before deleteFile runs.
            if (listSelect.size() == 0) return;
            CustomDialog customDialog = new CustomDialog(getActivity());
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
        } else if (viewId == R.id.ll_my_file_rename) {
            renameFile();
        } else if (viewId == R.id.ll_my_file_send) {
            sendFile();
        } else if (viewId == R.id.ll_my_file_share) {
            showShareChooseDialog();
        }
    }

    /**
     * 删除文件
     */
    private void deleteFile() {
        filesPathList.clear();
        search(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian"));
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < listSelect.size(); i++) {
            if (i == listSelect.size() - 1) {
                ids.append(listSelect.get(i).getId());
            } else {
                ids.append(listSelect.get(i).getId()).append(",");
            }

            for (String path : filesPathList) {
                if (path.contains(listSelect.get(i).getId())) {
                    File file = new File(path);
                    file.delete();
                }
            }
        }

        // Both outcomes leave selection mode and reload. Even a failed delete refreshes the screen
        // from the server.
        SendRequest.delBankfile(passCode, ids.toString(), new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
                cancelCheckBox();
                showFileList();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                cancelCheckBox();
                showFileList();
            }
        });
    }

    /**
     * 重命名
     */
    private void renameFile() {
        if (listSelect.size() != 1) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_file_rename, null);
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
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) return;
                if (name.contains("/") || name.contains("\\")) {
                    Toast.makeText(getActivity(), "文件名无效", Toast.LENGTH_LONG).show();
                    return;
                }

                SendRequest.renameFile(SPUtils.getString("passCode", ""), listSelect.get(0).getId(),
                        name, new MOkCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                Log.e("wkSuccess", response);
                                if (response.contains("html>")) {
                                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                }
                                cancelCheckBox();
                                showFileList();
                                alertDialog.cancel();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                Log.e("wkFailure", throwable.toString());
                                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                cancelCheckBox();
                                showFileList();
                                alertDialog.cancel();
                            }
                        });


            }
        });
    }

    /**
     * 发送文件
     */
    private void sendFile() {
        if (listSelect.size() == 0) return;

        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < listSelect.size(); i++) {
            if (i == listSelect.size() - 1) {
                ids.append(listSelect.get(i).getId());
            } else {
                ids.append(listSelect.get(i).getId()).append(",");
            }
        }
        startActivity(new Intent(getActivity(), ChooseFriendActivity.class).putExtra("fileBankId", ids.toString()));

        cancelCheckBox();
    }

    /**
     * 分享
     */
    private void showShareChooseDialog() {
        if (listSelect.size() != 1) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_share_choose, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        final TextView mingwen = (TextView) view.findViewById(R.id.tv_item_share_choose_mingwen);
        final TextView miwen = (TextView) view.findViewById(R.id.tv_item_share_choose_miwen);
        final TextView lianjie = (TextView) view.findViewById(R.id.tv_item_share_choose_lianjie);

        mingwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                shareFileMingwen();
            }
        });
        miwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                showShareMiWenChooseDialog();
            }
        });
        lianjie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                shareFileUrl();
            }
        });
    }

    /**
     * 弹出密文分享方式选择弹窗
     */
    private void showShareMiWenChooseDialog() {
        if (listSelect.size() != 1) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_share_miwen_choose, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        View appoint = view.findViewById(R.id.tv_item_share_choose_mingwen_appoint);
        appoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                shareFileMiwen(1);
            }
        });

        View direct = view.findViewById(R.id.tv_item_share_choose_miwen_direct);
        direct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                shareFileMiwen(2);
            }
        });
    }

    /**
     * 明文分享
     */
    private void shareFileMingwen() {
        String filePath = "";//文件绝对路径

        filesPathList.clear();
        search(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian"));

        String fileName = listSelect.get(0).getId();//文件id
        for (String path : filesPathList) {
            if (path.endsWith("/" + fileName + ".pdf")) {
                filePath = path;
                break;
            }
        }
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(getActivity(), "请点击文件打开后再尝试分享", Toast.LENGTH_LONG).show();
        } else {
            File file = new File(filePath);
            if (CryptFormatUtils.isFormat(file)) {
                decryptFileToShareFile(file, listSelect.get(0).getFileShowName(), fileName);
            }
        }

        cancelCheckBox();
    }

    /**
     * 自媒体仓库分享
     */
    private void shareFileMiwen(int miWenShareType) {
        String filePath = "";//文件绝对路径

        filesPathList.clear();
        search(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "yizhengqian"));

        String fileName = listSelect.get(0).getId();//文件id
        for (String path : filesPathList) {
            if (path.endsWith("/" + fileName + ".pdf")) {
                filePath = path;
                break;
            }
        }
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(getActivity(), "请点击文件打开后再尝试分享", Toast.LENGTH_LONG).show();
        } else {
            File file = new File(filePath);
            if (CryptFormatUtils.isFormat(file)) {
                if (miWenShareType == 1) {
                    // Type 1 hands off to ChooseFriendActivity with type 2 and the local path.
                    startActivity(new Intent(getActivity(), ChooseFriendActivity.class)
                            .putExtra("fileBankId", fileName)
                            .putExtra("filePath", filePath)
                            .putExtra("type", 2)
                            .putExtra("miWenShareType", miWenShareType));
                } else if (miWenShareType == 2) {
                    shareFileMiWenDirect(filePath, fileName);
                }
            }
        }

        cancelCheckBox();
    }

    /**
     * 直接密文分享
     */
    private void shareFileMiWenDirect(final String filePath, final String fileId) {
        SendRequest.shareFileToFriend(passCode, "", 2, fileId, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                if (jsonObject.getIntValue("status") == 0) {
                    List<String> serverCertStrings = new ArrayList<>();
                    String serverCertString = jsonObject.getJSONObject("data").getString("serverCert");
                    // A comma-separated value yields one certificate string per part, so "A,B"
                    // gives two. A value with no comma is used as a single string.
                    if (serverCertString.contains(",")) {
                        String[] strings = serverCertString.split(",");
                        for (int i = 0; i < strings.length; i++) {
                            serverCertStrings.add(strings[i]);
                        }
                    } else {
                        serverCertStrings.add(serverCertString);
                    }

                    final List<Cert> certs = new ArrayList<Cert>();
                    for (int i = 0; i < serverCertStrings.size(); i++) {
                        try {
                            Cert cert = ObjectFactory.getInstance(getActivity()).createCert();
                            cert.parse(serverCertStrings.get(i));
                            certs.add(cert);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Continues only if every string parsed. With 3 strings and 2 parsed
                    // certificates it shows "证书解析异常" (certificate parse error) instead of
                    // encrypting.
                    if (serverCertStrings.size() == certs.size()) {
                        System.nanoTime();
                        final Cert encryptCert = CertUtil.getEncryptCert(getActivity());
                        final File file = new File(filePath);
                        final String outputFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yizhengqian" + File.separator + "temporary" + File.separator + "加密文件.pdf";

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                Looper.myLooper().quit();
                                // The outcome is packed as a JSON string in msg.obj with isSuccess
                                // and either filePath or msg, which handler case 2 unpacks.
                                JSONObject jsonObject = new JSONObject();
                                Message msg = new Message();
                                msg.what = 2;
                                try {
                                    CryptFormatUtils.genFile2(encryptCert, file, outputFilePath, certs, true);
                                    jsonObject.put("isSuccess", true);
                                    jsonObject.put("filePath", outputFilePath);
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
                        Toast.makeText(getActivity(), "证书解析异常", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 链接分享
     */
    private void shareFileUrl() {
        String fileBankId = listSelect.get(0).getId();
        String fileName = listSelect.get(0).getFileShowName();

        startActivity(new Intent(getActivity(), ChooseFriendActivity.class)
                .putExtra("fileBankId", fileBankId)
                .putExtra("showName", fileName)
                .putExtra("type", 1));

        cancelCheckBox();
    }


    /**
     * Undoes the registration made in initData and drops queued handler messages, so a late share
     * or seal result does not run after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(broadcastReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator stops
     * "/x/yizhengqian2/f" from passing for base "/x/yizhengqian". An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 遍历目录下的文件类型
     */
    private void search(File file) {
        if (!file.exists()) return;

        File[] array = file.listFiles();
        if (array != null && array.length > 0) {
            for (File f : array) {
                if (!f.isDirectory()) {
                    if (f.getName().endsWith("pdf")) {
                        filesPathList.add(f.getPath());
                    }
                } else {
                    search(f);
                }
            }
        }
    }


    /**
     * Created with no looper argument, so it runs on the thread that constructs the fragment. What
     * 0 is a signature log, 1 a seal log carrying its seal id, and 2 a ciphertext share result.
     * Every message first shows the "使用记录上传成功" toast (usage record uploaded).
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(getActivity(), "使用记录上传成功", Toast.LENGTH_LONG).show();

            switch (msg.what) {
                case 0://签名
                    break;
                case 1://印章
                    String sealId = (String) msg.obj;
                    // Reports one more use of this seal image. Success and failure are only
                    // logged.
                    SendRequest.updateImageSealCount(passCode, sealId, new MOkCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            Log.e("wkSuccess", response);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            Log.e("wkFailure", throwable.toString());
                        }
                    });
                    break;
                case 2://密文分享
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    if (jsonObject.getBoolean("isSuccess")) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        File file = new File(jsonObject.getString("filePath"));
                        Uri uriPath;
                        // Android N and later get a content URI with a read grant; older versions
                        // use a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uriPath = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationInfo().processName + ".provider.mobilesign3", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uriPath = Uri.fromFile(file);
                        }
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_STREAM, uriPath);
                        startActivity(Intent.createChooser(intent, "分享文件"));
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * 直接上传文件仓库（前提是添加过印章或者签名）
     */
    private void uploadFileBankDirect(final String filePath, final String fileId, final String fileAuthInfo, final String type) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                createMyDialog("请稍候···");
                showMyDialog();
            }
        });

        final String passCode = SPUtils.getString("passCode", "");

        SendRequest.uploadFileBankDirect(passCode, "", filePath, fileId, "", "", fileAuthInfo, type, "1", new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("hhhhhh---", response);
                if (response.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject object = JSON.parseObject(response);
                JSONObject data = object == null ? null : object.getJSONObject("data");
                if (data == null) {
                    Toast.makeText(getActivity(), (object == null ? "" : object.getString("msg")) + "", Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(filePath);
                if (file.exists()) file.delete();
                String id = data.getString("id");
                WKUtils.deleteFileWithId(id);

                SPUtils.setString("temporaryFilePath", "");
                showFileList();

            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("hhhh--", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }


    //上传印章使用记录
    private void saveSealAuthLog(final String passCode, final String userId, final String sealSN, final String sealId, final String sealFileName, final String fileBankLogId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("passCode", passCode);
                    params.put("user.id", userId);
                    params.put("sealSN", sealSN);
                    params.put("sealImageId", sealId);
                    params.put("sealFileName", sealFileName);
                    params.put("fileBankLogId", fileBankLogId);

                    String result = HttpUtil.httpClientPost(MyUrl.SAVESEALAUTHLOG, params);
                    // An empty or HTML response is dropped silently, and no message reaches the
                    // handler.
                    if (result.contains("html>") || TextUtils.isEmpty(result)) {
                        return;
                    }
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject.getIntValue("status") == 0) {
                        Message msg = new Message();
                        if (!TextUtils.isEmpty(sealSN)) {

                            msg.what = 0;
                        } else if (!TextUtils.isEmpty(sealId)) {
                            msg.what = 1;
                            msg.obj = sealId;
                        }
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                }
            }
        }).start();

    }

}
