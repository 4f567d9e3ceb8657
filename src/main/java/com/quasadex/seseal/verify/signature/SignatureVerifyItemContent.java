/*
 * Checks a signature's digest. verfiy hashes the raw content, or the CMS signature content if
 * there is none, with the named algorithm, compares the hash byte for byte with the expected
 * digest, and throws VerifyException on a mismatch. verifyDigestOnly compares two precomputed
 * digests directly.
 */
package com.quasadex.seseal.verify.signature;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.verify.VerifyException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SignatureVerifyItemContent implements ISignatureVerifyItem {

	public SignatureVerifyItemContent() {

	}

	/**
	 * Raw content wins when both are given: rawContentSigCMS is hashed only when rawContent is
	 * null, and each branch reports a mismatch under its own error code.
	 */
	public void verfiy(byte[] rawContent, byte[] rawContentSigCMS,
					   byte[] digest, String digestAlg) throws VerifyException {

		if (rawContent != null) {
			boolean isValid = false;
			try {
				isValid = verifyDigest(rawContent, digest,
						digestAlg);
			} catch (NoSuchAlgorithmException e) {

				// An unknown algorithm name is only printed here; isValid stays false, so it
				// surfaces as a digest mismatch.
				e.printStackTrace();
			}
			if (!isValid) {
				throw new VerifyException(
						HSConstant.HSR_SEAL_SIGNATURE_DIGEST,
						"\u7b7e\u540d\u6458\u8981\u9519\u8bef");
			}
		} else if (rawContentSigCMS != null) {

			boolean isValid = false;
			try {
				isValid = verifyDigest(rawContentSigCMS, digest,
						digestAlg);
			} catch (NoSuchAlgorithmException e) {

				e.printStackTrace();
			}
			if (!isValid) {
				throw new VerifyException(
						HSConstant.HSR_VERIFY_SIGNATURE_DIGEST,
						"\u7b7e\u540d\u6458\u8981\u9519\u8bef");
			}
		} else {
			// Both inputs null counts as a failed digest check, not a pass.
			throw new VerifyException(HSConstant.HSR_VERIFY_SIGNATURE_DIGEST,
					"\u7b7e\u540d\u6458\u8981\u9519\u8bef");
		}
	}

	/**
	 * 验证摘要
	 */
	public void verifyDigestOnly(byte[] rawContentDigest, byte[] digest)
			throws VerifyException {
		// Arrays.equals treats two null arrays as equal, so null on both sides passes.
		if (!Arrays.equals(rawContentDigest, digest))
			throw new VerifyException(
					-2146500517,
					"\u7535\u5b50\u7b7e\u540d\u9a8c\u8bc1\u5931\u8d25");

	}

	private boolean verifyDigest(byte[] rawContent, byte[] digest,
			String digestAlg) throws NoSuchAlgorithmException {
		byte[] localDigest = MessageDigest.getInstance(digestAlg).digest(
				rawContent);

		return Arrays.equals(localDigest, digest);
	}

}
