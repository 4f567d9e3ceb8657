/*
 * Renders a list of fastjson JSONObjects, one per signature, as cards built from the
 * item_seal_manage_card layout. Each card decodes the sealImage bytes into a reduced bitmap, shows
 * sealName, the createTime date and a state badge from isInvalid. Taps on its delete icon go to an
 * onDeleteSealListener given by the owner. The adapter holds the caller's list, so changes the
 * caller makes to it show after notifyDataSetChanged.
 */
package com.wk.mobilesignaar.adapter.SignatureManage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.BitmapManager;
import com.wk.mobilesignaar.utils.WKUtils;

import java.util.List;

/**
 * My personal signatures as cards (the seal management card without the use count and the link
 * to the uses): picture, name, creation date, state, and delete.
 */
public class Signature2Adapter extends BaseAdapter {
    private Context context;
    private List<JSONObject> jsonObjectList;

    public Signature2Adapter(Context context, List<JSONObject> jsonObjectList) {
        this.context = context;
        this.jsonObjectList = jsonObjectList;
    }

    @Override
    public int getCount() {
        return jsonObjectList.size();
    }

    @Override
    public Object getItem(int position) {
        return jsonObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; no stable ids come from the data.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_seal_manage_card, null);
            holder = new ViewHolder();
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_item_seal_manage_delete);
            holder.ivSeal = (ImageView) convertView.findViewById(R.id.iv_item_seal_manage_img);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_item_seal_manage_state);
            holder.tvSealName = (TextView) convertView.findViewById(R.id.tv_item_seal_manage_seal_name);
            holder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_item_seal_manage_start_time);
            // The file-count text and the link row are hidden once, when a card is inflated;
            // recycled cards keep that state since every card here is built the same way.
            convertView.findViewById(R.id.tv_item_seal_manage_file_number).setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_item_seal_manage_next).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject item = jsonObjectList.get(position);

        byte[] bytes = item.getBytes("sealImage");
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass with inJustDecodeBounds only fills in the image's width and height in
        // opts, without allocating a bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        // BitmapManager.computeSampleSize gets those bounds with -1 and 128 * 128 = 16384, and its
        // result becomes inSampleSize; a value of 4 would decode at a quarter of the width and
        // height.
        opts.inSampleSize = BitmapManager.computeSampleSize(opts, -1, 128 * 128);
        opts.inJustDecodeBounds = false;
        holder.ivSeal.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts));

        holder.tvSealName.setText(item.getString("sealName"));
        holder.tvStartTime.setText("创建时间 " + WKUtils.GetTimeYMD(item.getLongValue("createTime")));
        // Only isInvalid == 0 counts as active, with a green badge; any other value shows the
        // expired text on the black badge.
        if (item.getIntValue("isInvalid") == 0) {
            holder.tvState.setText("生效中");
            holder.tvState.setBackgroundResource(R.mipmap.img_bg_green);
        } else {
            holder.tvState.setText("已失效");
            holder.tvState.setBackgroundResource(R.mipmap.img_bg_black);
        }

        // When the enableManageSeal setting is "0" the delete icon is made invisible, keeping its
        // space in the layout.
        if (Setting.getSetting(context, "enableManageSeal").equals("0")) {
            holder.ivDelete.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on every bind so it captures this card's current position rather
        // than the one a recycled view had.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps, and taps before any listener is set, are ignored.
                if (WKUtils.isFastClick() || onDeleteSealListener == null) {
                    return;
                }
                onDeleteSealListener.onDeleteSealClick(position);
            }
        });
        return convertView;
    }

    static final class ViewHolder {
        ImageView ivDelete;
        ImageView ivSeal;
        TextView tvState;
        TextView tvSealName;
        TextView tvStartTime;
    }

    /**
     * Set by the owner through setOnDeleteSealClickListener and may stay null.
     */
    private onDeleteSealListener onDeleteSealListener;

    public void setOnDeleteSealClickListener(onDeleteSealListener onDeleteSealListener) {
        this.onDeleteSealListener = onDeleteSealListener;
    }

    public interface onDeleteSealListener {
        void onDeleteSealClick(int position);
    }
}
