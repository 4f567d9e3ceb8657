/*
 * Single callback for when the bottom navigation tab that is already selected is chosen again.
 */
package com.pelverix.pdf.reader.interf;

public interface OnTabReselectListener {

    /**
     * 当底部导航被重复选择时回调
     */
    void onTabReselect();
}
