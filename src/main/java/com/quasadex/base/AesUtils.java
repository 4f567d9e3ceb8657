package com.quasadex.base;

import java.io.IOException;

/**
 * The seal manager's AES helper: the same thing as {@link com.quasadex.seseal.AesUtils} (AES/ECB/PKCS5,
 * text key zero-padded to 16 bytes, Base64 text), under the name SealManager uses; a value that does
 * not decrypt is an IOException, as SealManager.installSeal declares.
 */
public class AesUtils extends com.quasadex.seseal.AesUtils {

	/**
	 * The original exception is kept as the cause, so the crypto error stays visible in the trace.
	 */
	public static String decrypttoStr(String b64, String key) throws IOException {
		try {
			return com.quasadex.seseal.AesUtils.decrypttoStr(b64, key);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
