/*
 * Lists only the names of friend groups, one row per object in the JSONArray, with a ViewHolder so
 * recycled rows skip the view lookup.
 */
package com.wk.mobilesign.adapter.Friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.wk.mobilesign.R;

/**
 * description:好友分组Adapter
 */
public class FriendGroupAdapter extends BaseAdapter {
    private JSONArray jsonArrayGroup;
    private Context context;

    public FriendGroupAdapter(Context context, JSONArray jsonArrayGroup) {
        this.context = context;
        this.jsonArrayGroup = jsonArrayGroup;
    }

    @Override
    public int getCount() {
        return jsonArrayGroup.size();
    }

    @Override
    public Object getItem(int i) {
        return jsonArrayGroup.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder mHolder;
        if (convertView == null) {
            // With no parent passed, the layout_ attributes on the root of the row layout are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_group, null);
            mHolder = new ViewHolder();
            mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_item_friend_group_name);
            // The holder is stored in the tag, so a reused row gets its TextView back without
            // calling findViewById.
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Each group object is expected to have a "name" entry.
        mHolder.tvName.setText(jsonArrayGroup.getJSONObject(i).getString("name"));
        return convertView;
    }

    static final class ViewHolder {
        TextView tvName;
    }
}
