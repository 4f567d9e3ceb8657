/*
 * Feeds a RecyclerView of seal thumbnails built from PicSealBean entries whose images arrive as
 * Base64 text. onBindViewHolder decodes each entry into a bitmap and sets the name and image on a
 * MyViewHolder. When a listener is registered, every bound row reports its position on click. The
 * isadd flag chooses whether the position just past the list is drawn as a new-seal button.
 */
package com.pelverix.pdf.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.beans.PicSealBean;

import java.util.List;

public class PicRecycleAdapter extends RecyclerView.Adapter<PicRecycleAdapter.MyViewHolder> {
    /**
     * Read at bind time, so set it before rows are bound for their clicks to be wired.
     */
    OnItemClickListener itemClickListener;
    private List<PicSealBean> mSealList;
    private Context mContext;
    private boolean isadd;//是否需要新增印章按钮

    public PicRecycleAdapter(Context context, List<PicSealBean> sealList, boolean isadd) {
        this.mSealList = sealList;
        this.mContext = context;
        this.isadd = isadd;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_cell_quick_option, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        if (mSealList != null) {
            if (position < mSealList.size()) {
                PicSealBean bean = mSealList.get(position);
                String name = bean.getSealName();

                // Base64.decode throws IllegalArgumentException on malformed input; BitmapFactory
                // returns null for bytes that are not an image, which clears the ImageView.
                byte[] b = Base64.decode(bean.getB64Image(), Base64.DEFAULT);

                holder.textView.setText(name);
                Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                holder.imageView.setImageBitmap(bitmap);
            }
            // Applies to the row whose index equals the list size, one past the last seal.
            if (isadd) {
                if (position == mSealList.size()) {
                    holder.imageView.setImageResource(R.drawable.btn_quickoption_pressed);
                    holder.textView.setText("新办印章");
                }
            }
            if (itemClickListener != null) {

                // The final position is captured, so the callback reports the index the row had
                // when it was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(position);
                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        return mSealList.size();
    }


    /**
     * Caches the three child views of a list_cell_quick_option cell so that binding avoids
     * repeated lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        View layout;
        ImageView imageView;
        TextView textView;

        public MyViewHolder(View holder) {
            super(holder);
            textView = holder.findViewById(R.id.tv_quick_option_text);
            layout = holder.findViewById(R.id.ly_quick_option_text);
            imageView = holder.findViewById(R.id.iv_quick_option_image);
        }
    }

    /**
     * Receives the adapter position of a tapped row; if isadd is set and the button row is bound,
     * that position equals the list size.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);
    }

}
