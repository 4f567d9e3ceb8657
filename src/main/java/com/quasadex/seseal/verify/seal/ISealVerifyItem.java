/*
 * One seal check, which decides from the seal parser and an int array whether it applies.
 */
package com.quasadex.seseal.verify.seal;

import com.quasadex.seseal.ISealParser;

public interface ISealVerifyItem
{
  public boolean needVerify(ISealParser parser, int[] items);
}
