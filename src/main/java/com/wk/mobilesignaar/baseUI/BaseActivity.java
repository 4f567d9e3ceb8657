/*
 * Gives each screen a fixed start-up order: it registers with MSActivityUtils, sets the layout
 * from intiLayout(), then calls initView() and initData(), so initData can use views found in
 * initView. It owns one progress dialog that subclasses create, show and hide. On destroy it
 * dismisses that dialog and unregisters the screen.
 */
package com.wk.mobilesignaar.baseUI;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.wk.mobilesignaar.utils.MSActivityUtils;

/**
 * Base of the module's screens: sets the layout from intiLayout(), then runs initView() and
 * initData(); keeps one progress dialog and registers the screen with MSActivityUtils so that a
 * logout can close them all.
 */
public abstract class BaseActivity extends FragmentActivity {
    private ProgressDialog pDialog;
    public boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSActivityUtils.getInstance().addActivity(this);
        setContentView(intiLayout());
        initView();
        initData();
    }

    public abstract int intiLayout();

    public abstract void initView();

    public abstract void initData();

    public void createMyDialog(String text) {
        // Reuses an existing dialog, so a second call only changes its message; back and outside
        // taps cannot cancel it, so only hideMyDialog removes it.
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
        }
        pDialog.setMessage(text);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void showMyDialog() {
        try {
            // The check skips a finishing screen or a dialog never created, and the catch absorbs
            // BadTokenException, raised when the window is no longer valid.
            if (!isFinishing() && pDialog != null) {
                pDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void hideMyDialog() {
        if (pDialog != null) {
            pDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
        }
        MSActivityUtils.getInstance().removeActivity(this);
    }
}
