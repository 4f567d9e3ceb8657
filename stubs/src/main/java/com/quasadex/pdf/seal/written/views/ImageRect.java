package com.quasadex.pdf.seal.written.views;

import android.graphics.Bitmap;

/**
 * Stand-in for the vendor's native library image-rect (libimage-rect.so, which can't be had):
 * the bounds of the drawn (not fully transparent) pixels of a bitmap.
 */
public final class ImageRect {

    private ImageRect() {
    }

    /** {left, top, right, bottom} of the pixels with alpha; {0, 0, 0, 0} when there are none. */
    public static int[] GetImageBounds(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((pixels[y * w + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? new int[4] : new int[] { left, top, right + 1, bottom + 1 };
    }
}
