package com.elnovex.eink.style;

/**
 * Paint effect with no constructor or setter, so value stays 0. Every instance therefore compares
 * equal and hashes to 0, and apply returns false.
 */
public class IntPaintEffect implements PaintEffect {

    private int value;

    public int getValue() {
        return value;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof IntPaintEffect) {
            IntPaintEffect e = (IntPaintEffect)o;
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
