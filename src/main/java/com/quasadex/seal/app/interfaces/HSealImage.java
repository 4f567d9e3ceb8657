package com.quasadex.seal.app.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quasadex.seal.app.bean.PicBean;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.ISignatureParser;
import com.quasadex.seseal.SESealParseFactory;
import com.quasadex.seseal.SESignatureParseFactory;

/**
 * The seal picture of a signature (Base64, any format): its parser, or null when the signature does
 * not parse, and the picture (type 100: any signature format).
 */
public class HSealImage {
	private ISignatureParser parser;
	private Bitmap bitmap;

	public HSealImage(Context context, String signatureB64, int checked) {
		try {
			// 100 is the any-format type, so the factory tries GM, TX and then PKCS#7.
			parser = SESignatureParseFactory.getInstance(signatureB64, 100);
			ISealParser seal = SESealParseFactory.getInstance(parser.getSealB64());
			byte[] pic = seal.getSealPic();
			// decodeByteArray returns null for bytes it cannot decode, so bitmap can be null
			// without an exception.
			bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ISignatureParser getParser() {
		return parser;
	}

	public PicBean getPicBean() {
		return new PicBean(bitmap);
	}

	Bitmap getBitmap() {
		return bitmap;
	}
}
