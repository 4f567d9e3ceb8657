package com.elnovex.eink.style;

/**
 * Paint style with a stored value and a defaultValue. apply does nothing and returns false.
 */
public class IntegerPairAttribute implements PaintStyle {

    private Integer defaultValue = 0;
    private Integer value = 0;

    public IntegerPairAttribute(Integer v) {
        value = v;
    }

    public Integer getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof IntegerPairAttribute) {
            IntegerPairAttribute attr = (IntegerPairAttribute)o;
            // Only defaultValue is compared, and this class leaves it at 0, so the constructor
            // argument never affects equality or hash.
            if (this.getDefaultValue() == attr.getDefaultValue()){
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return defaultValue.hashCode();
    }

}
