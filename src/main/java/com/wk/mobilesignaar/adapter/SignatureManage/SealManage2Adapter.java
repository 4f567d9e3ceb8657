/*
 * Shows the user's seals as cards built from fastjson JSONObject records. Each card has the
 * decoded seal image, the name, the creation time, an in-effect or invalid label and a file count.
 * The count comes from the record's "sealCount" key or, failing that, from the parallel count
 * array at the same position. Delete and next taps are passed by position to listeners the caller
 * sets through setOnDeleteSealClickListener and setOnNextListener. These listeners must be set
 * before any tap. Rows are recycled through a ViewHolder in each view's tag.
 */
package com.wk.mobilesignaar.adapter.SignatureManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.BitmapManager;
import com.wk.mobilesignaar.utils.WKUtils;

import java.util.List;

public class SealManage2Adapter extends BaseAdapter {
    private Context context;
    private List<JSONObject> jsonObjectList;
    /**
     * Parallel to jsonObjectList by position; used only for records without a "sealCount" key.
     */
    private String[] count;

    public SealManage2Adapter(Context context, List<JSONObject> jsonObjectList, String[] count) {
        this.context = context;
        this.jsonObjectList = jsonObjectList;
        this.count = count;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Children are looked up once per inflated view and then reached through the holder stored
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_seal_manage_card, null);
            holder = new ViewHolder();
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_item_seal_manage_delete);
            holder.ivSeal = (ImageView) convertView.findViewById(R.id.iv_item_seal_manage_img);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_item_seal_manage_state);
            holder.tvSealName = (TextView) convertView.findViewById(R.id.tv_item_seal_manage_seal_name);
            holder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_item_seal_manage_start_time);
            holder.tvFileNumber = (TextView) convertView.findViewById(R.id.tv_item_seal_manage_file_number);
            holder.llNext = (LinearLayout) convertView.findViewById(R.id.ll_item_seal_manage_next);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bitmap bitmap;
        // The image is read from the "sealImage" key as a byte array. Below Lollipop it is decoded
        // in two passes with a 128 * 128 pixel cap, and otherwise at full size.
        byte[] bytes = jsonObjectList.get(position).getBytes("sealImage");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            opts.inSampleSize = BitmapManager.computeSampleSize(opts, -1, 128 * 128); //获取缩放比例
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts); //根据缩放比例获取bitmap
        } else {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        holder.ivSeal.setImageBitmap(bitmap);

        holder.tvSealName.setText(jsonObjectList.get(position).getString("sealName"));

        // Every record must carry "createTime", because the boxed Long is unboxed here before
        // WKUtils.GetTimeYMD formats it as year-month-day.
        long createTime = jsonObjectList.get(position).getLong("createTime");
        holder.tvStartTime.setText("创建时间 " + WKUtils.GetTimeYMD(createTime));

        // An isInvalid value of 0 means in effect, and any other value, such as 1, shows "已失效";
        // the key must be present because the Integer is unboxed for the comparison.
        if (jsonObjectList.get(position).getInteger("isInvalid") == 0) {
            holder.tvState.setText("生效中");
            holder.tvState.setBackgroundResource(R.mipmap.img_bg_green);
        } else {
            holder.tvState.setText("已失效");
            holder.tvState.setBackgroundResource(R.mipmap.img_bg_black);
        }

        // 当数据中含有sealCount时直接显示，没有时从count数组获取
        if (jsonObjectList.get(position).containsKey("sealCount")){
            // getString returns the value as text, so a numeric sealCount displays without
            // conversion.
            holder.tvFileNumber.setText(jsonObjectList.get(position).getString("sealCount"));
        }else{
            // Any exception falls back to "0", for example position 3 with a count array of length
            // 2, or a null array.
            try {
                holder.tvFileNumber.setText(count[position]);
            } catch (Exception e) {
                holder.tvFileNumber.setText("0");
            }
        }

        // 当不开启印章管理时，隐藏删除按钮
        if (Setting.getSetting(context, "enableManageSeal").equals("0")){
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            holder.ivDelete.setVisibility(View.INVISIBLE);
        }

        //删除印章
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When WKUtils.isFastClick returns true, the tap is dropped before the listener is
                // called.
                if (WKUtils.isFastClick()){
                    return;
                }
                // The position captured at bind time is passed on; the listener is called without
                // a null check, so it must be registered first.
                onDeleteSealListener.onDeleteSealClick(position);
            }
        });

        // 下一页
        holder.llNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WKUtils.isFastClick()){
                    return;
                }
                // Same guard and bind-time position as the delete button, and the same need for a
                // registered listener.
                onNextListener.onNextClick(position);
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
        TextView tvFileNumber;
        LinearLayout llNext;
    }

    /**
     * Set through setOnDeleteSealClickListener; the field shares its lowercase name with the
     * interface type.
     */
    private onDeleteSealListener onDeleteSealListener;
    public void setOnDeleteSealClickListener(onDeleteSealListener onDeleteSealListener){
        this.onDeleteSealListener = onDeleteSealListener;
    }
    public interface onDeleteSealListener{
        void onDeleteSealClick(int position);
    }

    /**
     * Holds the caller's handler for taps on the llNext area.
     */
    private onNextListener onNextListener;
    public void setOnNextListener(onNextListener onNextListener){
        this.onNextListener = onNextListener;
    }
    public interface onNextListener{
        void onNextClick(int position);
    }
}
