package com.pelverix.pdf.reader;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.pdf.reader.base.BaseActivity;
import com.pelverix.pdf.reader.base.BaseFragment;
import com.pelverix.pdf.reader.fragment.FileListHistoryFragment;
import com.pelverix.pdf.reader.fragment.FileListOpenFragment;
import com.pelverix.pdf.reader.fragment.SettingFragment;
import com.pelverix.pdf.reader.interf.OnTabReselectListener;
import com.quasadex.pdf.seal.PDFApplication;

/**
 * The reader's home: three tabs at the bottom (file browser, history, settings). Tapping the
 * shown tab again tells its page (OnTabReselectListener); Back goes to the page first. Settings
 * start it again after a change of the screen orientation, which it applies.
 */
public class MainActivity extends BaseActivity {
    private static final String[] TAB_NAMES = {"文件", "历史", "设置"};
    private final BaseFragment[] mPages = new BaseFragment[3];
    private final TextView[] mTabs = new TextView[3];
    private int mCurrent = -1;
    private int mContainerId;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onBeforeSetContentLayout() {
        applyScreenOrientation(this);
    }

    @Override
    public void initView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        mContainerId = R.id.fl_fragments;
        container.setId(mContainerId);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(0xFFF5F5F5);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(TAB_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            mTabs[i] = tab;
            bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(bar);
        setContentView(root);
    }

    @Override
    public void initData() {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        selectTab(0);
    }

    public void selectTab(int index) {
        if (index == mCurrent) {
            if (mPages[index] instanceof OnTabReselectListener) {
                ((OnTabReselectListener) mPages[index]).onTabReselect();
            }
            return;
        }
        if (mPages[index] == null) {
            mPages[index] = index == 0 ? new FileListOpenFragment()
                    : index == 1 ? new FileListHistoryFragment() : new SettingFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(mContainerId, mPages[index]).commitNow();
        mCurrent = index;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(i == index ? Color.rgb(0x4E, 0xBB, 0x7F) : Color.DKGRAY);
        }
    }

    public Fragment getCurrentPage() {
        return mCurrent < 0 ? null : mPages[mCurrent];
    }

    @Override
    public void onBackPressed() {
        if (mCurrent >= 0 && mPages[mCurrent].onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The orientation of the config: "0" portrait, "1" landscape, "2" as the device turns.
     */
    public static void applyScreenOrientation(Activity activity) {
        String value;
        try {
            value = PDFApplication.getConfig().getScreenOrientation();
        } catch (Exception e) {
            return;
        }
        if ("0".equals(value)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("1".equals(value)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("2".equals(value)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
