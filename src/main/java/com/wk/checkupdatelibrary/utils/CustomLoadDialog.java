package com.wk.checkupdatelibrary.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while the update data is fetched.
 */
public class CustomLoadDialog extends Dialog {
    public CustomLoadDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
