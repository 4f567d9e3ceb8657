package com.elnovex.eink.style;

/**
 * Stateless style that turns on underlining and reports a change; every instance is equal to every
 * other and hashes to 1.
 */
public class UnderlineEffect implements PaintStyle {

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        paint.setUnderlineText(true);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof UnderlineEffect) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return 1;
    }

}
