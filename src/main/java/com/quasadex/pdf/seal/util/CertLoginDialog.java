/*
 * Asks the user for a certificate password in a modal dialog and logs a crypto device in with it,
 * blocking the caller until the user is done. login() stores the device and container, then
 * showDialog() shows the dialog and spins a nested message loop on the current thread. OK runs
 * endDialog, which tries the login; a failure shows the error text and leaves the dialog open,
 * while success or Cancel dismisses it, stores the button code and posts a message whose handler
 * throws to end the nested loop. showDialog() then returns that code, and login() turns anything
 * but OK into a LoginException.
 */
package com.quasadex.pdf.seal.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdf.R;
import com.tellafen.crypto.Container;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.Login;
import com.tellafen.crypto.exception.CancelException;
import com.tellafen.crypto.exception.ConnectionException;
import com.tellafen.crypto.exception.LoginException;

/**
 * 证书登录认证
 */
public class CertLoginDialog extends Dialog implements Login {

    /**
     * Button codes stored in dialogResult and returned by showDialog(); login() treats every value
     * other than BTN_OK as cancelled.
     */
    private static final int BTN_CANCEL = 0;
    private static final int BTN_OK = 1;

    /**
     * Set by endDialog just before the message that ends the nested loop, so showDialog() reads
     * the final value.
     */
    private int dialogResult;
    /**
     * Replaced on each showDialog() call; endDialog posts to it, so it relies on showDialog()
     * having run first.
     */
    private Handler mHandler = null;
    private Context mContext;
    private String mDialogTitle = "对话框标题";
    private String mErrorMessage = null;
    private String mCertName = "证书名称";
    public EditText mPasswd;
    private TextView mErrorMsg;
    /**
     * Used for login only when mContainer is null; otherwise the container's own device is used.
     */
    private Device mDevice = null;
    private Container mContainer = null;

    /**
     * The context must be an Activity because it is cast for the owner; this constructor leaves
     * the views unbuilt until onCreate() is called.
     */
    public CertLoginDialog(Context context) {
        super(((Activity) context), R.style.dialog_0);
        this.setOwnerActivity(((Activity) context));
        this.mContext = context;
    }

    /**
     * Builds the views at once via onCreate(); a non-null errorMessage turns the dialog into a
     * notice that can only be cancelled.
     */
    public CertLoginDialog(Context context, String mDialogTitle, String mCertName, String errorMessage) {
        super(((Activity) context), R.style.dialog_0);
        this.setOwnerActivity(((Activity) context));
        this.mContext = context;
        this.mDialogTitle = mDialogTitle;
        this.mErrorMessage = errorMessage;
        this.mCertName = mCertName;
        onCreate();
    }

    public int getDialogResult() {
        return dialogResult;
    }

    public void setDialogResult(int dialogResult) {
        this.dialogResult = dialogResult;
    }

    /**
     * A plain public method, not the framework onCreate(Bundle), so it runs only when called.
     */
    public void onCreate() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.seal_cert_login, null);
        LinearLayout lo = (LinearLayout) rootView.findViewById(R.id.seal_login_layout_id);
        TextView title = (TextView) rootView.findViewById(R.id.seal_login_title);
        title.setText(mDialogTitle);

        TextView certName = (TextView) rootView.findViewById(R.id.seal_login_name);
        certName.setText(mCertName);

        mPasswd = (EditText) rootView.findViewById(R.id.seal_login_passwd);
        // Only the inner layout becomes the content, so the buttons looked up below through the
        // dialog's findViewById must lie inside it.
        this.setContentView(lo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setCanceledOnTouchOutside(false);
        // Back and outside touches are ignored, so the nested loop can only end through the two
        // buttons.
        this.setCancelable(false);
        final View ok = findViewById(R.id.seal_login_button_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endDialog(BTN_OK);
            }
        });
        final View cancel = findViewById(R.id.seal_login_button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endDialog(BTN_CANCEL);
            }
        });
        mErrorMsg = (TextView) rootView.findViewById(R.id.seal_login_error_msg);
        mErrorMsg.setText("");
        if (mErrorMessage != null) {
            mErrorMsg.setVisibility(View.VISIBLE);
            mErrorMsg.setText(mErrorMessage);
            mPasswd.setEnabled(false);
            findViewById(R.id.seal_login_button_ok).setEnabled(false);
        }
    }

    /**
     * Same flow as endDialog(int) but with a password supplied by the caller, and it does not set
     * PDFConstant.isCheckCert.
     */
    public void endDialog(int result, String password) {
        if (BTN_OK == result) {
            try {
                if (mContainer != null) {
                    mContainer.getDevice().login(password);
                } else {
                    mDevice.login(password);
                }
                FLog.d("登录成功");
            } catch (LoginException e) {
                // Returning here keeps the dialog shown and the nested loop running, so the user
                // can retry.
                mErrorMsg.setText(e.getMessageAndDetail());
                return;
            } catch (ConnectionException e) {
                mErrorMsg.setText(e.getMessageAndDetail());
                return;
            }
        }
        // Reached on success or Cancel; the result must be stored before the message is sent,
        // because handling it ends showDialog()'s loop.
        this.dismiss();
        this.setDialogResult(result);
        Message message = mHandler.obtainMessage();
        mHandler.sendMessage(message);
    }

    public void endDialog(int result) {
        if (BTN_OK == result) {
            try {
                // The typed text is passed as is; an empty field still goes to login.
                String password = mPasswd.getText().toString();
                if (mContainer != null) {
                    mContainer.getDevice().login(password);
                } else {
                    mDevice.login(password);
                }
                FLog.d("登录成功");
                // Records the successful login in shared global state.
                PDFConstant.isCheckCert = true;
            } catch (LoginException e) {
                mErrorMsg.setText(e.getMessageAndDetail());
                return;
            } catch (ConnectionException e) {
                mErrorMsg.setText(e.getMessageAndDetail());
                return;
            }
        }
        this.dismiss();
        this.setDialogResult(result);
        Message message = mHandler.obtainMessage();
        mHandler.sendMessage(message);
    }

    /**
     * The handler is bound to this thread's looper and throws a RuntimeException when endDialog's
     * message arrives; that exception unwinds out of Looper.loop() and is caught below, so the
     * method returns the stored result. The dialog's clicks are served by the same nested loop.
     */
    public int showDialog() {
        if (mHandler != null) {
            mHandler = null;
        }
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };
        try {
            // A failure to show is only printed; the method still enters the loop.
            if (!super.isShowing()) {
                super.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Looper.getMainLooper();
            Looper.loop();

        } catch (RuntimeException e2) {
        }
        return dialogResult;
    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public void login(Device device, Container container) throws LoginException {
        this.mDevice = device;
        this.mContainer = container;
        int result = this.showDialog();
        if (BTN_OK != result)
            throw new LoginException(new CancelException());
    }
}
