/*
 * Feeds a ListView of seals held in SignatureBean items, with an optional trailing "添加章" (add
 * seal) row. getCount adds that row only when the "enableManageSeal" setting is "1", and getView
 * uses position < list.size() to tell seal rows from it. Seal rows are highlighted by their
 * checked flag and show a bitmap decoded from the seal parser's picture bytes, plus the seal's
 * name. Row views are recycled through a ViewHolder stored in each view's tag.
 */
package com.wk.mobilesignaar.adapter;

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

import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.bean.SignatureBean;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.BitmapManager;

import java.util.List;

public class SealLeftAdapter extends BaseAdapter {

    private Context context;
    private List<SignatureBean> list;
    private String userType;

    public SealLeftAdapter(Context context, List<SignatureBean> list, String userType) {
        this.context = context;
        this.list = list;
        this.userType = userType;
    }

    @Override
    public int getCount() {
        // 当企业未开启印章管理时，不开启加号按钮
        int num = 0;
        // The setting is read on every call, so a change shows on the next layout pass; for
        // example, 3 seals give 4 rows when the setting is "1" and 3 rows otherwise.
        if (Setting.getSetting(context, "enableManageSeal").equals("1")){
            num = 1;
        }
        return list.size() + num;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the seal list directly, so it serves only positions below list.size(); the add
        // row has no item behind it.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Children are inflated and looked up only for a fresh view; a recycled view brings its
        // holder back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_seal_left, null);
            holder = new ViewHolder();
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_seal_left);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_seal_left);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_item_seal_left);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 印章之后的最后一项显示"添加章"按钮
        if (position < list.size()){

            // Both branches set a color because a recycled row would otherwise keep the previous
            // item's highlight.
            if (list.get(position).isChecked()) {
                holder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.yellow_main));
            } else {
                holder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.background_main));
            }
            //印章图片显示
            Bitmap bitmap;
            byte[] bytes = list.get(position).getiSealParser().getSealPic();
            // Below Lollipop (API 21) the picture is decoded in two passes to limit memory; newer
            // versions decode it at full size.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // 缩放图片大小
                BitmapFactory.Options opts = new BitmapFactory.Options();
                //这个isjustdecodebounds很重要
                opts.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this pass returns no bitmap and only fills the
                // image's width and height into opts.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                // computeSampleSize gets those bounds and a cap of 128 * 128 = 16384 pixels, and
                // its result becomes inSampleSize, by which the second decode shrinks each side.
                opts.inSampleSize = BitmapManager.computeSampleSize(opts, -1, 128 * 128);
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            holder.imageView.setImageBitmap(bitmap);
            holder.textView.setText(list.get(position).getiSealParser().getSealName());

        } else {
            // Reached only for position == list.size(), which exists when the manage-seal setting
            // added the extra row.
            holder.imageView.setImageResource(R.mipmap.img_add);
            holder.textView.setText("添加章");
            if (userType.equals("1")){
                holder.textView.setText("添加章");
            }
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        ImageView imageView;
        TextView textView;
    }

}
