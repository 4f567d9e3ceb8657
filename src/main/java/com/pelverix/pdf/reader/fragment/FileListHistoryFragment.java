/*
 * Lists recently opened files, grouped as today, yesterday and earlier record strings read from
 * FileHistory. refreshFileList rebuilds the adapter with a category header before each non-empty
 * group. It runs on creation, on every resume and on tab reselect, so returning from the viewer
 * shows the updated history. Each row's popup menu can show file details, drop one record or clear
 * all history, and tapping a file row that still exists records it again and opens it in
 * PDFViewActivity.
 */
package com.pelverix.pdf.reader.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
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
import java.util.List;

/**
 * 历史文件浏览页面
 */
public class FileListHistoryFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, OnTabReselectListener {
    /**
     * These view references are static, so all instances share them and they point at the views of
     * the most recently created instance.
     */
    private static ScrollLayout mScrollLayout;
    private static LinearLayout mLlListTitleLayout;
    private static RelativeLayout mRlListTitleLayout;
    private static ListView mLvFileList;
    private static TextView mTvListTitle;
    private LayoutInflater mInflater;
    private FileListAdapter fileListAdapter;
    private int mSelectFileIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_file_browser, container, false);
        mRlListTitleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_file_browser_title);
        // Uses the same fragment_file_browser layout as FileListOpenFragment; this screen hides
        // its rl_file_browser_title bar.
        mRlListTitleLayout.setVisibility(View.GONE);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        mScrollLayout =  (ScrollLayout)rootView.findViewById(R.id.scrolllayout);
        mScrollLayout.setIsScroll(false);
        mLvFileList = (ListView) rootView.findViewById(R.id.lv_file_browser_list);
        // The anonymous subclass keeps the base menu handling, then opens this fragment's popup
        // for the tapped row.
        fileListAdapter = new FileListAdapter(mInflater) {
            //匿名子类，点击菜单时弹出文件菜单
            @Override
            public void onMenuClick(View view, int position) {
                super.onMenuClick(view, position);
                showFileMenu(view, position);
            }
        };
        mLvFileList.setAdapter(fileListAdapter);
        mLvFileList.setOnItemClickListener(this);
        mLvFileList.setOnScrollListener(this);
        refreshFileList();
    }


    private void showFileMenu(View view, final int position) {
        mSelectFileIndex = position; // 记录位置
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        Menu menu = popupMenu.getMenu();
        getActivity().getMenuInflater().inflate(R.menu.menu_file_history, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // position is an adapter index that already counts header rows, so getItem maps it
                // straight to the tapped row with no offset.
                FileListItem fileItem = (FileListItem)fileListAdapter.getItem(position);
                if (R.id.menu_file_history_infor == item.getItemId()) {

                    // Details open only for a file still on disk; FILE_PATH is the same key
                    // FileDetailFragment reads from its activity's intent.
                    if(new File(fileItem.mPath).exists()) {
                        Intent intent = new Intent(getActivity(), FileDetailActivity.class);
                        intent.putExtra("FILE_PATH", fileItem.mPath);
                        getActivity().startActivity(intent);
                    }else{
                        Toast.makeText(getActivity() , "文件不存在", Toast.LENGTH_SHORT).show();
                    }
                } else if (R.id.menu_file_history_delete == item.getItemId()) {
                    // The row carries its full record string, so removal targets that exact
                    // record; the list is then rebuilt, so a group left empty loses its header.
                    FileHistory.removeHistory(getActivity(),fileItem.mHistoryRecord);
                    refreshFileList();
                } else if (R.id.menu_file_history_clean == item.getItemId()) {
                    FileHistory.removeHistoryAll(getActivity());
                    // After storage is cleared, the adapter is emptied directly, headers included,
                    // instead of being reloaded.
                    fileListAdapter.clear();
                    fileListAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void refreshFileList() {
        // Clearing first keeps repeated calls from stacking rows; initViews and onResume both call
        // this, so each call should show each record once.
        fileListAdapter.clear();

        List<String> historyToday = FileHistory.getHistoryToday(getActivity());
        // A group's header is added only when the group has records; for example, with nothing
        // from yesterday, the today rows are followed directly by the earlier header.
        if(historyToday.size()>0) {

            fileListAdapter.add(new FileListItem(
                    FileListItem.Type.CAT, "今天", null,null));
            for (int i = 0; i < historyToday.size(); i++) {
                addItemToAdapter(historyToday.get(i));
            }
        }

        List<String> historyYesterday = FileHistory.getHistoryYesterday(getActivity());
        if(historyYesterday.size()>0) {
            fileListAdapter.add(new FileListItem(
                    FileListItem.Type.CAT, "昨天", null, null));
            for (int i = 0; i < historyYesterday.size(); i++) {
                addItemToAdapter(historyYesterday.get(i));
            }
        }

        List<String> historyYesterdayBefore = FileHistory.getHistoryYesterdayBefore(getActivity());
        if(historyYesterdayBefore.size()>0) {
            fileListAdapter.add(new FileListItem(
                    FileListItem.Type.CAT, "更早", null, null));
            for (int i = 0; i < historyYesterdayBefore.size(); i++) {
                addItemToAdapter(historyYesterdayBefore.get(i));
            }
        }
        fileListAdapter.notifyDataSetChanged();

    }

    /**
     * A record is "prefix:path:time" and the path is taken as the second part; a path that itself
     * contains a colon is kept whole.
     */
    private void addItemToAdapter(String historyItem){
        String []planeItem = FileHistory.parseRecord(historyItem);//记录中冒号后为文件路径

        // The full record is kept as the row's history record so the delete menu can hand the same
        // string back to FileHistory.removeHistory.
        fileListAdapter.add(new FileListItem(FileListItem.Type.DOC, "文件",planeItem[1],historyItem ));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileListItem item = (FileListItem)fileListAdapter.getItem(position);
        // Header rows are CAT, so this check ignores taps on them; a file that no longer exists is
        // also ignored, with no message.
        if (FileListItem.Type.DOC == item.mType) {
            if(new File(item.mPath).exists()) {
                // The file is recorded again before the viewer launches, and the refresh in
                // onResume shows the updated history on return.
                FileHistory.addHistory(getActivity(), item.mPath);
                //文件显示按钮 调用PDFViewActivity.java
                Uri uri = Uri.parse(item.mPath);
                Intent intent = new Intent(getActivity(), PDFViewActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivityForResult(intent,0);//启动另外一个页面返回的时候结果回调到当前的onActivityResult 中，requestcode 是自定义的一个int 值，resultcode 是另外一个页面中setresult 里面定于的int，用来调用另外一个页面的时候提供的识别码使用
            }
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    public void onResume() {
        super.onResume();
        refreshFileList();
    }
    @Override
    public void onTabReselect() {//选项卡重新点击时刷新数据
        refreshFileList();
    }
}
