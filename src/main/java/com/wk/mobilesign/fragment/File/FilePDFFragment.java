/*
 * Lists PDF files found on external storage and opens a tapped one, either through the main
 * activity's file tab or in MyFileActivity. initData walks five fixed folders for names containing
 * "pdf", queries WKUtils.searchFile for application/pdf, passes walked files the query missed to
 * WKUtils.scanFile, and after three seconds queries again and calls display. Sort broadcasts reach
 * the registered receiver and reorder pdfList in place; onDestroy unregisters it and cancels the
 * pending refresh.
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

import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.File.MyFileActivity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.adapter.File.FileManageAdapter;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.bean.FileManageBean;
import com.wk.mobilesign.utils.HanziToPinyinUtils;
import com.wk.mobilesign.utils.WKUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilePDFFragment extends BaseFragment {

    private TextView tvNoData;
    private ListView listView;

    /**
     * Files from the folder walk whose names contain "pdf"; initData trims this to the ones the
     * MIME query did not return.
     */
    private List<File> fileListTencent = new ArrayList<>();
    private List<File> fileListPDF = new ArrayList<>();
    private List<File> fileList = new ArrayList<>();
    /**
     * Beans backing the adapter; each one's id, its index as a string, is the key rankDefault
     * sorts on.
     */
    private List<FileManageBean> pdfList = new ArrayList<>();

    private FileManageAdapter fileManageAdapter;

    /**
     * Bound to the looper of the thread constructing the fragment; it runs the delayed refresh and
     * is cleared in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        tvNoData = rootView.findViewById(R.id.tv_file_pdf_no_data);
        listView = rootView.findViewById(R.id.lv_file_pdf);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns early when WKUtils.isFastClick reports a rapid repeat, so one tap opens
                // the file once.
                if(WKUtils.isFastClick()) return;
                Intent intent = new Intent();
                // Mode "0" switches the main tab and hands the path to the file tab's "com.openPDF"
                // receiver. Other modes pass the path to MyFileActivity with an encryption check
                // enabled and finish the host activity.
                if (getResources().getString(R.string.fileModuleType).equals("0")) {
                    MainActivity.mainActivity.ll1.performClick();
                    intent.setAction("com.openPDF");
                    intent.putExtra("filePath", pdfList.get(position).getFile().getAbsolutePath());
                    getActivity().sendBroadcast(intent);
                } else {
                    Intent intentOpenPDF = new Intent(getActivity(), MyFileActivity.class);
                    intentOpenPDF.putExtra("isCreateNewFileToOpen", true);
                    intentOpenPDF.putExtra("isNeedJudgeFileEncrypted", true);
                    intentOpenPDF.putExtra("filePath", pdfList.get(position).getFile().getAbsolutePath());
                    startActivity(intentOpenPDF);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rankDefault.pdf");
        filter.addAction("com.rankTime.pdf");
        filter.addAction("com.rankName.pdf");
        // Registers for the three sort actions only, from senders holding the package's
        // ".permission.BROADCAST" permission.
        getActivity().registerReceiver(broadcastReceiver, filter, getActivity().getPackageName() + ".permission.BROADCAST", null);

        search(new File(Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv/"));
        search(new File(Environment.getExternalStorageDirectory().getPath() + "/tencent/TIMfile_recv/"));
        search(new File(Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/Download/"));
        search(new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/"));
        search(new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/"));
        // fileList becomes the list that searchFile returned; here it only filters
        // fileListTencent, since the delayed task clears and refills it.
        fileList = WKUtils.searchFile(getActivity(), "application/pdf");


        // Files found on disk but not yet known to the media store get rescanned
        try {
            if (fileListTencent.size() > 0) {
                // Removes each walked file whose path matches a queried one; i-- with break
                // rechecks the element shifted into index i.
                for (int i = 0; i < fileListTencent.size(); i++) {
                    for (int j = 0; j < fileList.size(); j++) {
                        if (fileListTencent.get(i).getPath().equals(fileList.get(j).getPath())) {
                            fileListTencent.remove(fileListTencent.get(i));
                            i--;
                            break;
                        }
                    }
                }
                // The remaining files were found on disk but missed by the query, so each is
                // passed to WKUtils.scanFile before the later query runs.
                for (int i = 0; i < fileListTencent.size(); i++) {
                    Log.e("wk", "需要更新媒体库的文件：" + fileListTencent.get(i).getPath());
                    WKUtils.scanFile(getActivity(), fileListTencent.get(i).getPath());
                }
            }
        } catch (Exception e) {
            Log.e("wk", e.toString());
        }


        // Three seconds later this queries application/pdf again into fileList and builds the
        // list; onDestroy cancels it if it is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fileList.clear();
                fileListPDF = WKUtils.searchFile(getActivity(), "application/pdf");
                fileList.addAll(fileListPDF);
                display();
            }
        }, 3000);
    }

    /**
     * Depth-first walk that adds every file whose name contains "pdf"; a null listFiles result is
     * skipped, and an exception ends only the folder being read.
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
                        if (f.getName().contains("pdf"))
                            fileListTencent.add(f);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Wraps each file in a bean with its index as id, sorts by that id as the default order and
     * binds a new adapter; with no files it shows the no-data text instead.
     */
    private void display() {
        Log.e("wk", fileList.size() + "个pdf");
        if (fileList.size() > 0) {
            for (File f : fileList) {
                FileManageBean fileManageBean = new FileManageBean();
                fileManageBean.setFile(f);
                pdfList.add(fileManageBean);
            }
            for (int i = 0; i < pdfList.size(); i++) {
                pdfList.get(i).setId(i + "");
            }
            Collections.sort(pdfList, new Comparator<FileManageBean>() {
                @Override
                public int compare(FileManageBean o1, FileManageBean o2) {
                    return o1.getId().compareTo(o2.getId());
                }
            });
            // The adapter is created only here, so the size checks in the rank methods also keep
            // them from using it before a non-empty display.
            fileManageAdapter = new FileManageAdapter(getActivity(), pdfList);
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
        if (pdfList.size() > 0) {
            Collections.sort(pdfList, new Comparator<FileManageBean>() {
                @Override
                public int compare(FileManageBean o1, FileManageBean o2) {
                    return o1.getId().compareTo(o2.getId());
                }
            });
            fileManageAdapter.notifyDataSetChanged();
        }
    }

    private void rankTime() {
        if (pdfList.size() > 0) {
            Collections.sort(pdfList, new Comparator<FileManageBean>() {
                @Override
                public int compare(FileManageBean o1, FileManageBean o2) {
                    // Swapped arguments put later modification times first.
                    return (o2.getFile().lastModified() + "").compareTo(o1.getFile().lastModified() + "");
                }
            });
            fileManageAdapter.notifyDataSetChanged();
        }
    }

    private void rankName() {
        if (pdfList.size() > 0) {
            Collections.sort(pdfList, new Comparator<FileManageBean>() {
                @Override
                public int compare(FileManageBean fileManageBean, FileManageBean t1) {
                    // Compares the pinyin strings of the two file names, converting both names
                    // again on each comparison.
                    HanziToPinyinUtils hanziToPinyinUtils = HanziToPinyinUtils.getInstance();
                    String s1 = hanziToPinyinUtils.getPinyin(fileManageBean.getFile().getName());
                    String s2 = hanziToPinyinUtils.getPinyin(t1.getFile().getName());
                    return s1.compareTo(s2);
                }
            });
            fileManageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each sort action reorders pdfList in place and refreshes the existing adapter instead of
     * building a new one.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.rankDefault.pdf":
                    rankDefault();
                    break;
                case "com.rankTime.pdf":
                    rankTime();
                    break;
                case "com.rankName.pdf":
                    rankName();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData; clearing the handler drops a display that is still
        // pending.
        getActivity().unregisterReceiver(broadcastReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_file_pdf;
    }

}
