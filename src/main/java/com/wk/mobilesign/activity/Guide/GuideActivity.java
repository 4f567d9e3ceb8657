package com.wk.mobilesign.activity.Guide;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wk.mobilesign.adapter.Guide.GuideAdapter;

/**
 * The first-start guide: the three pages of GuideAdapter in a ViewPager; the last page's button
 * closes it (result OK) and SplashActivity goes on.
 */
public class GuideActivity extends Activity {
    private ViewPager viewPager;
    private TextView tvEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        final GuideAdapter adapter = new GuideAdapter(this);
        viewPager.setAdapter(adapter);
        root.addView(viewPager, new FrameLayout.LayoutParams(-1, -1));
        float dp = getResources().getDisplayMetrics().density;
        tvEnter = new TextView(this);
        tvEnter.setText("立即体验");
        tvEnter.setTextSize(16);
        tvEnter.setTextColor(Color.WHITE);
        tvEnter.setBackgroundColor(Color.parseColor("#F5A623"));
        tvEnter.setPadding((int) (24 * dp), (int) (10 * dp), (int) (24 * dp), (int) (10 * dp));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (48 * dp);
        root.addView(tvEnter, lp);
        tvEnter.setVisibility(adapter.getCount() == 1 ? View.VISIBLE : View.GONE);
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvEnter.setVisibility(position == adapter.getCount() - 1 ? View.VISIBLE : View.GONE);
            }
        });
        setContentView(root);
    }
}
