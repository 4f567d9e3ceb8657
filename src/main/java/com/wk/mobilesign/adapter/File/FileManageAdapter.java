/*
 * List adapter for document files, showing a type icon, name, modified time and size for each.
 * Every row reads from the File held by its FileManageBean, so the time and size come from the
 * file system at the moment the row is bound.
 */
package com.wk.mobilesign.adapter.File;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.bean.FileManageBean;
import com.wk.mobilesign.utils.WKUtils;

import java.util.List;

public class FileManageAdapter extends BaseAdapter {

    private Context context;
    private List<FileManageBean> list;

    public FileManageAdapter(Context context, List<FileManageBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file_manage, null);
            viewHolder = new ViewHolder();
            viewHolder.ivType = convertView.findViewById(R.id.iv_item_file_manage_type);
            viewHolder.tvName = convertView.findViewById(R.id.tv_item_file_manage_pdf_name);
            viewHolder.tvSize = convertView.findViewById(R.id.tv_item_file_manage_pdf_size);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_item_file_manage_pdf_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any path containing ".pdf" anywhere, not only at the end, gets the PDF icon; every other
        // file gets the office icon.
        if (list.get(position).getFile().getAbsolutePath().contains(".pdf")) {
            viewHolder.ivType.setImageResource(R.mipmap.img_pdf);
        } else {
            viewHolder.ivType.setImageResource(R.mipmap.img_office);
        }

        viewHolder.tvName.setText(list.get(position).getFile().getName());
        // lastModified gives milliseconds since the epoch, or 0 for a file that does not exist,
        // and WKUtils turns that into the shown text.
        viewHolder.tvTime.setText(WKUtils.GetStringDate(list.get(position).getFile().lastModified()));
        // A failure while reading the size is only logged, and the size view keeps whatever text
        // it already had.
        try {
            viewHolder.tvSize.setText(WKUtils.getFileSize(list.get(position).getFile()));
        } catch (Exception e) {
            Log.e("wkSize", e.toString());
        }
        return convertView;
    }


    final static class ViewHolder {
        ImageView ivType;
        TextView tvName;
        TextView tvSize;
        TextView tvTime;
    }
}
