package com.wk.mobilesignaar.utils;

import android.graphics.BitmapFactory;

/**
 * Sample size for decoding an image no larger than needed (a power of two).
 */
public class BitmapManager {
    /**
     * @param minSideLength the smaller side wanted, -1 for any
     * @param maxNumOfPixels the most pixels wanted, -1 for any
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initial = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        if (initial > 8) {
            // Above 8, round up to a multiple of 8 rather than a power of two: 12 gives 16, and 17
            // gives 24.
            return (initial + 7) / 8 * 8;
        }
        int size = 1;
        while (size < initial) {
            size <<= 1;
        }
        return size;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // For example, 4000x3000 with at most 1,000,000 pixels gives ceil(sqrt(12)) = 4, and
        // computeSampleSize keeps 4.
        int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upper = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the pixel cap needs more shrinking than the side limit allows, the cap wins.
        if (upper < lower) {
            return lower;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        }
        return minSideLength == -1 ? lower : upper;
    }
}
