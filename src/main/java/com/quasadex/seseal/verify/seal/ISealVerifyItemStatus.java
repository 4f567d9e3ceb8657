/*
 * Seal check item that takes a certificate string and a time and fails with VerifyException.
 */
package com.quasadex.seseal.verify.seal;

import com.quasadex.seseal.verify.VerifyException;

import java.util.Date;

public abstract interface ISealVerifyItemStatus
  extends ISealVerifyItem
{
  public abstract void verify(String cert, Date verifyTime)
    throws VerifyException;
}
