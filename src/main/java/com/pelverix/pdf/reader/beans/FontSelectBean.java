/*
 * Mutable holder pairing a font name with an int checked value and a down-font flag; the setters
 * store values as given, with no validation.
 */
package com.pelverix.pdf.reader.beans;

public class FontSelectBean{
    String FontName;
    int checked;
    boolean isDownFont;


    public String getFontName() {
        return FontName;
    }

    public void setFontName(String fontName) {
        FontName = fontName;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public boolean isDownFont() {
        return isDownFont;
    }

    public void setDownFont(boolean downFont) {
        isDownFont = downFont;
    }
}
