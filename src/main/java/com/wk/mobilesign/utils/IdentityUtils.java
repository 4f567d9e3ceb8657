package com.wk.mobilesign.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.tellafen.identity.VerifyActivity;
import com.tellafen.identity.Interface.SecondVerifyCorpManager;
import com.tellafen.identity.Interface.SecondVerifyManager;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.IDReceive.IdentityReceiveActivity;
import com.wk.mobilesign.activity.IDReceive.NewCertActivity;

import org.json.JSONObject;

/**
 * Real-name verification through the identity SDK: starting a person's or a company's verification,
 * and asking the identity cloud for the state of one already started (its secondVerifyCode), which
 * leads to the certificate screens as NewFileFragment does.
 */
public class IdentityUtils {

    /** The SDK's person verification; its result comes to NewCertActivity (jbResult, fullName, cardNumber). */
    public static void identityPerson(Activity activity) {
        activity.startActivity(new Intent(activity, VerifyActivity.class)
                .putExtra(VerifyActivity.RESULT_ACTIVITY, NewCertActivity.class.getName()));
    }

    /** The SDK's company verification; its result comes to IdentityReceiveActivity (ITT_MODEL). */
    public static void identityCompany(Activity activity) {
        activity.startActivity(new Intent(activity, VerifyActivity.class).putExtra(VerifyActivity.COMPANY, true)
                .putExtra(VerifyActivity.RESULT_ACTIVITY, IdentityReceiveActivity.class.getName()));
    }

    /** A person: passed ("0000") -> certificate issue, failed ("0002") -> its result page. */
    public static void checkSecondVerify(final Activity activity, final String secondVerifyCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject request = new JSONObject().put("secondVerifyCode", secondVerifyCode);
                    final JSONObject result = new SecondVerifyManager(activity).getSecondVerifyResult(request,
                            activity.getString(R.string.interface_appMacKey), activity.getString(R.string.interface_appID));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String code = result.optString("returnCode");
                            if ("0000".equals(code)) {
                                activity.startActivity(new Intent(activity, NewCertActivity.class).putExtra("fromType", 1)
                                        .putExtra("fullName", result.optString("fullName"))
                                        .putExtra("cardNumber", result.optString("cardNumber")));
                            } else if ("0002".equals(code)) {
                                activity.startActivity(new Intent(activity, NewCertActivity.class).putExtra("fromType", 3));
                            } else {
                                Toast.makeText(activity, "实名认证为人工审核状态", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (final Exception e) {
                    toast(activity, "实名认证查询失败");
                }
            }
        }).start();
    }

    /** A company: legal person passed ("1001"), review failed ("1002") -> its result page. */
    public static void checkSecondVerify2(final Activity activity, final String secondVerifyCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject request = new JSONObject().put("verifyModel", "50001").put("secondVerifyCode", secondVerifyCode);
                    final JSONObject result = new SecondVerifyCorpManager(activity).getSecondVerifyCorpResult(request,
                            activity.getString(R.string.interface_appMacKey), activity.getString(R.string.interface_appID));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String code = result.optString("returnCode");
                            if ("1001".equals(code)) {
                                Toast.makeText(activity, "实名认证法人认证已通过，请完成打款验证", Toast.LENGTH_LONG).show();
                            } else if ("1002".equals(code)) {
                                activity.startActivity(new Intent(activity, IdentityReceiveActivity.class).putExtra("fromType", 2));
                            } else {
                                Toast.makeText(activity, "实名认证为人工审核状态", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (final Exception e) {
                    toast(activity, "实名认证查询失败");
                }
            }
        }).start();
    }

    private static void toast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
