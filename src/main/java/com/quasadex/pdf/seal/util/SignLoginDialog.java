/*
 * Asks for an authorisation password in a modal dialog and checks it against an expected MD5 hash
 * given at construction, blocking the caller until OK succeeds or Cancel is pressed. showDialog()
 * shows the dialog and runs a nested message loop on the current thread; the buttons call
 * endDialog, which on a match or on Cancel dismisses the dialog, stores the button code and posts
 * a message whose handler throws to leave the loop. A mismatch only shows an error and keeps the
 * dialog open for another try.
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
import com.tellafen.crypto.Device;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名密码验证
 */
public class SignLoginDialog extends Dialog {

    /**
     * Codes returned by showDialog(): 1 only after a matching password, 0 after Cancel.
     */
    private static final int BTN_CANCEL = 0;
    private static final int BTN_OK = 1;
    private int dialogResult;
    private Handler mHandler = null;
    private Context mContext;
    private String mDialogTitle = "对话框标题";
    private String mErrorMessage = null;
    public EditText mPasswd;
    private TextView mErrorMsg;
    private Device mDevice = null;
    /**
     * Expected password as lowercase hex MD5, the form StringToMd5 produces; both buttons pass
     * this field to endDialog.
     */
    private String cpwd = "";

    public SignLoginDialog(Context context) {
        super(((Activity) context), R.style.dialog_0);
        this.setOwnerActivity(((Activity) context));
        this.mContext = context;
    }

    /**
     * The context must be an Activity; a non-null errorMessage disables the field and OK, leaving
     * Cancel as the only way out.
     */
    public SignLoginDialog(Context context, String mDialogTitle, String cpwd, String errorMessage) {
        super(((Activity) context), R.style.dialog_0);
        this.setOwnerActivity(((Activity) context));
        this.mContext = context;
        this.mDialogTitle = mDialogTitle;
        this.mErrorMessage = errorMessage;
        this.cpwd = cpwd;
        onCreate();
    }

    public int getDialogResult() {
        return dialogResult;
    }

    public void setDialogResult(int dialogResult) {
        this.dialogResult = dialogResult;
    }

    public void onCreate() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.seal_sign_login, null);
        LinearLayout lo = (LinearLayout) rootView.findViewById(R.id.seal_sign_layout_id);
        TextView title = (TextView) rootView.findViewById(R.id.seal_sign_title);
        title.setText(mDialogTitle);
        mPasswd = (EditText) rootView.findViewById(R.id.seal_sign_passwd);
        this.setContentView(lo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setCanceledOnTouchOutside(false);
        // Back and outside touches are ignored, so only the two buttons can end the wait.
        this.setCancelable(false);
        final View ok = findViewById(R.id.seal_sign_button_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endDialog(BTN_OK, cpwd);
            }
        });
        final View cancel = findViewById(R.id.seal_sign_button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endDialog(BTN_CANCEL, cpwd);
            }
        });
        mErrorMsg = (TextView) rootView.findViewById(R.id.seal_sign_error_msg);
        mErrorMsg.setText("");
        if (mErrorMessage != null) {
            mErrorMsg.setVisibility(View.VISIBLE);
            mErrorMsg.setText(mErrorMessage);
            mPasswd.setEnabled(false);
            findViewById(R.id.seal_sign_button_ok).setEnabled(false);
        }
    }

    public void endDialog(int result, String cpwd) {
        // Cancel short-circuits before hashing; for OK the typed text is hashed and compared
        // case-sensitively with the cpwd argument, so an uppercase hex cpwd never matches.
        if (BTN_OK == result && !StringToMd5(mPasswd.getText().toString()).equals(cpwd)) {
            mErrorMsg.setText("授权密码错误，请确认后重新输入");
            // Returning keeps the dialog open and the nested loop running.
            return;
        }
        // The result is stored before the message is sent, since handling it ends showDialog()'s
        // loop.
        this.dismiss();
        this.setDialogResult(result);
        Message message = mHandler.obtainMessage();
        mHandler.sendMessage(message);
    }

    /**
     * Hashes the UTF-8 bytes of the argument and returns 32 lowercase hex characters; either
     * caught exception yields an empty string.
     */
    public static String StringToMd5(String fileName) {
        try {
            // java代码进行Md5编码
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(fileName.getBytes("UTF-8"));
            byte[] byteArray = messageDigest.digest();
            // 字节数组转化成为16进制数
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // Pads single-digit bytes: 0x0a gives "a", written as "0a", so every byte takes
                // two characters.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The handler is bound to the current thread's looper; its thrown RuntimeException unwinds out
     * of Looper.loop() and is caught below, so the method returns only after endDialog has stored
     * the result. It must run before any button is pressed, as endDialog posts to mHandler.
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

    public void setContext(Context context) {
        this.mContext = context;
    }
}
