/*
 * List adapter for file-bank entries drawn with the shared item_file layout. Each row shows the
 * display name and a date formatted by WKUtils.isToday, with the sign label and size always
 * hidden. A flag set through setLongClick turns on a per-row selection look.
 */
package com.wk.mobilesign.adapter.File;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.FileBankListBean;

import java.util.List;

public class MyFileAdapter extends BaseAdapter {
    private Context context;
    /**
     * False by default and read only in getView, so a change shows on the next refresh of the
     * list.
     */
    private boolean isLongClick;
    /**
     * Held by reference; the selected state of each entry is stored on the bean itself.
     */
    private List<FileBankListBean.DataBean> list;

    public MyFileAdapter(Context context, List<FileBankListBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file, null);
            viewHolder = new ViewHolder();
            viewHolder.ivType1 = convertView.findViewById(R.id.iv_item_file_type1);
            viewHolder.ivIsSelect = convertView.findViewById(R.id.iv_item_file_is_select);
            viewHolder.tvType1 = convertView.findViewById(R.id.tv_item_file_type1);
            viewHolder.tvName = convertView.findViewById(R.id.tv_item_file_name);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_item_file_time);
            viewHolder.tvSize = convertView.findViewById(R.id.tv_item_file_size);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
            viewHolder.tvName.setText(list.get(position).getFileShowName());
            viewHolder.tvTime.setText(WKUtils.isToday(list.get(position).getCreateDate()));
            viewHolder.tvType1.setVisibility(View.GONE);
            viewHolder.tvSize.setVisibility(View.GONE);

            // In selection mode a selected row gets the check icon and the color_EBEBEB background
            // and an unselected one the empty icon and white; outside it the icon is hidden. Icon
            // and background are set on every path because rows are recycled.
            if (isLongClick) {
                viewHolder.ivIsSelect.setVisibility(View.VISIBLE);
                if (list.get(position).isSelect()) {
                    viewHolder.ivIsSelect.setImageResource(R.mipmap.img_item_file_list_select);
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.color_EBEBEB));
                } else {
                    viewHolder.ivIsSelect.setImageResource(R.mipmap.img_item_file_list_unselect);
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            } else {
                viewHolder.ivIsSelect.setVisibility(View.GONE);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

        return convertView;
    }


    /**
     * Child views of one row, cached in the row's tag so they are found only once.
     */
    final static class ViewHolder {
        ImageView ivType1;
        ImageView ivIsSelect;
        TextView tvType1;
        TextView tvName;
        TextView tvTime;
        TextView tvSize;
    }
}
