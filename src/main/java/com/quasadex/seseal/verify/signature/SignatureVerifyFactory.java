/*
 * Picks a signature verifier by mode: 1 yields SignatureVerifySingle from the context alone, and
 * any other value yields SignatureVerify, which also gets ip.
 */
package com.quasadex.seseal.verify.signature;

import android.content.Context;

public class SignatureVerifyFactory {
	/**
	 * 获取签名验证接口
	 * <p>
	 * CTSDK_MODE 为 1 时使用单机模式，否则使用云印API SDK模式
	 */
	public static ISignatureVerfiy getInstance(int CTSDK_MODE, Context context, String ip) {

		if (CTSDK_MODE == 1) {
			return new SignatureVerifySingle(context);
		} else {
			return new SignatureVerify(context, ip);
		}

	}
}
