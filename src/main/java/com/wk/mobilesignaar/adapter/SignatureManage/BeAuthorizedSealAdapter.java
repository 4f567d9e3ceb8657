/*
 * Shows seals that others have authorized for the user, one card per PDFSealModel. Each card
 * decodes the seal picture and compares the authorization end time with the current clock. The
 * result labels it "生效中" (in effect, green) or "已失效" (invalid, black). The card also shows the
 * company name followed by "用章" and the end date. Cards are recycled through a ViewHolder in each
 * view's tag.
 */
package com.wk.mobilesignaar.adapter.SignatureManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.utils.BitmapManager;
import com.wk.mobilesignaar.utils.WKUtils;
import com.wk.mobilesignaar.utils.check.model.PDFSealModel;

import java.util.Date;
import java.util.List;

public class BeAuthorizedSealAdapter extends BaseAdapter {
    private Context context;
    private List<PDFSealModel> list;

    public BeAuthorizedSealAdapter(Context context, List<PDFSealModel> list) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_be_authorized_seal_card, null);
            holder = new ViewHolder();
            holder.ivSeal = (ImageView) convertView.findViewById(R.id.iv_item_be_authorized_seal_img);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_item_be_authorized_seal_state);
            holder.tvSealName = (TextView) convertView.findViewById(R.id.tv_item_be_authorized_seal_name);
            holder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_item_be_authorized_seal_end_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bitmap bitmap;
        byte[] bytes = list.get(position).getIpdfSeal().getPictureData();
        // Before Lollipop the image is sampled down in two passes to save memory; from API 21 it
        // is decoded at full size.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only pass: no bitmap is returned, and only the dimensions are filled into
            // opts for computeSampleSize.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            // The sample size is chosen from those bounds with a cap of 128 * 128 = 16384 pixels.
            opts.inSampleSize = BitmapManager.computeSampleSize(opts, -1, 128 * 128); //获取缩放比例
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts); //根据缩放比例获取bitmap
        } else {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        holder.ivSeal.setImageBitmap(bitmap);

        try{
            // Despite its name, the variable holds the authorization end, parsed from the authEnd
            // string by WKUtils.GetDateString.
            Date currentTime = WKUtils.GetDateString(list.get(position).getAuthEnd());
            // An end time equal to the current moment still counts as in effect.
            if (currentTime.getTime() >= System.currentTimeMillis()) {
                holder.tvState.setText("生效中");
                holder.tvState.setBackgroundResource(R.mipmap.img_bg_green);
            } else {
                holder.tvState.setText("已失效");
                holder.tvState.setBackgroundResource(R.mipmap.img_bg_black);
            }
        }catch (Exception e){
            Log.e("wkException", e.toString());
        }

        holder.tvSealName.setText(list.get(position).getCompanyName() + "用章");
        // substring(0, 10) keeps the first ten characters of authEnd and throws
        // StringIndexOutOfBoundsException if the string is shorter; this line sits outside the try
        // block.
        holder.tvEndTime.setText("有效期至 " + list.get(position).getAuthEnd().substring(0, 10));

        return convertView;
    }

    static final class ViewHolder {
        ImageView ivSeal;
        TextView tvState;
        TextView tvSealName;
        TextView tvEndTime;
    }
}
