package com.quasadex.seal.app.bean;

import android.graphics.Bitmap;

/**
 * The seal picture of a sealed source, as SealFactory.showSeal(String, int) returns it.
 */
public class PicBean {
	private Bitmap bitmap;

	/**
	 * bitmap may be null when the seal picture did not decode (see HSealImage).
	 */
	public PicBean(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
