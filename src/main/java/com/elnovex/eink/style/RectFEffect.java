package com.elnovex.eink.style;

import android.graphics.RectF;

/**
 * Paint style holding a RectF whose apply leaves the paint unchanged and returns false; equality
 * is by mutual containment of the rectangles.
 */
public class RectFEffect implements PaintStyle {

    private final RectF  bounds;

    public RectFEffect(RectF bounds) {
        this.bounds = bounds;
    }

    public RectF getBounds() {
        return bounds;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof RectFEffect) {
            RectFEffect e = (RectFEffect)o;

            RectF a = this.getBounds();
            RectF b = e.getBounds();

            // Non-empty rectangles that contain each other have the same edges; an empty one fails
            // contains and equals nothing.
            if (a.contains(b) && b.contains(a)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Constant hash, consistent with an equals that has no simple field to hash.
        return 0;
    }

}
