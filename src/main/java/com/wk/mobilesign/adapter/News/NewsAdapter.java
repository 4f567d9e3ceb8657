/*
 * A ListView adapter for log entries. Each row shows a received or sent icon and label, the
 * entry's description and its formatted date. Rows use the view-holder pattern: on first inflate
 * the child views are looked up once and cached in the row's tag, and recycled rows reuse them.
 * The list is kept by reference, and getCount reads its size on every call.
 */
package com.wk.mobilesign.adapter.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.bean.NewsBean;
import com.wk.mobilesign.utils.WKUtils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is not copied. Changes the caller makes to it appear after the adapter is notified.
     */
    private List<NewsBean.DataBean.LogsBean> list;

    public NewsAdapter(Context context, List<NewsBean.DataBean.LogsBean> list) {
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
        ViewHolder holder = null;

        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.item_news, null);
            holder = new ViewHolder();

            holder.ivType = convertView.findViewById(R.id.iv_item_news_file_type);
            holder.tvType = convertView.findViewById(R.id.tv_item_news_file_type);
            holder.tvType = convertView.findViewById(R.id.tv_item_news_file_type);
            holder.tvName = convertView.findViewById(R.id.tv_item_news_file_name);
            holder.tvTime = convertView.findViewById(R.id.tv_item_news_time);

            // Storing the holder in the tag lets recycled rows skip findViewById on later calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only typeflag "1" counts as received. Every other value shows as sent, and a null
        // typeflag throws a NullPointerException.
        if (list.get(position).getTypeflag().equals("1")) {
            holder.ivType.setImageResource(R.mipmap.img_news_receive);
            holder.tvType.setText("收到的消息");
        } else {
            holder.ivType.setImageResource(R.mipmap.img_news_share);
            holder.tvType.setText("发出的消息");
        }
        
        holder.tvName.setText(list.get(position).getDescript());
        // The raw log date goes through WKUtils.GetStringDate before display, so the cell shows
        // that helper's output rather than the stored value.
        String date = WKUtils.GetStringDate(list.get(position).getLogdate());
        holder.tvTime.setText(date);

        return convertView;
    }

    /**
     * Being static, the holder keeps no reference to the adapter.
     */
    final static class ViewHolder {
        ImageView ivType;
        TextView tvType;
        TextView tvName;
        TextView tvTime;
    }
}
