/*
 * Seal check item over a signing time, a validity window and a verification time, with checkTime
 * as a switch, failing with VerifyException.
 */
package com.quasadex.seseal.verify.seal;

import com.quasadex.seseal.verify.VerifyException;

import java.util.Date;

public abstract interface ISealVerifyItemTime
  extends ISealVerifyItem
{
  public abstract void verify(Date signTime, Date validStart, Date validEnd, Date verifyTime, boolean checkTime)
    throws VerifyException;
}
