package com.quasadex.pdf.fingerprint;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Stand-in for the ZAZ serial fingerprint reader SDK (a device SDK that can't be had): no reader is
 * attached here, so Init_Fp() reports none and the capture calls find no finger.
 */
public class ZAZAPIW {
    public byte[] G_binImage;
    public byte[] G_TemplateA;
    public int[] G_nWidth = new int[1];
    public int[] G_nHeight = new int[1];

    public ZAZAPIW(Activity activity, int port, int type) {
    }

    public boolean Init_Fp() {
        return false;
    }

    public void UnInit_Fp() {
    }

    public void finger_power_off() {
    }

    public void card_power_off() {
    }

    /** 1 when an image was read; no reader, so never. */
    public int UpFpimage(byte[] image, int[] width, int[] height) {
        return 0;
    }

    /** Grey image bytes to a bitmap, in bmp[0]. */
    public void showimg(byte[] image, int[] width, int[] height, Bitmap[] bmp) {
        int w = width[0], h = height[0];
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length && i < image.length; i++) {
            int g = image[i] & 0xFF;
            pixels[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
        }
        bmp[0] = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public int ImageQuality(byte[] image, int[] width, int[] height) {
        return 0;
    }

    public int CreateTemplate(byte[] image, int width, int height, byte[] template) {
        return 0;
    }

    public int ImgMatch(byte[] image, byte[] template, int[] score) {
        return 0;
    }
}
