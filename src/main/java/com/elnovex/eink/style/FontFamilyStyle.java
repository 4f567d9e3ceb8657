/*
 * Sets a font family on an ExtendedTextPaint, loading the typeface through TypefaceCache only when
 * the paint's current family differs.
 */
package com.elnovex.eink.style;

public class FontFamilyStyle implements PaintStyle {
    private String fontFamily;

    /**
     * Must be non-null, because equals and hashCode call methods on it.
     */
    public FontFamilyStyle(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        // Reference check, not equals: a distinct String with the same text still reloads the
        // typeface. Returns true only when the paint changed.
        if (paint.fontName != fontFamily) {
            paint.fontName = fontFamily;
            paint.setTypeface(TypefaceCache.loadTypeface(fontFamily));
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && (object instanceof FontFamilyStyle)) {
            FontFamilyStyle fontFamilyStyle = (FontFamilyStyle) object;
            if (getFontFamily().equals(fontFamilyStyle.getFontFamily())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return fontFamily.hashCode();
    }
}
