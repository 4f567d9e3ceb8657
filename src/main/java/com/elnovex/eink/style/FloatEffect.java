/*
 * Float-valued paint style whose apply does nothing and returns false; two instances are equal
 * when their values are equal under ==.
 */
package com.elnovex.eink.style;

public class FloatEffect implements PaintStyle {
    private float value;

    public FloatEffect(float v) {
        value = v;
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
        if (o != null && o instanceof FloatEffect) {
            FloatEffect e = (FloatEffect)o;
            if (this.getValue() == e.getValue()){
                return true;
            }
        } 
        return false;    
    }

    @Override
    public int hashCode() {
        // 0.0f and -0.0f compare equal, so both are hashed as 0 rather than by their different bit
        // patterns.
        return value == 0.0f ? 0 : Float.floatToIntBits(value);
    }

}
