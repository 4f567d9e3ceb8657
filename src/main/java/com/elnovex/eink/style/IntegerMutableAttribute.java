package com.elnovex.eink.style;

/**
 * Paint style holding an Integer that can be changed after construction; apply does nothing and
 * returns false.
 */
public class IntegerMutableAttribute implements PaintStyle {

    /**
     * Overwritten by the constructor, which may store null.
     */
    private Integer value = 0;

    public IntegerMutableAttribute(Integer v) {
        value = v;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Changing the value changes equals and hashCode, so an instance must not be modified while it
     * sits in a hash-based set or map.
     */
    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof IntegerMutableAttribute) {
            IntegerMutableAttribute attr = (IntegerMutableAttribute)o;
            // Null-safe comparison by Integer.equals; two null values compare equal.
            if (this.getValue() == null ? attr.getValue() == null : this.getValue().equals(attr.getValue())){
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
