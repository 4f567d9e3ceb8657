package com.wk.mobilesign.baseUI;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's tabs: inflates createViewLayoutId(), then initView(view, state) and initData().
 * Keeps one "please wait" dialog like BaseActivity (showMyDialog makes it when none was created).
 */
public abstract class BaseFragment extends Fragment {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private ProgressDialog myDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(createViewLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        initData();
    }

    protected abstract int createViewLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    public void createMyDialog(String msg) {
        if (getActivity() == null) {
            return;
        }
        myDialog = new ProgressDialog(getActivity());
        myDialog.setMessage(msg);
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
    }

    public void showMyDialog() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (myDialog == null) {
                    createMyDialog("请稍候···");
                }
                if (myDialog != null && isAdded() && !myDialog.isShowing()) {
                    myDialog.show();
                }
            }
        });
    }

    public void hideMyDialog() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });
    }
}
