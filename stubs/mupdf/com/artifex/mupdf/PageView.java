package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.quasadex.pdf.seal.verify.PDFSealVerifier;

/**
 * Stand-in for the vendor's MuPDF viewer (outside code that can't be had), written from its
 * callers: one page, rendered with MuPDFCore.drawPage to fit the reader and scaled by the reader's
 * zoom, with the verifier's marks of its signatures drawn over it. The statics describe the page
 * on show, as the overlays read them.
 */
public class PageView extends ViewGroup {

	/** Pixels per page point of the page on show. */
	public static float scale = 1.0f;
	/** Zoom of write pads drawn over the page. */
	public static float wscale = 1.0f;
	/** Size in pixels of the page on show. */
	public static int width, height;
	/** Offset of the page on show in the reader. */
	public static float templeftoff, temptopoff;

	protected final Context mContext;
	protected final MuPDFCore mCore;
	protected int mPageNumber = -1;
	private PointF mSize; // page size in points
	private Point mParentSize = new Point();
	private float mSourceScale; // fits the page into the reader
	private Bitmap mBitmap;
	private boolean mDrawFinished;

	public PageView(Context context, MuPDFCore core) {
		super(context);
		mContext = context;
		mCore = core;
		setWillNotDraw(false);
		setBackgroundColor(Color.WHITE);
	}

	public void setPage(int page, PointF size) {
		mPageNumber = page;
		mSize = size;
		mBitmap = null;
		mDrawFinished = false;
		requestLayout();
	}

	public int getPage() {
		return mPageNumber;
	}

	public boolean isDrawFinished() {
		return mDrawFinished;
	}

	/** Pixels per page point, the reader's zoom included. */
	public float getScale() {
		return mSourceScale * ReaderView.mScale;
	}

	/** Fits the page into the reader's size; renders it again when that changed. */
	void setParentSize(int w, int h) {
		if (mSize == null || w <= 0 || h <= 0) {
			return;
		}
		if (mBitmap != null && mParentSize.x == w && mParentSize.y == h) {
			return;
		}
		mParentSize.set(w, h);
		mSourceScale = Math.min(w / mSize.x, h / mSize.y);
		int bw = Math.max(1, (int) (mSize.x * mSourceScale));
		int bh = Math.max(1, (int) (mSize.y * mSourceScale));
		mBitmap = mCore.drawPage(mPageNumber, bw, bh, 0, 0, bw, bh);
		mDrawFinished = true;
		PDFSealVerifier.getInstance(mContext).createVerifyTaskInPage(mPageNumber, this, null).execute();
	}

	int getPageWidth() {
		return mSize == null ? 0 : (int) (mSize.x * getScale());
	}

	int getPageHeight() {
		return mSize == null ? 0 : (int) (mSize.y * getScale());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getPageWidth(), getPageHeight());
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getPageWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getPageHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
		PDFSealVerifier.getInstance(mContext).drawSignatureOnPageView(mPageNumber, this, getScale(), canvas);
	}

	/** The page's pixels as drawn: the rendered page under the signature marks. */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** Makes this the page on show for the overlays' statics. */
	void publish() {
		scale = getScale();
		width = getWidth();
		height = getHeight();
		templeftoff = getLeft();
		temptopoff = getTop();
	}
}
