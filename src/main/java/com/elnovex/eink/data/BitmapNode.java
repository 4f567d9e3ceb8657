/*
 * Node that holds an Android Bitmap, read and replaced through its getter and setter.
 */
package com.elnovex.eink.data;

import android.graphics.Bitmap;

public interface BitmapNode extends DataNode {
    Bitmap getBitmap();

    void setBitmap(Bitmap bitmap);
}
