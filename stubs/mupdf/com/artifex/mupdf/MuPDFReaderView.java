package com.artifex.mupdf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.widget.Scroller;

import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.verify.SealSignature;
import com.quasadex.pdf.seal.verify.SealVerifyView;

/**
 * Stand-in for the vendor's MuPDF viewer (outside code that can't be had), written from its
 * callers: the reader of a MuPDFCore document. A tap on a signature shows its outline with the
 * verify and recover buttons (SealVerifyView); a tap on those goes to the menu hooks, a tap
 * elsewhere on the page to onTapMainDocArea. The callers override the hooks.
 */
public class MuPDFReaderView extends ReaderView {

	private final Activity mActivity;
	private SealVerifyView mVerifyView;
	private SealSignature mShownSignature;

	public MuPDFReaderView(Activity activity, MuPDFCore core) {
		super(activity);
		mActivity = activity;
	}

	protected void onTapMainDocArea() {
	}

	protected void onTapSignatureArea(IPDFSignature signature, float x, float y) {
	}

	protected void onPDFMenuClickVerifySignature(IPDFSignature signature) {
		hideVerifyView();
	}

	protected void onPDFMenuClickDeleteSignature(IPDFSignature signature) {
		hideVerifyView();
	}

	@Override
	protected void onMoveToChild(int i) {
		mVerifyView = null;
		mShownSignature = null;
	}

	@Override
	protected void onTapUp(float x, float y) {
		PageView page = (PageView) getDisplayedView();
		if (page == null) {
			return;
		}
		float s = page.getScale();
		PointF point = new PointF((x - page.getLeft()) / s, (y - page.getTop()) / s);
		if (mVerifyView != null && mVerifyView.isShowing() && mShownSignature != null) {
			if (mVerifyView.tapOnVerify(point)) {
				onPDFMenuClickVerifySignature(mShownSignature);
				return;
			}
			if (mVerifyView.tapOnDelete(point)) {
				onPDFMenuClickDeleteSignature(mShownSignature);
				return;
			}
		}
		if (mVerifyView == null) {
			mVerifyView = new SealVerifyView(mActivity);
		}
		SealSignature signature = mVerifyView.tapOnSignature(page.getPage(), point);
		if (signature == null) {
			hideVerifyView();
			onTapMainDocArea();
			return;
		}
		if (mVerifyView.getParent() == null) {
			page.addView(mVerifyView);
		}
		mShownSignature = signature;
		mVerifyView.show(signature);
		onTapSignatureArea(signature, point.x, point.y);
	}

	private void hideVerifyView() {
		if (mVerifyView != null && mVerifyView.getParent() != null) {
			((PageView) mVerifyView.getParent()).removeView(mVerifyView);
		}
		mVerifyView = null;
		mShownSignature = null;
	}

	/** Back to the page fitted into the view. */
	public void resumePageScale() {
		mScale = 1.0f;
		requestLayout();
	}

	public boolean isPageDrawFinished() {
		PageView page = (PageView) getDisplayedView();
		return page != null && page.isDrawFinished();
	}

	/** A point of this view in page space of the page on show. */
	public Point getRealLoc(Point point) {
		PageView page = (PageView) getDisplayedView();
		if (page == null) {
			return null;
		}
		float s = page.getScale();
		return new Point((int) ((point.x - page.getLeft()) / s), (int) ((point.y - page.getTop()) / s));
	}

	public float getCurrentScale() {
		return mScale;
	}

	/** Where the page on show is, in this view. */
	public Rect getCurrentView() {
		PageView page = (PageView) getDisplayedView();
		return page == null ? new Rect() : new Rect(page.getLeft(), page.getTop(), page.getRight(), page.getBottom());
	}

	public void restoreView(float scale, Rect rect) {
		mScale = scale;
		requestLayout();
	}

	public Scroller getmScroller() {
		return mScroller;
	}

	public void clearReaderView() {
		removeAllViewsInLayout();
		setAdapter(null);
	}
}
