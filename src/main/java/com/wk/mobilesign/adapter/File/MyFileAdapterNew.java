/*
 * List adapter for the user's file list, one row per ContentBean, using the item_my_file layout.
 * Each row shows name, date, an optional size and a lock badge, and picks its type icon and bold
 * or normal text from the locked, shared and read flags. A flag set through setLongClick adds a
 * selection icon and background. Visible state is set on every bind, because ListView hands back
 * rows that were bound to other items.
 */
package com.wk.mobilesign.adapter.File;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.bean.FileListBean;
import com.wk.mobilesign.utils.WKUtils;

import java.util.List;

public class MyFileAdapterNew extends BaseAdapter {
    private Context context;
    private boolean isLongClick;
    /**
     * Held by reference, so edits by the caller show after the list is refreshed.
     */
    private List<FileListBean.DataBean.ContentBean> list;

    public MyFileAdapterNew(Context context, List<FileListBean.DataBean.ContentBean> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_file, null);
            viewHolder = new ViewHolder();
            viewHolder.ivType1 = convertView.findViewById(R.id.iv_item_file_type1);
            viewHolder.ivIsSelect = convertView.findViewById(R.id.iv_item_file_is_select);
            viewHolder.tvType1 = convertView.findViewById(R.id.tv_item_file_type1);
            viewHolder.tvName = convertView.findViewById(R.id.tv_item_file_name);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_item_file_time);
            viewHolder.tvSize = convertView.findViewById(R.id.tv_item_file_size);
            viewHolder.tvIsAuth = convertView.findViewById(R.id.tv_is_auth);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(list.get(position).getFileShowName());
        viewHolder.tvTime.setText(WKUtils.isToday(list.get(position).getCreateDate()));
        viewHolder.tvType1.setVisibility(View.GONE);

        // A null or empty size hides the size view, so the row leaves no blank space for it.
        if (!TextUtils.isEmpty(list.get(position).getFileSize())) {
            viewHolder.tvSize.setText(list.get(position).getFileSize());
            viewHolder.tvSize.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSize.setVisibility(View.GONE);
        }


        // Selected rows get the check icon and the color_EBEBEB background and others the empty
        // icon and white; outside selection mode the icon is hidden and the background reset to
        // white.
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
        // Only an isLocked value of 1 shows the lock badge; any other value hides it.
        if(list.get(position).getIsLocked()==1){
            viewHolder.tvIsAuth.setVisibility(View.VISIBLE);
            viewHolder.tvName.setText(list.get(position).getFileShowName());
        }else {
            viewHolder.tvIsAuth.setVisibility(View.GONE);
            viewHolder.tvName.setText(list.get(position).getFileShowName());
        }
        // 加密设置状态值，优先级高
        if(list.get(position).getIsLocked()==1){
            // A locked file gets the lock icon whether read or not; only the weight of the name
            // and time shows whether it has been read.
            if(!list.get(position).isRead()){
                viewHolder.ivType1.setImageResource(R.mipmap.file_jiami);
                viewHolder.tvTime.setTypeface(null, Typeface.BOLD);
                viewHolder.tvName.setTypeface(null, Typeface.BOLD);
            }else {
                viewHolder.ivType1.setImageResource(R.mipmap.file_jiami);
                viewHolder.tvTime.setTypeface(null, Typeface.NORMAL);
                viewHolder.tvName.setTypeface(null, Typeface.NORMAL);
            }
        }else if(!list.get(position).isRead()&&1==list.get(position).getIsShared()){
            viewHolder.ivType1.setImageResource(R.mipmap.file_share_unread);
            viewHolder.tvName.setTypeface(null, Typeface.BOLD);
            viewHolder.tvTime.setTypeface(null, Typeface.BOLD);
        }else if (list.get(position).isRead()&&1==list.get(position).getIsShared()){
            viewHolder.ivType1.setImageResource(R.mipmap.file_share_read);
            viewHolder.tvName.setTypeface(null, Typeface.NORMAL);
            viewHolder.tvTime.setTypeface(null, Typeface.NORMAL);
        }else if(!list.get(position).isRead()){
            viewHolder.ivType1.setImageResource(R.mipmap.file_unread);
            viewHolder.tvName.setTypeface(null, Typeface.BOLD);
            viewHolder.tvTime.setTypeface(null, Typeface.BOLD);
        }else if (list.get(position).isRead()){
            viewHolder.ivType1.setImageResource(R.mipmap.file_read);
            viewHolder.tvName.setTypeface(null, Typeface.NORMAL);
            viewHolder.tvTime.setTypeface(null, Typeface.NORMAL);
        }
        return convertView;
    }


    /**
     * Child views of one row, cached in its tag; tvIsAuth is the lock badge.
     */
    final static class ViewHolder {
        TextView tvIsAuth;
        ImageView ivType1;
        ImageView ivIsSelect;
        TextView tvType1;
        TextView tvName;
        TextView tvTime;
        TextView tvSize;
    }
}
