/*
 * List adapter that shows templates from a fastjson array, one row per element, each with a
 * thumbnail image and a display name. Rows are recycled through a ViewHolder kept in the view tag,
 * and the array is held by reference, so changes to it show once the list is refreshed.
 */
package com.wk.mobilesign.adapter.File;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.wk.mobilesign.R;
import com.wk.mobilesign.http.MyUrl;

public class ChooseTemplateAdapter extends BaseAdapter {

    private Context context;
    /**
     * Source rows; getView reads the thumbnail and showName keys from each element as an object.
     */
    private JSONArray jsonArray;

    public ChooseTemplateAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_template, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.iv_item_choose_template);
            viewHolder.tvName = convertView.findViewById(R.id.tv_item_choose_template_name);
            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Thumbnail paths are relative to the server's upload folder: a thumbnail of "t/a.png"
        // becomes BaseIP + "upload/t/a.png", which Glide fetches and sets into the row image.
        String imgUrl = MyUrl.BaseIP + "upload/" + jsonArray.getJSONObject(position).getString("thumbnail");
        Glide.with(context).load(imgUrl).into(viewHolder.imageView);
        viewHolder.tvName.setText(jsonArray.getJSONObject(position).getString("showName"));
        return convertView;
    }


    final static class ViewHolder {
        ImageView imageView;
        TextView tvName;
    }
}
