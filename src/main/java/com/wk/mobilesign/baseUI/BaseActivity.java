package com.wk.mobilesign.baseUI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: onCreate sets the status bar, the layout of intiLayout(), then calls
 * initView() and initData(). Keeps one "please wait" dialog (createMyDialog, showMyDialog,
 * hideMyDialog; the last two may be called from any thread and before a dialog exists) and the
 * fingerprint dialog's hooks.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Context mContext;
    private ProgressDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setStatusBar();
        setContentView(intiLayout());
        initView();
        initData();
    }

    public abstract int intiLayout();

    public abstract void initView();

    /** Loads the screen's data; screens that load nothing leave it. */
    public void initData() {
    }

    /** Screens colour the status bar here. */
    public void setStatusBar() {
    }

    public void createMyDialog(String msg) {
        myDialog = new ProgressDialog(this);
        myDialog.setMessage(msg);
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
    }

    public void showMyDialog() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (myDialog != null && !isFinishing() && !myDialog.isShowing()) {
                    myDialog.show();
                }
            }
        });
    }

    public void hideMyDialog() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });
    }

    /** False once the screen is finishing: background work then drops its result. */
    public boolean isViewActive() {
        return !isFinishing();
    }

    /** The fingerprint dialog recognised a finger. */
    public void onAuthenticated() {
    }

    /** The fingerprint dialog was cancelled. */
    public void onAuthCancel() {
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            runOnUiThread(r);
        }
    }

    @Override
    protected void onDestroy() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        super.onDestroy();
    }
}
