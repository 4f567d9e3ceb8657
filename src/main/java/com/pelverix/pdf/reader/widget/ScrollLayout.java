/*
 * Lays its visible children out in a horizontal row, each measured to the layout's own size, and
 * shows one at a time by scrolling its content. Page changes animate through a Scroller that
 * computeScroll steps on each redraw. Touch handling decides only on release, so the content does
 * not follow the finger while dragging.
 */
package com.pelverix.pdf.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages its children side by side, one screen wide each; scrollToScreen moves to one, and a
 * horizontal fling moves to the next or previous unless setIsScroll(false).
 */
public class ScrollLayout extends ViewGroup {
    private final Scroller mScroller;
    private int mCurScreen;
    private boolean mIsScroll = true;
    private float mDownX;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void setIsScroll(boolean isScroll) {
        mIsScroll = isScroll;
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Passing the layout's own specs makes each child as wide as the layout, which is why
            // screen index times width gives the page offset.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Re-aligns to the current page after a size change, e.g. an offset of 2160 at width 1080
        // and screen 2.
        scrollTo(mCurScreen * getMeasuredWidth(), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }

    public void scrollToScreen(int screen) {
        // Clamped to the child range. With no children, min gives -1 and max lifts it to 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        mCurScreen = screen;
        int delta = screen * getWidth() - getScrollX();
        // The duration equals the distance in pixels, read as milliseconds, so moving 1080 px
        // takes 1080 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mIsScroll) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        }
        // Takes the drag from the children once it has moved more than an eighth of the width, 135
        // px on a 1080 px layout.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > getWidth() / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsScroll) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - mDownX;
            // A release more than a quarter width from the down point flips the page. A leftward
            // swipe (negative dx) goes to the next screen.
            if (dx < -getWidth() / 4f) {
                scrollToScreen(mCurScreen + 1);
            } else if (dx > getWidth() / 4f) {
                scrollToScreen(mCurScreen - 1);
            }
        }
        return true;
    }
}
