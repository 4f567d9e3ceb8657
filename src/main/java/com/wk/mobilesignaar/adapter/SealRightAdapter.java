/*
 * Binds PDFSealModel items to seal rows in a ListView, one row per item with no extra rows. Each
 * row shows the item's seal picture bytes decoded into a bitmap, the seal's name, and a yellow
 * background when the item is checked. Views are reused through a ViewHolder kept in each row's
 * tag.
 */
package com.wk.mobilesignaar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.bean.PDFSealModel;

import java.util.List;

public class SealRightAdapter extends BaseAdapter{

    private Context context;
    private List<PDFSealModel> list;

    public SealRightAdapter(Context context, List<PDFSealModel> list) {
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

        ViewHolder holder;
        // Only a fresh view is inflated and searched for its children; a recycled view returns its
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_seal_right, null);
            holder = new ViewHolder();

            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_seal_right);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_seal_right);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_item_seal_right);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        byte[] bytes = list.get(position).getIpdfSeal().getPictureData();
        // The picture is decoded at full size on every bind, with no sampling and no cache, so
        // scrolling a row back into view decodes its bytes again.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        holder.imageView.setImageBitmap(bitmap);
        holder.textView.setText(list.get(position).getIpdfSeal().getName());

        // Both colors are set explicitly because a recycled row still carries the previous item's
        // background.
        if (list.get(position).isChecked()) {
            holder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.yellow_main));
        }else {
            holder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.background_main));
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        ImageView imageView;
        TextView textView;
    }
}
