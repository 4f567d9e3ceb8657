/*
 * Captures fingerprints through the ZAZAPIW sensor API, retrying each capture until a template is
 * built from an image of quality above 50. init() recreates the static ZAZAPI shared by all
 * instances and tries to start it. getFp() polls the sensor, checks each new capture against the
 * one before, reports through mhandler with the same codes as BiometricFingerprintHelper, and
 * returns the best-quality capture. The static FingerprintHelper.cancle flag ends a capture in
 * progress, and closed() powers the sensor down.
 */
package com.quasadex.pdf.fingerprint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描指纹帮助类
 */
public class ZAZFingerprintHelper {
    private String speakMsg;
    /**
     * Static, so a second helper's init() shuts down the instance the first one created.
     */
    public static ZAZAPIW ZAZAPI;
    /**
     * Stays 0 until setFingerprintTimes is called; with 0, getFp() captures nothing and returns a
     * newly built FingerPrint that holds no capture.
     */
    private int fingerprintTimes;// 指纹录入次数

    private Activity targetActivity;
    public Handler mhandler;

    private final Handler noOpHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
        }
    };

    public ZAZFingerprintHelper(Activity activity, Handler mhandler) {
        this.targetActivity = activity;
        this.mhandler = mhandler;
    }

    /**
     * Any earlier instance is shut down and powered off, with a one-second pause before the new
     * one is built. Up to three Init_Fp attempts follow, one second apart; fail, fail, succeed
     * returns true. An attempt that takes over two seconds ends the loop with false even if
     * attempts remain.
     */
    public boolean init() {
        if (ZAZAPI != null) {
            ZAZAPI.UnInit_Fp();
            ZAZAPI.finger_power_off();
            ZAZAPI = null;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ZAZAPI = new ZAZAPIW(targetActivity, 4, 1);
        boolean initsuccess = false;// 指纹库初始成功标志 True：成功，False：失败
        int timesofinit = 3;// 初始指纹库次数
        boolean wasFpOK = false;// 是否打开成功 True：成功，False：失败
        for (int i = 0; i < timesofinit; i++) {
            Log.e("gpf", "init() times at " + i);
            long start = System.currentTimeMillis();
            if (null == ZAZAPI) {
                return initsuccess;
            }
            wasFpOK = ZAZAPI.Init_Fp();// 初始指纹库
            long end = System.currentTimeMillis();
            // 初始化耗时超过2秒视为失败
            if ((end - start) > 2000) {
                break;
            }
            if (wasFpOK) {
                initsuccess = true;
                break;
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return initsuccess;
    }

    // 采集指纹
    public FingerPrint getFp() {
        List<FingerPrint> mFPList = new ArrayList<FingerPrint>();
        // Each pass waits one second, then polls with no limit until a usable capture is stored;
        // only success or cancle ends a pass.
        for (int i = 1; i <= fingerprintTimes; i++) {// 多次录入
            if (i != 1) {
                speakMsg = "您还要录入" + (fingerprintTimes - i + 1) + "次指纹。";
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = speakMsg;
                mhandler.sendMessage(msg);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            while (true) {
                if (FingerprintHelper.cancle) {
                    ZAZAPI.finger_power_off();
                    return null;
                }
                ZAZAPI.G_binImage = new byte[92160];
                if (ZAZAPI.UpFpimage(ZAZAPI.G_binImage, ZAZAPI.G_nWidth,
                        ZAZAPI.G_nHeight) == 1) {// 如果上传指纹图像成功
                    Bitmap[] fpBm = new Bitmap[1];

                    ZAZAPI.showimg(ZAZAPI.G_binImage, ZAZAPI.G_nWidth,
                            ZAZAPI.G_nHeight, fpBm);// 上传指纹成功后，将指纹图片位图传送给调用者

                    int fpQuality = ZAZAPI.ImageQuality(ZAZAPI.G_binImage,
                            ZAZAPI.G_nWidth, ZAZAPI.G_nHeight);

                    ZAZAPI.G_TemplateA = new byte[1024];
                    int result = ZAZAPI.CreateTemplate(ZAZAPI.G_binImage,
                            ZAZAPI.G_nWidth[0], ZAZAPI.G_nHeight[0],
                            ZAZAPI.G_TemplateA);
                    // Images of quality 50 or less, and failed templates, are discarded and the
                    // poll repeats.
                    if (result == 1 && fpQuality > 50) {// 生成特征成功,将byte数组转为16进制String类型
                        String fingerprint = byte2Hex(ZAZAPI.G_TemplateA);
                        FingerPrint fp = new FingerPrint();
                        fp.setFpImg(fpBm[0]);
                        fp.setFpVal(fingerprint);
                        fp.setImg(ZAZAPI.G_binImage);
                        fp.setTemplate(ZAZAPI.G_TemplateA);
                        fp.setQuality(fpQuality);
                        mFPList.add(fp);
                        if (mFPList.size() > 1) {
                            double getScore = 0;
                            FingerPrint localTemp = mFPList
                                    .get(mFPList.size() - 2);
                            int[] score = new int[1];
                            int res = 0;
                            try {
                                // Only the first 512 bytes of the previous 1024-byte template are
                                // matched against the current image.
                                byte[] template1 = new byte[512];
                                System.arraycopy(localTemp.getTemplate(), 0,
                                        template1, 0, 512);
                                res = ZAZAPI.ImgMatch(ZAZAPI.G_binImage,
                                        template1, score);
                            } catch (Exception exception2) {
                                Log.getStackTraceString(exception2);
                            }
                            Log.i("gpf", "result: " + res);
                            // A failed match, or a score not above 0.5, sends code 5 and abandons
                            // the whole enrollment with null; because score is an int, the match
                            // needs a score of at least 1.
                            if (res == 1) {
                                getScore = score[0];
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 5;
                                mhandler.sendMessage(msg);
                                return null;
                            }

                            if (getScore > 0.5) {
                                Log.e("gpf", "match KO");
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 5;
                                mhandler.sendMessage(msg);
                                return null;
                            }
                        }
                        // Intermediate passes send this capture with code 1; the last pass sends
                        // the success text with code 0.
                        if (i != fingerprintTimes) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = fp;
                            mhandler.sendMessage(msg);
                        } else {
                            speakMsg = "指纹录入成功！";
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = speakMsg;
                            mhandler.sendMessage(msg);
                        }
                        break;
                    }
                }
            }
        }

        // Keeps the first capture with the highest quality, since a later one must be strictly
        // greater to replace it; code 3 carries the result.
        FingerPrint fp = new FingerPrint();
        for (FingerPrint fmdTemp : mFPList) {
            if (fmdTemp.getQuality() > fp.getQuality()) {
                fp = fmdTemp;
            }
        }
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = fp;
        mhandler.sendMessage(msg);
        return fp;
    }

    /**
     * Lowercase hex, two digits per byte: {0x0A, (byte) 0xFF} becomes "0aff", because masking with
     * 0xFF turns the byte -1 into 255 before conversion.
     */
    public static String byte2Hex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        String tmp = null;
        for (int i = 0; i < bytes.length; i++) {
            // 将每个字节与0xFF进行与运算，然后借助于Integer转化为16进制
            tmp = Integer.toHexString(0xFF & bytes[i]);
            if (tmp.length() == 1) {// 每个字节转为2个16进制位，不足补0
                sb.append("0");
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * Inverse of byte2Hex and case-insensitive: "0AFF" gives {0x0A, (byte) 0xFF}. The length is
     * halved with integer division, so an odd-length string loses its last character; "abc" yields
     * the single byte 0xAB.
     */
    public static byte[] hexStr2ByteArray(String str) {
        String strTemp = str.toLowerCase();
        byte[] byteArr = new byte[strTemp.length() / 2];
        int c = 0;
        for (int i = 0; i < byteArr.length; i++) {
            byteArr[i] = (byte) (((byte) (Character.digit(strTemp.charAt(c++),
                    16) & 0xFF) << 4) | (byte) (Character.digit(
                    strTemp.charAt(c++), 16) & 0xFF));
        }
        return byteArr;
    }

    /**
     * Powers off both the finger and card modules; does nothing while ZAZAPI is null.
     */
    public void closed() {
        if (ZAZAPI != null) {
            ZAZAPI.finger_power_off();
            ZAZAPI.card_power_off();
        }
    }

    public int getFingerprintTimes() {
        return fingerprintTimes;
    }

    public void setFingerprintTimes(int fingerprintTimes) {
        this.fingerprintTimes = fingerprintTimes;
    }
}
