/*
 * Callback for showing, hiding and guiding the user by int code.
 */
package com.pelverix.pdf.reader.floatsetting;

public interface FloatCallBack {

    void show();
    void hide();
    void guideUser(int code);

}
