package com.quasadex.seal.app.interfaces;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows the seal picture of a signature (Base64) that the facades put below the sealed text.
 */
public class SealImage extends ImageView {

	public SealImage(Context context, String signatureB64, int checked) {
		super(context);
		// A signature that does not parse shows no picture, because the bitmap is null.
		setImageBitmap(new HSealImage(context, signatureB64, checked).getBitmap());
	}
}
