package com.quasadex.seseal;

import com.quasadex.seseal.gm.signature.GMSignatureUtil;
import com.quasadex.seseal.pkcs7.PKCS7SignartureUtil;
import com.quasadex.seseal.tx.signature.TXSignatureUtil;

/**
 * Writer of signatures of a seal format (HSConstant.SEAL_DATA_TYPE_*): TX, GM or PKCS#7.
 */
public class SESigntureUtilFactory {

	public static ISESignatureUtil getInstance(int sealFormatType) {
		if (sealFormatType == HSConstant.SEAL_DATA_TYPE_GM) {
			return new GMSignatureUtil();
		} else if (sealFormatType == HSConstant.SEAL_DATA_TYPE_PKCS7) {
			return new PKCS7SignartureUtil();
		}
		// Any type other than GM or PKCS#7, including unknown ones, gets the TX writer.
		return new TXSignatureUtil();
	}
}
