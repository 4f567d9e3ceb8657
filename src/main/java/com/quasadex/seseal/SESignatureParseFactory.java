package com.quasadex.seseal;

import com.quasadex.seseal.gm.signature.parse.GMSignatureParser;
import com.quasadex.seseal.pkcs7.parse.PKCS7SignatureParse;
import com.quasadex.seseal.tx.signature.parse.TXSignatureParser;

/**
 * Parser of a Base64 signature by its format (HSConstant.SEAL_DATA_TYPE_*); any other type tries
 * GM, TX and PKCS#7 in turn.
 */
public class SESignatureParseFactory {

	public static ISignatureParser getInstance(String signatureB64, int type) throws Exception {
		if (type == HSConstant.SEAL_DATA_TYPE_GM) {
			return new GMSignatureParser(signatureB64);
		} else if (type == HSConstant.SEAL_DATA_TYPE_TX) {
			return new TXSignatureParser(signatureB64);
		} else if (type == HSConstant.SEAL_DATA_TYPE_PKCS7) {
			return new PKCS7SignatureParse(signatureB64);
		}
		// The first parser that constructs without throwing wins, so the order decides which
		// format applies.
		for (int t : new int[] { HSConstant.SEAL_DATA_TYPE_GM, HSConstant.SEAL_DATA_TYPE_TX, HSConstant.SEAL_DATA_TYPE_PKCS7 }) {
			try {
				return getInstance(signatureB64, t);
			} catch (Exception e) {
				// not this format, try the next
			}
		}
		// All three formats failed; their individual exceptions are dropped.
		throw new Exception("no this type.");
	}
}
