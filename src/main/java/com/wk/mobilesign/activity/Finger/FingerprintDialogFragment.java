package com.wk.mobilesign.activity.Finger;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wk.mobilesign.baseUI.BaseActivity;

import javax.crypto.Cipher;

/**
 * Asks for a finger over the key's cipher (FingerprintManager). A match calls the screen's
 * onAuthenticated(); cancelling, or the system giving up, calls onAuthCancel().
 */
@SuppressWarnings("deprecation")
public class FingerprintDialogFragment extends DialogFragment {
    private Cipher cipher;
    private CancellationSignal cancellationSignal;
    private TextView tvMessage;
    private boolean done;

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = getActivity();
        int pad = (int) (20 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        tvMessage = new TextView(c);
        tvMessage.setText("请验证指纹");
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setPadding(pad, pad, pad, pad);
        TextView cancel = new TextView(c);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad / 2, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled();
            }
        });
        root.addView(tvMessage);
        root.addView(cancel);
        setCancelable(false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        FingerprintManager manager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        done = false;
        cancellationSignal = new CancellationSignal();
        try {
            manager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0,
                    new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            if (!done) {
                                cancelled();
                            }
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            tvMessage.setText(helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            done = true;
                            Activity activity = getActivity();
                            dismissAllowingStateLoss();
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).onAuthenticated();
                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            tvMessage.setText("指纹验证失败，请再试一次");
                        }
                    }, null);
        } catch (SecurityException e) {
            cancelled();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            done = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private void cancelled() {
        done = true;
        Activity activity = getActivity();
        dismissAllowingStateLoss();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onAuthCancel();
        }
    }
}
