package com.elnovex.eink.style;

/**
 * Paint style holding a nullable Integer; apply does nothing and returns false.
 */
public class IntegerHolder implements PaintStyle {

    private Integer value;

    public IntegerHolder(Integer v) {
        value = v;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof IntegerHolder) {
            IntegerHolder attr = (IntegerHolder) o;
            // Two nulls are equal, while a null and a non-null are not; otherwise values are
            // compared by Integer.equals, not by reference.
            if (this.getValue() == null ? attr.getValue() == null : this.getValue().equals(attr.getValue())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Null hashes to 0, keeping hash consistent with equals.
        return value == null ? 0 : value.hashCode();
    }
}
