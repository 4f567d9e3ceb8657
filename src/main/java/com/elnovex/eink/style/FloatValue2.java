/*
 * Wraps one float as an AttributeKey compared by exact value.
 */
package com.elnovex.eink.style;

public class FloatValue2 implements AttributeKey {
    private float value;

    public FloatValue2(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && (object instanceof FloatValue2)) {
            FloatValue2 floatValue = (FloatValue2) object;
            if (getValue() == floatValue.getValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 0.0f == -0.0f in equals but their bits differ, so both zeros hash to 0; NaN never equals
        // itself here.
        return value == 0.0f ? 0 : Float.floatToIntBits(value);
    }
}
