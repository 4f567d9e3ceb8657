/*
 * Immutable paint effect holding one int color, applied by setting it on the paint; equality and
 * hash use only that color.
 */
package com.elnovex.eink.style;

public class ColorEffect implements PaintEffect {

    private final int color;

    public ColorEffect(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        paint.setColor(color);
        // Returns true even when the paint already had this color.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ColorEffect) {
            ColorEffect e = (ColorEffect)o;
            if (this.getColor() == e.getColor()){
                return true;
            }
        } 
        return false;    
    }

    @Override
    public int hashCode() {
        // The color itself serves as hash, so equal colors hash equally.
        return color;
    }
}
