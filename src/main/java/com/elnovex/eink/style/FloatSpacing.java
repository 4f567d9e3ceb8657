/*
 * Immutable float paint style; apply makes no change and returns false. createDefault maps this
 * class to ScaleBuilder for conversion, and equality compares values with ==.
 */
package com.elnovex.eink.style;

public class FloatSpacing implements PaintStyle {

    private final float value;

    public FloatSpacing(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof FloatSpacing) {
            FloatSpacing e = (FloatSpacing)o;
            if (this.getValue() == e.getValue()){
                return true;
            }
        } 
        return false;    
    }

    @Override
    public int hashCode() {
        // 0.0f and -0.0f are equal under ==, so both hash to 0 instead of to their distinct bit
        // patterns.
        return value == 0.0f ? 0 : Float.floatToIntBits(value);
    }
}
