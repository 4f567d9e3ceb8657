/*
 * Holds one float as a paint style; apply leaves the paint unchanged and returns false, and
 * equality compares values with ==.
 */
package com.elnovex.eink.style;

public class FloatAttribute implements PaintStyle {
    private float value;

    public FloatAttribute(float v) {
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
        if (o != null && o instanceof FloatAttribute) {
            FloatAttribute e = (FloatAttribute)o;
            if (this.getValue() == e.getValue()){
                return true;
            }
        } 
        return false;    
    }

    @Override
    public int hashCode() {
        // Zero maps to 0 explicitly so that 0.0f and -0.0f, which are equal under ==, also share a
        // hash.
        return value == 0.0f ? 0 : Float.floatToIntBits(value);
    }

}
