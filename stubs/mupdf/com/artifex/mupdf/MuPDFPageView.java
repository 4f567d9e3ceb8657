package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;

import com.quasadex.pdf.seal.written.views.SignaturePad;

/**
 * Stand-in for the vendor's MuPDF viewer (outside code that can't be had), written from its
 * callers: a page view that converts the signer's view rectangles into page space.
 */
public class MuPDFPageView extends PageView implements MuPDFView {

	public MuPDFPageView(Context context, MuPDFCore core) {
		super(context, core);
	}

	@Override
	public Point getPageSize() {
		return new Point(getWidth(), getHeight());
	}

	@Override
	public int getCurrentPage() {
		return mPageNumber;
	}

	@Override
	public RectF getRealRect(RectF viewRect) {
		float s = getScale();
		return new RectF(viewRect.left / s, viewRect.top / s, viewRect.right / s, viewRect.bottom / s);
	}

	@Override
	public RectF getRealRectText(RectF viewRect) {
		return getRealRect(viewRect);
	}

	@Override
	public RectF getRealRectWrite(RectF viewRect) {
		return getRealRect(viewRect);
	}

	@Override
	public RectF getRealRectTemp(RectF viewRect) {
		float s = getScale() * wscale;
		return new RectF(viewRect.left / s, viewRect.top / s, viewRect.right / s, viewRect.bottom / s);
	}

	/** Puts a handwriting pad over the page. */
	@Override
	public void addWritePad(Context context) {
		addView(new SignaturePad(context));
	}
}
