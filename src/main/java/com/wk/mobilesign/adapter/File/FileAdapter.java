/*
 * List adapter that shows either files stored on the device or entries from the server's file
 * bank, in the same row layout. The choice comes from the fileType preference, "0" for device
 * files and any other value for the bank list, and getCount, getItem and getView each read it on
 * every call, so all three follow the same list while the preference stays unchanged. A long-click
 * flag set by the host switches rows into a selection look with a check icon and a shaded
 * background.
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
import com.wk.mobilesignaar.bean.LocalFileInfoBean;
import com.wk.mobilesignaar.utils.SPUtils;

import java.util.List;

public class FileAdapter extends BaseAdapter {

    private Context context;
    private List<LocalFileInfoBean> list;
    /**
     * Bank entries, used whenever fileType is not "0"; both lists are held by reference, so the
     * caller edits them and then refreshes the list.
     */
    private List<FileBankListBean.DataBean> list2;
    /**
     * Selection-mode flag, false until setLongClick is called; it is read only while rows are
     * bound, so a change shows on the next refresh.
     */
    private boolean isLongClick;

    public FileAdapter(Context context, List<LocalFileInfoBean> list, List<FileBankListBean.DataBean> list2) {
        this.context = context;
        this.list = list;
        this.list2 = list2;
    }

    public void setLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;
    }

    @Override
    public int getCount() {
        // A missing preference counts as "0", so device files are shown by default.
        if (SPUtils.getString("fileType", "0").equals("0")) {
            return list.size();
        } else {
            return list2.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (SPUtils.getString("fileType", "0").equals("0")) {
            return list.get(position);
        } else {
            return list2.get(position);
        }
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

        if (SPUtils.getString("fileType", "0").equals("0")) {
            // Shows only the last path part: "/storage/docs/a.pdf" gives "a.pdf", and a path with
            // no slash gives lastIndexOf -1, so substring(0) keeps the whole path.
            viewHolder.tvName.setText(list.get(position).getFilePath().substring(list.get(position).getFilePath().lastIndexOf("/") + 1));
            viewHolder.tvTime.setText(WKUtils.isToday(list.get(position).getReceiveTime()));

            // The signed flag is a string compared with "true"; signed files get the signed icon
            // and hide the tvType1 label, while any other value shows the unsigned icon with the
            // label.
            if (list.get(position).getIsSign().equals("true")) {
                viewHolder.ivType1.setImageResource(R.mipmap.img_file_file_sign);
                viewHolder.tvType1.setVisibility(View.GONE);
            } else {
                viewHolder.ivType1.setImageResource(R.mipmap.img_file_file_unsign);
                viewHolder.tvType1.setVisibility(View.VISIBLE);
            }

            // Each path sets both the select icon and the background, because a recycled row may
            // still carry the look of the item bound to it before.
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
            viewHolder.tvSize.setText(list.get(position).getFileSize());
        } else {
            // Bank rows have no sign label or size, so both views are hidden in this branch.
            viewHolder.tvName.setText(list2.get(position).getFileShowName());
            viewHolder.tvTime.setText(WKUtils.isToday(list2.get(position).getCreateDate()));
            viewHolder.tvType1.setVisibility(View.GONE);
            viewHolder.tvSize.setVisibility(View.GONE);

            if (isLongClick) {
                viewHolder.ivIsSelect.setVisibility(View.VISIBLE);
                if (list2.get(position).isSelect()) {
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
        }

        return convertView;
    }


    /**
     * Child views of one row, looked up once when the row is inflated and reused on every later
     * bind.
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
