package com.pelverix.pdf.reader.beans;

import android.graphics.Bitmap;

/**
 * One pen width in the drawing screens' width list: its name, sample picture and width text.
 */
public class LineSelBean {
    private String name;
    private Bitmap bitmap;
    private String width;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
