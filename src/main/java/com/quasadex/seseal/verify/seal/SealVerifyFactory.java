/*
 * Picks the seal verifier from the seal.edition setting: 2 gives SealVerifyServer, while a missing
 * value or any other number gives SealVerifyLocal.
 */
package com.quasadex.seseal.verify.seal;

import com.quasadex.seseal.Config;

public class SealVerifyFactory
{
  public static ISealVerify getInstance()
  {
    String seal_edition = Config.getProperty("seal.edition");
    if (seal_edition == null) {
      return new SealVerifyLocal();
    }
    // A non-numeric value throws NumberFormatException.
    if (2 == Integer.valueOf(seal_edition).intValue()) {
      return new SealVerifyServer();
    }
    return new SealVerifyLocal();
  }
}
