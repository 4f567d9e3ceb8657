package com.elnovex.eink.style;

/**
 * Paint style wrapping a nullable Integer. apply makes no change and returns false.
 */
public class IntegerAttribute implements PaintStyle {

    private Integer value;

    public IntegerAttribute(Integer v) {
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
        if (o != null && o instanceof IntegerAttribute) {
            IntegerAttribute attr = (IntegerAttribute)o;
            // Compares with Integer.equals rather than ==, so values outside the Integer cache
            // still match, and two null values are equal.
            if (this.getValue() == null ? attr.getValue() == null : this.getValue().equals(attr.getValue())){
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null value hashes to 0, matching the null case in equals.
        return value == null ? 0 : value.hashCode();
    }

}
