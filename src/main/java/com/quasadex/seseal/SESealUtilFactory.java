/*
 * Returns a new seal utility for the GM or TX format type, and null for any other value, such as
 * SEAL_DATA_TYPE_PKCS7.
 */
package com.quasadex.seseal;

import com.quasadex.seseal.gm.seal.GMSealUtil;
import com.quasadex.seseal.tx.seal.TXSealUtil;

public abstract class SESealUtilFactory {
	public static ISESealUtil getInstance(int sigSealType) {
		if (sigSealType == HSConstant.SEAL_DATA_TYPE_GM) {
			return new GMSealUtil();
		} else if(sigSealType == HSConstant.SEAL_DATA_TYPE_TX) {
			return new TXSealUtil();
		}
		return null;
	}
}
