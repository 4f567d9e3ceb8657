/*
 * Holds one Bitmap under a lock, recycling the previous bitmap when it is replaced by a different
 * one or dropped.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;

public class BitmapHolder
{
	private Bitmap bm = null;

	synchronized public void setBm(Bitmap bm) {
		if (this.bm != null && this.bm != bm)
			this.bm.recycle();
		this.bm = bm;
	}

	synchronized public void drop() {
		if (bm != null)
			bm.recycle();
		bm = null; 
	}

	synchronized public Bitmap getBm() {
		return bm;
	}
}
