/*
 * Int-valued paint style whose apply leaves the paint alone and returns false; equality and hash
 * both use the value.
 */
package com.elnovex.eink.style;

public class IntCountAttribute implements PaintStyle {

    /**
     * The initializer of 1 is always overwritten by the sole constructor.
     */
    private int value = 1;

    public IntCountAttribute(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof IntCountAttribute) {
            IntCountAttribute e = (IntCountAttribute)o;
            if (this.getValue() == e.getValue()){
                return true;
            }
        } 
        return false;    
    }

    @Override
    public int hashCode() {
        return value;
    }

}
