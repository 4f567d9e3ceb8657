package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * Stand-in for the vendor's MuPDF viewer (outside code that can't be had), written from its
 * callers: what the signer asks of the page on show. "Page space" is PDF points, origin top left
 * of the displayed page, y down.
 */
public interface MuPDFView {

	/** Size of the page view in pixels. */
	Point getPageSize();

	int getCurrentPage();

	/** A rectangle of the page view (pixels) in page space. */
	RectF getRealRect(RectF viewRect);

	RectF getRealRectText(RectF viewRect);

	RectF getRealRectWrite(RectF viewRect);

	/** As getRealRect, for a rectangle of a write pad drawn at PageView.wscale. */
	RectF getRealRectTemp(RectF viewRect);

	void addWritePad(Context context);
}
