/*
 * Drives a resend-style TextView: while the timer runs, the view is unclickable and shows the
 * remaining whole seconds in red, and on finish it shows the retry text and becomes clickable
 * again.
 */
package com.wk.mobilesign.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class CountDownTimerUtils extends CountDownTimer {
    /**
     * 验证按钮
     */
    private TextView mTextView;

    /**
     * 参数 millisInFuture 倒计时总时间（如60S，120s等） countDownInterval 渐变时间（每次倒计1s）
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);//设置不可点击
        // Integer division truncates, e.g. 59999 ms gives "59s".
        mTextView.setText(millisUntilFinished / 1000 + "s");//设置倒计时时间
        //倒计时数字显示为红色
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // The span covers the first two characters, both digits from 10 s up; at "9s" the 's'
        // turns red too.
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取");
        mTextView.setClickable(true);//重新获得点击
    }
}
