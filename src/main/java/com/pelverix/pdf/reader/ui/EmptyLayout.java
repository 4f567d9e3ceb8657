package com.pelverix.pdf.reader.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands over a list while it loads or when it has nothing to show: a spinner while loading,
 * a message for a network error, for other errors and for no data; hidden otherwise.
 */
public class EmptyLayout extends LinearLayout {
    public static final int ERROR = 0;
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final ProgressBar mProgress;
    private final TextView mText;
    private String mNoDataContent = "";
    private int mErrorType = HIDE_LAYOUT;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mText = new TextView(context);
        mText.setTextColor(Color.GRAY);
        mText.setGravity(Gravity.CENTER);
        addView(mProgress);
        addView(mText);
        setErrorType(HIDE_LAYOUT);
    }

    public void setErrorType(int type) {
        mErrorType = type;
        setVisibility(type == HIDE_LAYOUT ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(type == NETWORK_LOADING ? View.VISIBLE : View.GONE);
        switch (type) {
            case NETWORK_ERROR:
                mText.setText(mNoDataContent.isEmpty() ? "网络异常" : mNoDataContent);
                break;
            case NETWORK_LOADING:
                mText.setText("加载中...");
                break;
            case NODATA:
                mText.setText(mNoDataContent.isEmpty() ? "暂无数据" : mNoDataContent);
                break;
            case ERROR:
                mText.setText("加载失败");
                break;
            default:
                mText.setText("");
        }
    }

    public int getErrorType() {
        return mErrorType;
    }

    public void setNoDataContent(String content) {
        mNoDataContent = content == null ? "" : content;
    }
}
