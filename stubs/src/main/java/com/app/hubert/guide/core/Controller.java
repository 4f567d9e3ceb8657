package com.app.hubert.guide.core;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

/**
 * Stand-in for NewbieGuide's controller (com.app.hubert.guide, not served by any registry): lays a
 * guide's pages one at a time over the activity's content, and counts in the app's preferences how
 * often the guide of a label was shown.
 */
public class Controller {
    private static final String PREFS = "NewbieGuide";
    private final Builder builder;
    private final SharedPreferences prefs;
    private FrameLayout overlay;
    private int current = -1;

    Controller(Builder builder) {
        this.builder = builder;
        prefs = builder.activity.getSharedPreferences(PREFS, 0);
    }

    void show() {
        int shown = prefs.getInt(builder.label, 0);
        if (builder.pages.isEmpty() || (!builder.alwaysShow && shown >= builder.showCounts)) {
            return;
        }
        prefs.edit().putInt(builder.label, shown + 1).apply();
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        // Unlike NewbieGuide, which draws each page over a tinted background with the highlighted
        // views cut out, this stub's frame has no background and no highlights: it only absorbs
        // taps and holds the page's inflated layout.
        overlay = new FrameLayout(builder.activity);
        overlay.setClickable(true);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onShowed(this);
        }
        showPage(0);
    }

    /** Replaces the page shown by page {@code position}. */
    public void showPage(int position) {
        if (overlay == null || position < 0 || position >= builder.pages.size()) {
            return;
        }
        final GuidePage page = builder.pages.get(position);
        overlay.removeAllViews();
        View view = LayoutInflater.from(builder.activity).inflate(page.layoutRes, overlay, false);
        overlay.addView(view);
        current = position;
        overlay.setOnClickListener(!page.everywhereCancelable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current + 1 < builder.pages.size()) {
                    showPage(current + 1);
                } else {
                    remove();
                }
            }
        });
        if (page.onLayoutInflatedListener != null) {
            page.onLayoutInflatedListener.onLayoutInflated(view, this);
        }
        if (page.enterAnimation != null) {
            view.startAnimation(page.enterAnimation);
        }
        if (builder.onPageChangedListener != null) {
            builder.onPageChangedListener.onPageChanged(position);
        }
    }

    /** Takes the guide off the screen, after the page's exit animation if it has one. */
    public void remove() {
        if (overlay == null) {
            return;
        }
        final FrameLayout leaving = overlay;
        overlay = null;
        Animation exit = builder.pages.get(current).exitAnimation;
        if (exit == null || leaving.getChildCount() == 0) {
            detach(leaving);
            return;
        }
        leaving.getChildAt(0).startAnimation(exit);
        leaving.postDelayed(new Runnable() {
            @Override
            public void run() {
                detach(leaving);
            }
        }, exit.getDuration());
    }

    private void detach(FrameLayout leaving) {
        ViewGroup parent = (ViewGroup) leaving.getParent();
        if (parent != null) {
            parent.removeView(leaving);
        }
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onRemoved(this);
        }
    }
}
