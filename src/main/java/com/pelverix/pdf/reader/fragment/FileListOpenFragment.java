/*
 * Browses the file system one directory at a time, starting at the public Downloads folder. It
 * lists a parent row, then subdirectories, then PDF files, with each group sorted by name ignoring
 * case. Navigation only changes the static mDirectory and reposts the mUpdateFiles runnable, which
 * rebuilds the adapter and the mParent, mDirs and mFiles fields that onItemClick uses to map a
 * tapped position back to an entry. The first visible row of each directory is kept in a static
 * map and restored after each listing, and opening a PDF records it in FileHistory and starts
 * PDFViewActivity.
 */
package com.pelverix.pdf.reader.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.adapter.FileListAdapter;
import com.pelverix.pdf.reader.adapter.FileListItem;
import com.pelverix.pdf.reader.base.BaseFragment;
import com.pelverix.pdf.reader.interf.OnTabReselectListener;
import com.pelverix.pdf.reader.ui.FileDetailActivity;
import com.pelverix.pdf.reader.ui.PDFViewActivity;
import com.pelverix.pdf.reader.util.FileHistory;
import com.pelverix.pdf.reader.widget.ScrollLayout;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开文件浏览页面
 */
public class FileListOpenFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, OnTabReselectListener {
    /**
     * Static fields outlive the fragment instance, so the last browsed directory and the saved
     * positions persist while the process lives, and the view references point at the latest
     * instance's views.
     */
    private static ListView mLvFileList;
    private static ListView mLvTag;
    private static ListView mLvSoftware;
    private static TextView mTvTitlePath;
    private static LinearLayout mLlListTitleLayout;
    private static ScrollLayout mScrollLayout;
    /**
     * Maps a directory's absolute path to the first visible list position at the moment that
     * directory was left.
     */
    private static Map<String, Integer> mPositions = new HashMap<String, Integer>();
    private LayoutInflater mInflater;
    private Handler mHandler;
    private Runnable mUpdateFiles;
    private FileListAdapter fileListAdapter;
    /**
     * mFiles, mDirs and mParent describe the directory last listed by mUpdateFiles and must stay
     * in step with the adapter rows.
     */
    private File[] mFiles;
    private File[] mDirs;
    private File mParent;
    private static File mDirectory;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_file_browser, container, false);
        mLlListTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_file_browser_title);

        mTvTitlePath = (TextView) rootView.findViewById(R.id.tv_file_browser_title);
        mTvTitlePath.setText("当前路径");

        TextView tvTitleMenu = (TextView) rootView.findViewById(R.id.tv_file_browser_title_menu);
        tvTitleMenu.setVisibility(View.GONE);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        mScrollLayout =  (ScrollLayout)rootView.findViewById(R.id.scrolllayout);
        mScrollLayout.setIsScroll(false);

        mLvFileList = (ListView) rootView.findViewById(R.id.lv_file_browser_list);
        // Only the first creation in a process picks Downloads; later ones reopen the directory
        // browsed last.
        if (mDirectory == null) {
            mDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        fileListAdapter = new FileListAdapter(mInflater) {
            @Override//匿名子类，点击菜单时弹出文件菜单
            public void onMenuClick(View view, int position) {
                super.onMenuClick(view, position);
                showFileMenu(view, position);
            }
        };
        mLvFileList.setAdapter(fileListAdapter);
        mLvFileList.setOnItemClickListener(this);
        refreshFileList();
    }

    /**
     * Only the details item is acted on: it opens FileDetailActivity with the row's path under
     * FILE_PATH, the key FileDetailFragment reads, without checking that the file exists.
     */
    private void showFileMenu(View view, final int position) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        Menu menu = popupMenu.getMenu();
        getActivity().getMenuInflater().inflate(R.menu.menu_file, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FileListItem fileItem = (FileListItem)fileListAdapter.getItem(position);
                if (R.id.menu_file_open_infor == item.getItemId()) {
                    Intent intent = new Intent(getActivity(), FileDetailActivity.class);
                    intent.putExtra("FILE_PATH", fileItem.mPath);
                    getActivity().startActivity(intent);
                }
                return true;
            }
        });
        popupMenu.show();


    }

    private void refreshFileList() {
        // The Handler is bound to the calling thread, the main thread here, so posted refreshes
        // update views on that thread.
        mHandler = new Handler();
        mUpdateFiles = new Runnable() {
            @Override
            public void run() {
                // Reads mDirectory on every run, so callers navigate by setting mDirectory and
                // posting this runnable.
                mTvTitlePath.setText(mDirectory.getAbsolutePath());
                // 获取到上一级目录
                mParent = mDirectory.getParentFile();
                // 列出当前目录下所有子目录
                mDirs = mDirectory.listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        return file.isDirectory();
                    }
                });
                // listFiles returns null when the path is not a readable directory; empty arrays
                // keep the sorts and the position arithmetic in onItemClick working.
                if (mDirs == null)
                    mDirs = new File[0];

                mFiles = mDirectory.listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        // 排除文件夹
                        if (file.isDirectory()) {
                            return false;
                        } else {
                            // 过滤扩展名
                            String filename = file.getName().toLowerCase();
                            // The extension test is case-insensitive, so both Report.PDF and a.pdf
                            // are listed; all other files are left out.
                            if(filename.endsWith(".pdf")){
                                return true;
                            }else{
                                return false;
                            }
                        }
                    }
                });
                if (mFiles == null)
                    mFiles = new File[0];

                Arrays.sort(mFiles, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    }
                });

                Arrays.sort(mDirs, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    }
                });

                fileListAdapter.clear();

                // No parent row when getParentFile returned null, as for the root directory, so
                // onItemClick then offsets positions by zero instead of one.
                if (mParent != null) {
                    fileListAdapter.add(new FileListItem(
                            FileListItem.Type.PARENT, "上一级目录", null,null));
                }

                for (File item : mDirs) {
                    fileListAdapter.add(new FileListItem(
                            FileListItem.Type.DIR, item.getName(), item.getAbsolutePath(),null));
                }

                for (File item : mFiles) {
                    fileListAdapter.add(new FileListItem(FileListItem.Type.DOC, "文件", item.getAbsolutePath(),null));
                }

                lastPosition();
            }
        };
        // The first listing is posted rather than run inline, so it happens after the current
        // main-thread work, such as view creation, has finished.
        mHandler.post(mUpdateFiles);
        // 监听目录下文件变化，自动刷新
        FileObserver fileObserver = new FileObserver(
                mDirectory.getPath(),
                FileObserver.CREATE | FileObserver.DELETE) {//目录下新建或删除文件时触发
            // onEvent runs on a background thread, so it only posts the refresh to the main-thread
            // Handler. The observer took mDirectory's path when refreshFileList ran, so it keeps
            // watching that directory after navigation, and its events relist whatever directory
            // is current.
            @Override
            public void onEvent(int event, String path) {
                mHandler.post(mUpdateFiles);
            }
        };
        fileObserver.startWatching();
    }

    private void lastPosition() {
        String path = mDirectory.getAbsolutePath();
        if (mPositions.containsKey(path)) {
            mLvFileList.setSelection(mPositions.get(path));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The current directory's first visible row is saved before any navigation, so returning
        // to that directory restores the scroll.
        mPositions.put(mDirectory.getAbsolutePath(),
                mLvFileList.getFirstVisiblePosition());

        // Positions follow the adapter order: with a parent row, 0 is the parent, then one row per
        // directory, then one per file. For example, with a parent and 3 subdirectories, position
        // 5 gives index 4, which is past the directories, so it becomes mFiles[1].
        if (position < (mParent == null ? 0 : 1)) {
            mDirectory = mParent;
            mHandler.post(mUpdateFiles);
            return;
        }

        int index = position - (mParent == null ? 0 : 1);
        if (index < mDirs.length) {
            mDirectory = mDirs[index];
            mHandler.post(mUpdateFiles);
            return;
        }
        index = index - mDirs.length;
        // Adds the tapped PDF to FileHistory, the source of FileListHistoryFragment's list, when
        // the index falls within mFiles.
        if(index<mFiles.length){
            FileHistory.addHistory(getActivity(),mFiles[index].getAbsolutePath());
        }
        FileListItem fileItem = (FileListItem)fileListAdapter.getItem(position);
        // The row's path, not mFiles, decides what opens; a file deleted since the listing
        // produces a toast showing its path instead.
        if(new File(fileItem.mPath).exists()) {
            //文件显示按钮 调用PDFViewActivity.java
            Uri uri = Uri.parse(fileItem.mPath);
            Intent intent = new Intent(getActivity(), PDFViewActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivityForResult(intent, 0);
        }else{
            Toast.makeText(getActivity() , "文件不存在"+fileItem.mPath, Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also saves the current scroll position on resume, keyed by the directory shown.
        mPositions.put(mDirectory.getAbsolutePath(),
                mLvFileList.getFirstVisiblePosition());
    }

    /**
     * Reselecting this tab does nothing; the list changes only through navigation and the
     * directory observer.
     */
    @Override
    public void onTabReselect() {

    }
}
