/*
 * Applies to seals of every version: a sign time after the validity end fails whether or not
 * checkTime is set, while the verify time is held to the validity window only when checkTime is
 * true; a null bound is not checked.
 */
package com.quasadex.seseal.verify.seal.impl.gm;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.verify.VerifyException;
import com.quasadex.seseal.verify.seal.ISealVerifyItemTime;

import java.util.Date;

/**
 * Checks a GM seal's dates: issued before its end, and, when checkTime is set, the verify time
 * within its validity.
 */
public class SealVerifyItemTimeGM implements ISealVerifyItemTime {

	public boolean needVerify(ISealParser parser, int[] items) {
		return true;
	}

	public void verify(Date signTime, Date validStart, Date validEnd, Date verifyTime, boolean checkTime)
			throws VerifyException {
		if (signTime != null && validEnd != null && signTime.after(validEnd)) {
			throw new VerifyException(HSConstant.HSR_SEAL_INVALID_DATE, HSConstant.HSR_SEAL_INVALID_DATE_MSG);
		}
		if (!checkTime) {
			return;
		}
		// With no verify time the current clock is used, so a seal whose validity ended yesterday
		// fails today.
		Date time = verifyTime == null ? new Date() : verifyTime;
		if ((validStart != null && time.before(validStart)) || (validEnd != null && time.after(validEnd))) {
			throw new VerifyException(HSConstant.HSR_SEAL_INVALID_DATE, HSConstant.HSR_SEAL_INVALID_DATE_MSG);
		}
	}
}
