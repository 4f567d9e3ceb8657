package com.elnovex.eink.style;

import android.graphics.RectF;

/**
 * Paint style that installs a RectF as the paint's bounds. Equality is by rectangle edges, while
 * apply compares by reference.
 */
public class RectFAttribute implements PaintStyle {
    private final RectF bounds;

    public RectFAttribute(RectF rectF) {
        this.bounds = rectF;
    }

    public RectF getBounds() {
        return bounds;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        // Compared by reference, so a distinct RectF with the same edges still replaces the bounds
        // and returns true.
        if (paint.bounds != bounds) {
            paint.bounds = bounds;
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof RectFAttribute) {
            RectFAttribute attr = (RectFAttribute)o;

            RectF a = this.getBounds();
            RectF b = attr.getBounds();

            // Mutual containment means the same edges. Android's RectF.contains returns false for
            // an empty rectangle, so empty bounds never compare equal.
            if (a.contains(b) && b.contains(a)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with the edge-based equals, at the cost of every
        // instance colliding.
        return 0;
    }

}
