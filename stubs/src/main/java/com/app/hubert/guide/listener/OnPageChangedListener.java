package com.app.hubert.guide.listener;

/** Stand-in for NewbieGuide: told the index of each page shown. */
public interface OnPageChangedListener {
    void onPageChanged(int page);
}
