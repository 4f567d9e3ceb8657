/*
 * Sets the text size on an ExtendedTextPaint unless the paint's size already matches within a
 * tolerance.
 */
package com.elnovex.eink.style;

import com.elnovex.eink.util.GeometryUtils;

public class TextSizeStyle implements PaintStyle {
    private final float textSize;

    public TextSizeStyle(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        // nearlyEqual with tolerance 1F decides the match; on a match apply returns false and
        // touches nothing, otherwise it sets the exact size and returns true. equals, by contrast,
        // compares sizes exactly.
        if (GeometryUtils.nearlyEqual(paint.getTextSize(), this.textSize, 1F)) {
            return false;
        }
        paint.setTextSize(this.textSize);
        return true;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && (object instanceof TextSizeStyle)) {
            TextSizeStyle textSizeStyle = (TextSizeStyle) object;
            if (getTextSize() == textSizeStyle.getTextSize()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Both zeros hash to 0, since 0.0f == -0.0f in equals while their bits differ.
        return textSize == 0.0f ? 0 : Float.floatToIntBits(textSize);
    }
}
