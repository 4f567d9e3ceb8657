/*
 * Lists Word documents found on external storage and, when one is tapped, converts it to PDF on a
 * server, downloads the result and opens it. initData walks five fixed folders for file names
 * containing "doc", queries WKUtils.searchFile for the .doc and .docx MIME types, passes walked
 * files the query missed to WKUtils.scanFile, and three seconds later re-queries and fills the
 * list. A tap runs uploadFile and then downloadFile, whose listener broadcasts the outcome back to
 * this fragment's own receiver; that receiver renames the download and calls pdfFile. filePath,
 * fileName and downloadUrl carry one conversion's state across these asynchronous steps, and sort
 * broadcasts reorder officeList in place.
 */
package com.wk.mobilesign.fragment.File;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.File.MyFileActivity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.adapter.File.FileManageAdapter;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.bean.DocToPdfBean;
import com.wk.mobilesign.bean.FileManageBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.DownloadUtil;
import com.wk.mobilesign.utils.HanziToPinyinUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.session.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileOfficeFragment extends BaseFragment {

    private TextView tvNoData;
    private ListView listView;

    /**
     * Files from the recursive folder walk whose names contain "doc"; initData trims this to the
     * ones the MIME queries did not return.
     */
    private List<File> fileListTencent = new ArrayList<>();
    /**
     * Results of the two WKUtils.searchFile MIME queries; fileList concatenates them, .doc results
     * first and .docx results after.
     */
    private List<File> fileListDoc = new ArrayList<>();
    private List<File> fileListDocx = new ArrayList<>();
    private List<File> fileList = new ArrayList<>();
    /**
     * Beans backing the adapter; display gives each its index as a string id, which rankDefault
     * sorts on.
     */
    private List<FileManageBean> officeList = new ArrayList<>();

    /**
     * Conversion state shared across the asynchronous steps: filePath starts as the tapped
     * document, is set to the downloaded file and then to the renamed PDF that pdfFile sends;
     * fileName is the base name for that PDF; downloadUrl is set by uploadFile and read by the
     * success branch to find the downloaded file's name.
     */
    private String filePath = "", fileName = "", downloadUrl = "";
    private FileManageAdapter fileManageAdapter;

    /**
     * Bound to the looper of the thread constructing the fragment; it runs the delayed refresh and
     * is cleared in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        tvNoData = rootView.findViewById(R.id.tv_file_office_no_data);
        listView = rootView.findViewById(R.id.lv_file_office);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns early when WKUtils.isFastClick reports a rapid repeat, so a double tap
                // does not start a second upload.
                if (WKUtils.isFastClick()) return;
                // The dialog created in initData stays up until an error path in uploadFile or a
                // download result in the receiver hides it.
                showMyDialog();
                filePath = officeList.get(position).getFile().getAbsolutePath();
                // The name runs from the last "/" up to the extension, so "a/report.docx" gives
                // "report".
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                uploadFile();
            }
        });
    }

    @Override
    protected void initData() {
        createMyDialog("正在转换PDF文档，请稍候···");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.docToPdf.download.success");
        filter.addAction("com.docToPdf.download.doing");
        filter.addAction("com.docToPdf.download.failed");
        filter.addAction("com.rankDefault.office");
        filter.addAction("com.rankTime.office");
        filter.addAction("com.rankName.office");
        // One receiver takes both the download results this fragment broadcasts to itself and the
        // sort requests; the permission argument admits only senders holding the package's
        // ".permission.BROADCAST" permission.
        getActivity().registerReceiver(broadcastReceiver, filter, getActivity().getPackageName() + ".permission.BROADCAST", null);

        // Each folder is walked into fileListTencent; a folder that does not exist is skipped
        // inside search.
        search(new File(Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv/"));
        search(new File(Environment.getExternalStorageDirectory().getPath() + "/tencent/TIMfile_recv/"));
        search(new File(Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/Download/"));
        search(new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/"));
        search(new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/"));
        // This first query only decides which walked files go to WKUtils.scanFile, because the
        // delayed task clears fileList and queries again before display.
        fileListDoc = WKUtils.searchFile(getActivity(), "application/msword");
        fileListDocx = WKUtils.searchFile(getActivity(), "application/vnd.openxmlformats-officedocument.wordprocessingml.document");

        fileList.addAll(fileListDoc);
        fileList.addAll(fileListDocx);

        // Files found on disk but not yet known to the media store get rescanned
        try {
            if (fileListTencent.size() > 0) {
                // A walked file is dropped when any queried file has the same path; after a
                // removal, i-- with break makes the loop recheck the element that moved into index
                // i.
                for (int i = 0; i < fileListTencent.size(); i++) {
                    for (int j = 0; j < fileList.size(); j++) {
                        if (fileListTencent.get(i).getPath().equals(fileList.get(j).getPath())) {
                            fileListTencent.remove(fileListTencent.get(i));
                            i--;
                            break;
                        }
                    }
                }
                // Whatever remains was found on disk but missed by the query, so each path is
                // passed to WKUtils.scanFile.
                for (int i = 0; i < fileListTencent.size(); i++) {
                    Log.e("wk", "需要更新媒体库的文件：" + fileListTencent.get(i).getPath());
                    WKUtils.scanFile(getActivity(), fileListTencent.get(i).getPath());
                }
            }
        } catch (Exception e) {
            Log.e("wk", e.toString());
        }


        // After 3000 ms the queries run again so files handed to scanFile can appear, then display
        // builds the list; onDestroy cancels this if the fragment is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fileList.clear();
                fileListDoc = WKUtils.searchFile(getActivity(), "application/msword");
                fileListDocx = WKUtils.searchFile(getActivity(), "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                fileList.addAll(fileListDoc);
                fileList.addAll(fileListDocx);
                display();
            }
        }, 3000);
    }

    /**
     * Depth-first walk: any file whose name contains "doc", ".docx" names included, joins
     * fileListTencent. A null listFiles result is skipped, and an exception ends only the walk of
     * the folder where it was thrown.
     */
    private void search(File file) {
        try {
            if (null == file || !file.exists()) {
                return;
            }
            File[] fileArray = file.listFiles();
            if (fileArray != null && fileArray.length > 0) {
                for (File f : fileArray) {
                    if (f.isDirectory()) {
                        search(f);
                    } else {
                        if (f.getName().contains("doc"))
                            fileListTencent.add(f);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Wraps each file in a bean with its index as id, sorts by that id as the default order and
     * binds a new adapter; with no files it shows the no-data text and hides the list.
     */
    private void display() {
        Log.e("wk", fileList.size() + "个doc");
        if (fileList.size() > 0) {
            for (File f : fileList) {
                FileManageBean fileManageBean = new FileManageBean();
                fileManageBean.setFile(f);
                officeList.add(fileManageBean);
            }
            for (int i = 0; i < officeList.size(); i++) {
                officeList.get(i).setId(i + "");
            }
            Collections.sort(officeList, new Comparator<FileManageBean>() {
                @Override
                public int compare(FileManageBean o1, FileManageBean o2) {
                    return o1.getId().compareTo(o2.getId());
                }
            });
            // The adapter exists only after a non-empty display, which is why each rank method
            // checks the list size before notifying it.
            fileManageAdapter = new FileManageAdapter(getActivity(), officeList);
            listView.setAdapter(fileManageAdapter);
            fileManageAdapter.notifyDataSetChanged();
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText("暂无文件");
            listView.setVisibility(View.GONE);
        }
    }

    private void rankDefault() {
        if (officeList.size() > 0) {
            Collections.sort(officeList, new Comparator<FileManageBean>() {
                @Override
                public int compare(FileManageBean o1, FileManageBean o2) {
                    return o1.getId().compareTo(o2.getId());
                }
            });
            fileManageAdapter.notifyDataSetChanged();
        }
    }

    private void rankTime() {
        if (officeList.size() > 0) {
            Collections.sort(officeList, new Comparator<FileManageBean>() {
                @Override
                public int compare(FileManageBean o1, FileManageBean o2) {
                    // Arguments are swapped so files with later lastModified values come first.
                    return (o2.getFile().lastModified() + "").compareTo(o1.getFile().lastModified() + "");
                }
            });
            fileManageAdapter.notifyDataSetChanged();
        }
    }

    private void rankName() {
        if (officeList.size() > 0) {
            Collections.sort(officeList, new Comparator<FileManageBean>() {
                @Override
                public int compare(FileManageBean fileManageBean, FileManageBean t1) {
                    // Both names are converted on every comparison, and the order is the plain
                    // String order of the converted names.
                    HanziToPinyinUtils hanziToPinyinUtils = HanziToPinyinUtils.getInstance();
                    String s1 = hanziToPinyinUtils.getPinyin(fileManageBean.getFile().getName());
                    String s2 = hanziToPinyinUtils.getPinyin(t1.getFile().getName());
                    return s1.compareTo(s2);
                }
            });
            fileManageAdapter.notifyDataSetChanged();
        }
    }


    private void uploadFile() {
        List<File> files = new ArrayList<>();
        File file = new File(filePath);
        files.add(file);

        // Only the one tapped document is sent; onSuccess decides from the reply whether to
        // download.
        SendRequest.uploadFiles(getContext(), files, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);

                // A reply containing "html>" is treated as a page rather than JSON, so the method
                // stops before JSON.parseObject runs.
                if(result.contains("html>")){
                    hideMyDialog();
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                DocToPdfBean bean = JSON.parseObject(result, DocToPdfBean.class);

                // Code 1 leads to a download whose URL is the "d2pUrl" setting followed directly
                // by the message, with no separator added: "X/" and "a.pdf" give "X/a.pdf".
                if (bean.getCode() == 1) {
                    downloadUrl = Setting.getSetting(getContext(), "d2pUrl") + bean.getMessage();
                    downloadFile();
                } else {
                    hideMyDialog();
                    Toast.makeText(getActivity(), "doc文件转pdf文件失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void downloadFile() {
        // Passes "yizhengqian", the folder the success branch later reads from. Each callback
        // re-broadcasts its outcome so the receiver, running on the main thread, handles the
        // dialog and toasts; a null getActivity means the fragment is detached and the event is
        // dropped.
        DownloadUtil.get().download(downloadUrl, "yizhengqian", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Intent intent = new Intent();
                intent.setAction("com.docToPdf.download.success");
                Context context = getActivity();
                if (context == null) return;
                context.sendBroadcast(intent);
            }

            @Override
            public void onDownloading(int progress) {
                Intent intent = new Intent();
                intent.setAction("com.docToPdf.download.doing");
                Context context = getActivity();
                if (context == null) return;
                context.sendBroadcast(intent);
            }

            @Override
            public void onDownloadFailed() {
                Intent intent = new Intent();
                intent.setAction("com.docToPdf.download.failed");
                Context context = getActivity();
                if (context == null) return;
                context.sendBroadcast(intent);
            }
        });
    }

    private void pdfFile() {
        Intent intent = new Intent();
        // When fileModuleType is "0", the code switches the main activity tab and hands the
        // converted PDF to the file tab's "com.openPDF" receiver. Otherwise it opens MyFileActivity
        // with it and skips the encryption check, then finishes the host activity.
        if (getResources().getString(R.string.fileModuleType).equals("0")) {
            MainActivity.mainActivity.ll1.performClick();
            intent.setAction("com.openPDF");
            intent.putExtra("filePath", filePath);
            getActivity().sendBroadcast(intent);
        } else {
            Intent intentOpenPDF = new Intent(getActivity(), MyFileActivity.class);
            intentOpenPDF.putExtra("isCreateNewFileToOpen", true);
            intentOpenPDF.putExtra("isNeedJudgeFileEncrypted", false);
            intentOpenPDF.putExtra("filePath", filePath);
            startActivity(intentOpenPDF);
            getActivity().finish();
        }
    }

    /**
     * Dispatches on the action: download outcomes come from downloadFile, and the sort actions
     * come from other senders.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.docToPdf.download.success":
                    hideMyDialog();
                    // Rebuilds the downloaded path from the last segment of downloadUrl and
                    // renames it after the document: a URL ending "/x1.pdf" with fileName "report"
                    // renames yizhengqian/x1.pdf to yizhengqian/report.pdf under external storage.
                    String filePath0 = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/";
                    String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                    filePath = filePath0 + name;
                    File file0 = new File(filePath);
                    // filePath has to hold the new name before pdfFile runs, because pdfFile puts
                    // that field in its intent.
                    filePath = filePath0 + fileName + ".pdf";
                    File file1 = new File(filePath);
                    // When renameTo fails the dialog is already hidden; only a toast is shown and
                    // nothing is opened.
                    if (file0.renameTo(file1)) {
                        pdfFile();
                    } else {
                        Toast.makeText(getActivity(), "文件名修改错误", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Progress events carry no data here and change nothing.
                case "com.docToPdf.download.doing":
                    break;
                case "com.docToPdf.download.failed":
                    hideMyDialog();
                    Toast.makeText(getActivity(), "pdf文件下载失败", Toast.LENGTH_LONG).show();
                    break;

                case "com.rankDefault.office":
                    rankDefault();
                    break;
                case "com.rankTime.office":
                    rankTime();
                    break;
                case "com.rankName.office":
                    rankName();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; removing the handler callbacks stops a pending
        // display from reaching views after destroy.
        getActivity().unregisterReceiver(broadcastReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_file_office;
    }

}
