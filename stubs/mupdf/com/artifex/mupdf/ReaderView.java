package com.artifex.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Stand-in for the vendor's MuPDF viewer (outside code that can't be had), written from its
 * callers: an AdapterView that shows one page of its adapter at a time, centred; a horizontal
 * fling turns the page, a tap and a long press go to onTapUp/onTapLongPress, a drag to
 * onDocMotion. The statics are the viewer state its callers read.
 */
public class ReaderView extends AdapterView<Adapter> implements Runnable {

	public static boolean mReflow = false;
	/** Zoom of the page on show (1 = page fitted into the view). */
	public static float mScale = 1.0f;
	public static boolean mScaling = false;
	public static boolean isScrollFinished = true;

	private static final int MIN_FLING_VELOCITY = 1000;

	private Adapter mAdapter;
	private int mCurrent;
	private View mChild;
	protected final Scroller mScroller;
	private final GestureDetector mGestureDetector;

	public ReaderView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTapUp(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				onTapLongPress((int) e.getX(), (int) e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				onDocMotion();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (Math.abs(vx) > MIN_FLING_VELOCITY && Math.abs(vx) > Math.abs(vy)) {
					if (vx < 0) {
						moveToNext();
					} else {
						moveToPrevious();
					}
				}
				return true;
			}
		});
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrent = 0;
		removeAllViewsInLayout();
		mChild = null;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mChild;
	}

	@Override
	public void setSelection(int position) {
		setDisplayedViewIndex(position);
	}

	public View getDisplayedView() {
		return mChild;
	}

	public int getDisplayedViewIndex() {
		return mCurrent;
	}

	/** Shows page i (ignored when out of range). */
	public void setDisplayedViewIndex(int i) {
		if (mAdapter == null || i < 0 || i >= mAdapter.getCount()) {
			return;
		}
		mCurrent = i;
		removeAllViewsInLayout();
		mChild = mAdapter.getView(i, null, this);
		addViewInLayout(mChild, 0, generateDefaultLayoutParams(), true);
		requestLayout();
		invalidate();
		onMoveToChild(i);
	}

	public void moveToNext() {
		setDisplayedViewIndex(mCurrent + 1);
	}

	public void moveToPrevious() {
		setDisplayedViewIndex(mCurrent - 1);
	}

	protected void onMoveToChild(int i) {
	}

	protected void onTapUp(float x, float y) {
	}

	protected void onTapLongPress(int x, int y) {
	}

	protected void onDocMotion() {
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mChild == null) {
			return;
		}
		int w = right - left, h = bottom - top;
		if (mChild instanceof PageView) {
			((PageView) mChild).setParentSize(w, h);
		}
		mChild.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int cw = mChild.getMeasuredWidth(), ch = mChild.getMeasuredHeight();
		int l = (w - cw) / 2, t = (h - ch) / 2;
		mChild.layout(l, t, l + cw, t + ch);
		if (mChild instanceof PageView) {
			((PageView) mChild).publish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/** Takes one step of the scroller, and lays out again while it runs. */
	@Override
	public void run() {
		isScrollFinished = !mScroller.computeScrollOffset();
		requestLayout();
		if (!isScrollFinished) {
			post(this);
		}
	}
}
