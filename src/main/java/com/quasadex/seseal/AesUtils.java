package com.quasadex.seseal;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org3.bouncycastle.util.encoders.Base64;

/**
 * AES (ECB, PKCS#5 padding) with a text key: its UTF-8 bytes, zero-padded or cut to 16 bytes.
 * com.quasadex.base.AesUtils is the same thing under another name (decrypttoStr is its caller's).
 */
public class AesUtils {

	public static byte[] encrypt(byte[] data, String key) throws Exception {
		return crypt(Cipher.ENCRYPT_MODE, data, key);
	}

	public static String encrypttoStr(String plain, String key) throws Exception {
		// Returns Base64 text of the ciphertext.
		return new String(Base64.encode(encrypt(plain.getBytes("UTF-8"), key)));
	}

	public static String decrypttoStr(String b64, String key) throws Exception {
		// A wrong key normally fails the padding check and throws.
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(b64), key), "UTF-8");
	}

	private static byte[] crypt(int mode, byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Always AES-128. A key of "abc" becomes its 3 bytes plus 13 zero bytes; a 20-byte key
		// keeps its first 16 bytes.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return cipher.doFinal(data);
	}
}
