package com.elnovex.eink.style;

/**
 * Paint style holding a nullable Integer; apply does nothing and returns false.
 */
public class UnsetIntegerAttribute implements PaintStyle {

    /**
     * The -1 initializer is always replaced by the constructor argument, which may be null.
     */
    private Integer value  = -1;

    public UnsetIntegerAttribute(Integer v) {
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
        if (o != null && o instanceof UnsetIntegerAttribute) {
            UnsetIntegerAttribute attr = (UnsetIntegerAttribute)o;
            // Reference equality covers both values being null; otherwise Integer.equals decides,
            // so a null and a non-null value are never equal.
            if (this.getValue() == attr.getValue() || (this.getValue() != null && this.getValue().equals(attr.getValue()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

}
