/*
 * Chooses between two reader back ends, BiometricFingerprintHelper and ZAZFingerprintHelper, and
 * forwards capture calls to whichever one init() kept. Both are built with the same Activity and
 * Handler, so either reports through the codes below. init() tries the biometric helper first and
 * nulls the one it does not use, so later calls dispatch on which field is still non-null.
 */
package com.quasadex.pdf.fingerprint;

import android.app.Activity;
import android.os.Handler;

public class FingerprintHelper {
    /**
     * What codes both helpers send to mhandler: 0 carries spoken text, 1 an intermediate capture,
     * 3 the final capture and 5 a finger mismatch.
     */
    public static final int SPEAK = 0;//语音描述
    public static final int DRAW = 1;// 提示指纹录入画面
    public static final int DRAW_BEFORE = 2;
    public static final int DRAW_COMPLETED = 3;// 指纹录入成功
    public static final int IS_FINGER_EQUIPMENT = 4; // 提示未检测到指纹仪
    public static final int WRONG_FINGER = 5; // 指纹不匹配
    public static final int KO = 6; // 指纹是存在的
    public static final int NO_KO = 7; // 指纹不存在
    /**
     * Static flag polled by ZAZFingerprintHelper.getFp(); true makes it power off the sensor and
     * return null.
     */
    public static boolean cancle = false;//取消录入指纹
    private boolean isHave = false;
    private Activity mActivity;
    public Handler mhandler;

    private ZAZFingerprintHelper mZAZFingerprintHelper;
    private BiometricFingerprintHelper mBiometricFingerprintHelper;

    public FingerprintHelper(Activity activity, Handler mhandler) {
        this.mActivity = activity;
        this.mhandler = mhandler;
        if(mZAZFingerprintHelper == null) {
            mZAZFingerprintHelper = new ZAZFingerprintHelper(mActivity,mhandler);
        }
        if(mBiometricFingerprintHelper == null) {
            mBiometricFingerprintHelper = new BiometricFingerprintHelper(mActivity,mhandler);
        }
    }

    /**
     * If both back ends fail, both fields become null, so getFp and the time accessors must not be
     * called after a false return; closed() is guarded by isHave for that case.
     */
    public boolean init() {
        if (mBiometricFingerprintHelper.init()) {
            mZAZFingerprintHelper = null;
            isHave = true;
            return true;
        } else if (mZAZFingerprintHelper.init()) {
            mBiometricFingerprintHelper = null;
            isHave = true;
            return true;
        } else {
            mZAZFingerprintHelper = null;
            mBiometricFingerprintHelper = null;
            isHave = false;
            return false;
        }
    }

    /**
     * Before init() runs, both fields are set, so calls reach the biometric helper.
     */
    public FingerPrint getFp() {
        if(mBiometricFingerprintHelper == null) {
            return mZAZFingerprintHelper.getFp();
        } else {
            return mBiometricFingerprintHelper.getFp();
        }
    }
    
    public void closed() {
    	if(!isHave)return;
    	if (mBiometricFingerprintHelper == null) {
    		mZAZFingerprintHelper.closed();
    	} else {
    		mBiometricFingerprintHelper.closed();
		}
    }
    public int getFingerprintTimes() {
        if(mBiometricFingerprintHelper == null) {
            return mZAZFingerprintHelper.getFingerprintTimes();
        } else {
            return mBiometricFingerprintHelper.getFingerprintTimes();
        }
    }

    public void setFingerprintTimes(int fingerprintTimes) {
        if(mBiometricFingerprintHelper == null) {
            mZAZFingerprintHelper.setFingerprintTimes(fingerprintTimes);
        } else {
            mBiometricFingerprintHelper.setFingerprintTimes(fingerprintTimes);
        }
    }
}
