/*
 * Chooses a seal parser for Base64 seal data, either by the declared format type or by trying the
 * GM parser first and then the TX parser. If no parser can be built, it throws a generic
 * Exception.
 */
package com.quasadex.seseal;

import com.quasadex.seseal.gm.seal.parse.GMSealParser;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;

public class SESealParseFactory {

	public static ISealParser getInstance(String sealB64Value, int sigSealType) throws Exception {
		ISealParser parser = null;
		if (sigSealType == HSConstant.SEAL_DATA_TYPE_GM) {
			parser = new GMSealParser(sealB64Value);
		} else if(sigSealType == HSConstant.SEAL_DATA_TYPE_TX) {
			parser = new TXSealParse(sealB64Value);
		} else {
			// For any other type, such as SEAL_DATA_TYPE_PKCS7, a constructor failure is swallowed
			// so that the next parser can be tried. In the GM and TX branches above, the
			// constructor's exception reaches the caller instead.
			try {
				parser = new GMSealParser(sealB64Value);
			} catch (Exception e) {
			}
			if (parser == null) {
				try {
					parser = new TXSealParse(sealB64Value);
				} catch (Exception e) {
				}
			}
		}
		if (parser == null) {
			throw new Exception("no this type.");
		}
		return parser;
	}

	public static ISealParser getInstance(String sealB64Value) throws Exception {
		ISealParser parser = null;
		try {
			parser = new GMSealParser(sealB64Value);
		} catch (Exception e) {
		}
		if (parser == null) {
			try {
				parser = new TXSealParse(sealB64Value);
			} catch (Exception e) {
			}
		}
		if (parser == null) {
			throw new Exception("no this type.");
		}
		return parser;
	}
}
