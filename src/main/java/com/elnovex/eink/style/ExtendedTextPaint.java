/*
 * TextPaint subclass that carries layout bounds, a font file name and a per-paint scale. It also
 * has one static scale, shared by every instance, that multiplies each setTextSize call.
 */
package com.elnovex.eink.style;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

public class ExtendedTextPaint extends TextPaint {

    /**
     * Shared default instance; RectFAttribute.apply compares bounds by reference, so the identity
     * of this object matters.
     */
    private static final RectF  EMPTY_RECT = new RectF(0, 0, 0, 0);

    public RectF                    bounds             = EMPTY_RECT;
    public String               fontName           = "DroidSansFallback.ttf";
    public float                textScale          = 1f;
    /**
     * Static, so a setScale or copy on any paint changes the size applied by later setTextSize
     * calls on all paints.
     */
    public static float         globalScale        = 1f;

    public ExtendedTextPaint() {
    }

    public ExtendedTextPaint(int flags) {
        super(flags);
    }

    public ExtendedTextPaint(Paint p) {
        super(p);
        // Bounds and scale are copied only from another ExtendedTextPaint, and fontName keeps its
        // default. The copy also sets the shared globalScale to the source's textScale.
        if (p instanceof ExtendedTextPaint) {
            ExtendedTextPaint textPaint = (ExtendedTextPaint)p;
            bounds = textPaint.bounds;
            textScale = textPaint.textScale;
            globalScale = textScale;
        }
    }

    public float getTextHeight() {
        // Sums absolute ascent and descent: ascent -20 and descent 5 give 25.
        return Math.abs(getFontMetrics().ascent) + Math.abs(getFontMetrics().descent);
    }

    public void setScale(float scale) {
        globalScale = scale;
        textScale = scale;
    }

    public float getLineSpacingRatio() {
        return 0.2f;
    }

    public float getScale() {
        return textScale;
    }

    @Override
    public void setTextSize(float textSize) {
        // The scale is applied when the size is set: with globalScale 1.5, setTextSize(20) stores
        // 30, and a later scale change does not resize it.
        super.setTextSize(textSize * globalScale);
    }
}
