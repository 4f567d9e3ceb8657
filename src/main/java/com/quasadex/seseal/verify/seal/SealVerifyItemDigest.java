/*
 * Compares a message's digest with an expected value and reports either a mismatch or an unknown
 * algorithm as a VerifyException carrying HSR_SEAL_FALSIFIED_CODE.
 */
package com.quasadex.seseal.verify.seal;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.verify.VerifyException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

public class SealVerifyItemDigest
  implements ISealVerifyItem
{
  /**
   * Returns false for every parser and argument array.
   */
  public boolean needVerify(ISealParser parser, int[] args)
  {
    return false;
  }
  
  public void verify(String digestAlg, byte[] msg, byte[] digestBytes)
    throws VerifyException
  {
    try
    {
      MessageDigest messageDigest;
      try
      {
        // Tries the provider registered as BC first, and falls back to the default providers if
        // none has that name.
        messageDigest = MessageDigest.getInstance(digestAlg, "BC");
      }
      catch (NoSuchProviderException e)
      {
        messageDigest = MessageDigest.getInstance(digestAlg);
      }
      byte[] digestBytesMsg = messageDigest.digest(msg);
      // Arrays.equals requires equal length and equal bytes, so a truncated expected digest also
      // counts as tampering.
      if (!Arrays.equals(digestBytesMsg, digestBytes)) {
        throw new VerifyException(HSConstant.HSR_SEAL_FALSIFIED_CODE, "印章已被篡改");
      }
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
      // An unknown algorithm name is reported with the same code and message as a digest mismatch.
      throw new VerifyException(HSConstant.HSR_SEAL_FALSIFIED_CODE, "印章已被篡改");
    }
  }
}
