/*
 * Backs a file-browser ListView with an in-memory list of FileListItem rows and draws each row by
 * its type. Callers fill it through add, which refreshes the list. getView inflates a fresh row,
 * picks the icon through iconForType, and lays out document, category and folder rows differently.
 * A tap on a document row's menu icon calls onMenuClick with that row's position; onMenuClick is
 * an empty hook that a subclass overrides.
 */
package com.pelverix.pdf.reader.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.pdf.reader.R;

import java.util.LinkedList;

/**
 * 文件列表显示
 */
@SuppressWarnings("FieldCanBeLocal")
public class FileListAdapter extends BaseAdapter {

    /**
     * Rows in display order; getView and getItem index it directly, so positions must lie between
     * 0 and size-1.
     */
    private final LinkedList<FileListItem> mItems;
    private final LayoutInflater mInflater;

    public FileListAdapter(LayoutInflater inflater) {
        mInflater = inflater;
        mItems = new LinkedList<>();
    }

    /**
     * Does not notify the list itself; the next add call triggers the redraw.
     */
    public void clear() {
        mItems.clear();
    }

    public void add(FileListItem i) {
        mItems.add(i);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * CAT maps to 0, but getView hides the icon on CAT rows, so that value is never set on an
     * image.
     */
    private int iconForType(FileListItem.Type type) {
        switch (type) {
            case DIR:
                return R.mipmap.ic_doc_folder;
            case CAT:
                return 0;
            case DOC:
                return R.mipmap.ic_doc_pdf;
            case PARENT:
                return R.mipmap.ic_doument_folder;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.list_cell_filebrowser, null);
        FileListItem i = mItems.get(position);

        final TextView tv = v.findViewById(R.id.tv_file_browser_itme_name);
        final ImageView iv = v.findViewById(R.id.tv_file_browser_itme_icon);
        final ImageView ivm = v.findViewById(R.id.iv_file_browser_itme_menu);
        final TextView tvinfo = v.findViewById(R.id.tv_file_browser_itme_info);

        // Document rows show name, time and size and get a menu button; the info line is time and
        // size separated by four spaces.
        if (FileListItem.Type.DOC == i.mType) {
            tv.setText(i.mTitle);
            iv.setImageResource(iconForType(i.mType));
            tvinfo.setText(String.format("%s    %s", i.mTime, i.mFileLen));
            // The position is stored on the icon's tag and read back on click, so the callback
            // gets the row the icon was drawn for.
            ivm.setTag(position);
            ivm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileListAdapter.this.onMenuClick(v, (int) ivm.getTag());
                }
            });
        } else if (FileListItem.Type.CAT == i.mType) {
            // Category rows act as grey section headers with only the title visible.
            tv.setTextColor(Color.GRAY);
            tv.setText(i.mTitle);
            iv.setVisibility(View.GONE);
            tvinfo.setVisibility(View.GONE);
            ivm.setVisibility(View.GONE);
        } else {
            // PARENT and DIR rows show only the title and the folder icon.
            tv.setText(i.mTitle);
            iv.setImageResource(iconForType(i.mType));
            tvinfo.setVisibility(View.GONE);
            ivm.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Empty here; a subclass overrides it to act on the menu tap for the given row.
     */
    public void onMenuClick(View v, int position) {

    }
}
