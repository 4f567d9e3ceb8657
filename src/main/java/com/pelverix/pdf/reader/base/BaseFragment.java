package com.pelverix.pdf.reader.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelverix.pdf.reader.interf.BaseFragmentInterface;

/**
 * Base of the reader's tab pages: initView/initData, back handling (true = consumed) and one
 * wait dialog.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, BaseFragmentInterface {
    private ProgressDialog mWaitDialog;

    @Override
    public void initView(View view) {
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void showWaitDialog(String message) {
        if (getActivity() == null) {
            return;
        }
        if (mWaitDialog == null) {
            mWaitDialog = new ProgressDialog(getActivity());
            mWaitDialog.setCancelable(false);
        }
        mWaitDialog.setMessage(message);
        mWaitDialog.show();
    }

    public void hideWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    public void showAlertDialog(String title, String message) {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }
}
