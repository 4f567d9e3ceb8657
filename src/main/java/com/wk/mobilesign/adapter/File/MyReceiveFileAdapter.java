/*
 * Binds received-file entries to list rows, inflating item_my_file for each new row and reusing it
 * afterwards through a ViewHolder kept in the view's tag. getView reads the entry at the requested
 * position on every bind. It resets each view it touches in both branches, so a recycled row never
 * keeps another entry's state. setLongClick only stores the flag, so the plain or selection look
 * appears on rows the next time they are bound.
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
import com.wk.mobilesign.bean.FileListBean;
import com.wk.mobilesign.utils.WKUtils;

import java.util.List;

public class MyReceiveFileAdapter extends BaseAdapter {
    private Context context;
    private List<FileListBean.DataBean.ContentBean> list;
    /**
     * Applies to every row at once: when true, getView shows the check icon and shades the row
     * from the entry's own select flag.
     */
    private boolean isLongClick;

    public MyReceiveFileAdapter(Context context, List<FileListBean.DataBean.ContentBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setLongClick(boolean isLongClick){
        this.isLongClick=isLongClick;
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
        // The id is the position itself, so an entry's id shifts when entries before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a brand-new row inflates the layout and looks up its child views; a recycled row
        // gets the holder that was stored in its tag here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_file, null);
            holder = new ViewHolder();
            holder.ivType1 = convertView.findViewById(R.id.iv_item_file_type1);
            holder.ivIsSelect=convertView.findViewById(R.id.iv_item_file_is_select);
            holder.tvType1 = convertView.findViewById(R.id.tv_item_file_type1);
            holder.tvName = convertView.findViewById(R.id.tv_item_file_name);
            holder.tvTime = convertView.findViewById(R.id.tv_item_file_time);
            holder.tvSize = convertView.findViewById(R.id.tv_item_file_size);
            holder.tvIsAuth=convertView.findViewById(R.id.tv_is_auth);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The shown name is the display name with ".pdf" appended, for example "contract" becomes
        // "contract.pdf".
        holder.tvName.setText(list.get(position).getFileShowName()+".pdf");

        holder.tvTime.setText(WKUtils.isToday(list.get(position).getCreateDate()));

        // The type label and size are hidden on every row of this list, whatever the entry holds.
        holder.tvType1.setVisibility(View.GONE);
        holder.tvSize.setVisibility(View.GONE);
        // Only an isLocked value of exactly 1 shows the auth tag. Any other value hides it, and
        // the hide branch is needed because a recycled row may still show it.
        if (list.get(position).getIsLocked()==1){
            holder.tvIsAuth.setVisibility(View.VISIBLE);
        }else {
            holder.tvIsAuth.setVisibility(View.GONE);
        }
        // In selection mode a selected entry gets the filled icon and the grey background, and an
        // unselected one gets the empty icon and white. Outside selection mode the icon is removed
        // and the background is reset to white.
        if (isLongClick){
            holder.ivIsSelect.setVisibility(View.VISIBLE);
            if (list.get(position).isSelect()){
                holder.ivIsSelect.setImageResource(R.mipmap.img_item_file_list_select);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.color_EBEBEB));
            }else {
                holder.ivIsSelect.setImageResource(R.mipmap.img_item_file_list_unselect);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }else {
            holder.ivIsSelect.setVisibility(View.GONE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }


    final static class ViewHolder {
        ImageView ivType1;
        ImageView ivIsSelect;
        TextView tvType1;
        TextView tvName;
        TextView tvTime;
        TextView tvSize;
        TextView tvIsAuth;
    }
}
