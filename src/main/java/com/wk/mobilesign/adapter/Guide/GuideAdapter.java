/*
 * A three-page ViewPager adapter whose pages are plain ImageViews. instantiateItem builds each
 * page, picks its picture from the stored "loginType" setting and the app's package name, and
 * attaches it to the container. destroyItem detaches it again. Because the page key returned is
 * the view itself, isViewFromObject can match pages by identity.
 */
package com.wk.mobilesign.adapter.Guide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wk.mobilesign.R;
import com.wk.mobilesignaar.session.Setting;

public class GuideAdapter extends PagerAdapter {
    private Context context;

    public GuideAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        //居中显示，不缩放
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // Login type "1" and every package other than com.pelverix.mingzheng get the same three
        // images; only that package gets its own set. A missing "loginType" setting makes equals()
        // throw if getSetting returns null.
        if (Setting.getSetting(context, "loginType").equals("1")) {
            // getCount returns 3, so the pager only asks for positions 0 to 2. A position outside
            // that range would leave the ImageView with no image set.
            if (position == 0) {
                imageView.setImageResource(R.mipmap.guide1);
            } else if (position == 1) {
                imageView.setImageResource(R.mipmap.guide2);
            } else if (position == 2) {
                imageView.setImageResource(R.mipmap.guide3);
            }
        } else {
            if (context.getPackageName().equals("com.pelverix.mingzheng")) {
                if (position == 0) {
                    imageView.setImageResource(R.mipmap.img_guide1_mingzheng);
                } else if (position == 1) {
                    imageView.setImageResource(R.mipmap.img_guide2_mingzheng);
                } else if (position == 2) {
                    imageView.setImageResource(R.mipmap.img_guide3_mingzheng);
                }
            } else {
                if (position == 0) {
                    imageView.setImageResource(R.mipmap.guide1);
                } else if (position == 1) {
                    imageView.setImageResource(R.mipmap.guide2);
                } else if (position == 2) {
                    imageView.setImageResource(R.mipmap.guide3);
                }
            }
        }
        // The view has to be attached here because the pager does not add it itself. destroyItem
        // later removes this same object, so the two methods must stay paired.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The three image branches in instantiateItem each cover positions 0 to 2. Raising this
        // count means adding a branch to every set, or the extra pages come up blank.
        return 3;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This identity check works only because instantiateItem returns the ImageView itself as
        // the key object.
        return view == object;
    }
}
