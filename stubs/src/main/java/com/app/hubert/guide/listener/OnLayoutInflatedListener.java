package com.app.hubert.guide.listener;

import android.view.View;

import com.app.hubert.guide.core.Controller;

/** Stand-in for NewbieGuide: handed a page's inflated layout, to wire its buttons. */
public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}
