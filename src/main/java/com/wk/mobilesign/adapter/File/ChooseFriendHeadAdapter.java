package com.wk.mobilesign.adapter.File;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wk.mobilesign.utils.view.CircleImageView;

import java.util.List;

/**
 * The avatar grid of ChooseFriendHeadActivity: one round picture per drawable id.
 */
public class ChooseFriendHeadAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> list;

    public ChooseFriendHeadAdapter(Context context, List<Integer> list) {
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
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            int size = (int) (56 * context.getResources().getDisplayMetrics().density);
            imageView = new CircleImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageResource(list.get(position));
        return imageView;
    }
}
