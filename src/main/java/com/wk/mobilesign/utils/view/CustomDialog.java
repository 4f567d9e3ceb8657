/*
 * Builds a two-button question dialog in code, with no layout file. The setters store the title,
 * message and button texts, and onCreate builds the views from those stored values. The title and
 * message setters also update the live views once they exist. The button setters only change the
 * fields, so they take effect only if called before the dialog is first created. A tap on either
 * button dismisses the dialog first, then calls that button's listener if one was set.
 */
package com.wk.mobilesign.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's question dialog: a title, a message and two buttons. Either button closes the dialog,
 * then calls its listener.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle, tvMessage, tvCancel, tvConfirm;
    /**
     * The button labels have defaults. Title and message start null, so their text views stay
     * empty unless a setter is called.
     */
    private String title, message, cancel = "取消", confirm = "确定";
    private IOnCancelListener cancelListener;
    private IOnConfirmListener confirmListener;

    public interface IOnCancelListener {
        void onCancel(CustomDialog dialog);
    }

    public interface IOnConfirmListener {
        void onConfirm(CustomDialog dialog);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        this.title = title;
        // Before onCreate the view is null, so only the field is kept, and onCreate applies it
        // later.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (tvMessage != null) {
            tvMessage.setText(message);
        }
    }

    public void setCancel(String cancel, IOnCancelListener listener) {
        this.cancel = cancel;
        this.cancelListener = listener;
    }

    public void setConfirm(String confirm, IOnConfirmListener listener) {
        this.confirm = confirm;
        this.confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getContext();
        // Sizes below are in dp, multiplied by the screen density. At density 3 the 16 dp padding
        // becomes 48 px, the corner radius 24 px and the dialog width 840 px.
        float dp = c.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);
        int pad = (int) (16 * dp);
        tvTitle = text(c, title, 17, Color.BLACK, pad);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvMessage = text(c, message, 15, Color.DKGRAY, pad);
        LinearLayout buttons = new LinearLayout(c);
        tvCancel = text(c, cancel, 16, Color.GRAY, pad);
        tvConfirm = text(c, confirm, 16, Color.parseColor("#F5A623"), pad);
        // Width 0 with weight 1 gives each button half the row. The -2 is WRAP_CONTENT height.
        buttons.addView(tvCancel, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(tvConfirm, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(tvTitle);
        root.addView(tvMessage);
        root.addView(buttons);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        setContentView(root, new LinearLayout.LayoutParams((int) (280 * dp), -2));
    }

    private static TextView text(Context c, String s, int sp, int color, int pad) {
        TextView tv = new TextView(c);
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        // Vertical padding is half the horizontal: with pad 48 px each side gets 48 px and the top
        // and bottom 24 px.
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        return tv;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on either tap, even when no listener is set for that button.
        dismiss();
        if (v == tvCancel && cancelListener != null) {
            cancelListener.onCancel(this);
        } else if (v == tvConfirm && confirmListener != null) {
            confirmListener.onConfirm(this);
        }
    }
}
