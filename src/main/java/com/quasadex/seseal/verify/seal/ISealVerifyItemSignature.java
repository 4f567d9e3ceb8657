/*
 * Seal check item that verifies a signature value over data using a certificate and a named
 * algorithm, failing with VerifyException.
 */
package com.quasadex.seseal.verify.seal;

import com.quasadex.seseal.verify.VerifyException;

public abstract interface ISealVerifyItemSignature
  extends ISealVerifyItem
{
  public abstract void verify(byte[] data, byte[] signatureValue, String cert, String algorithm)
    throws VerifyException;
}
