/*
 * Builds each fragment's view from createViewLayoutId() and then calls initView and initData each
 * time the view is created, so data loads again whenever the view is rebuilt. It keeps one
 * progress dialog tied to the hosting activity and dismisses it when the fragment is destroyed.
 */
package com.wk.mobilesignaar.baseUI;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the module's fragments: inflates createViewLayoutId(), then runs initView() and
 * initData(); keeps one progress dialog.
 */
public abstract class BaseFragment extends Fragment {
    private ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(createViewLayoutId(), container, false);
        initView(view, savedInstanceState);
        initData();
        return view;
    }

    protected abstract int createViewLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    public void createMyDialog(String text) {
        if (pDialog == null) {
            // Needs an attached activity as context, so call it from initView or later. Later
            // calls only change the message, and back or outside taps cannot cancel the dialog.
            pDialog = new ProgressDialog(getActivity());
        }
        pDialog.setMessage(text);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
    }

    public void showMyDialog() {
        // Skips showing when the fragment is detached or its activity is finishing.
        if (pDialog != null && getActivity() != null && !getActivity().isFinishing()) {
            pDialog.show();
        }
    }

    public void hideMyDialog() {
        if (pDialog != null) {
            pDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
