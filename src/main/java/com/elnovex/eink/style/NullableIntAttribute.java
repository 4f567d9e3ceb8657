package com.elnovex.eink.style;

/**
 * Paint style whose Integer value may be null; apply is a no-op that returns false.
 */
public class NullableIntAttribute implements PaintStyle {

    private Integer value;

    public NullableIntAttribute(Integer v) {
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
        if (o != null && o instanceof NullableIntAttribute) {
            NullableIntAttribute e = (NullableIntAttribute)o;
            // A null matches only another null; non-null values are compared with Integer.equals,
            // so 1000 equals 1000 even when the boxes differ.
            if (this.getValue() == null ? e.getValue() == null : this.getValue().equals(e.getValue())){
                return true;
            }
        } 
        return false;    
    }

    @Override
    public int hashCode() {
        // Hash is 0 for null and the Integer hash otherwise, consistent with equals.
        return value == null ? 0 : value.hashCode();
    }

}
