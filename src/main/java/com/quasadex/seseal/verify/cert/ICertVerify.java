/*
 * Pairs each throwing certificate check with a form that returns a Result, and adds a per-item
 * check returning ResultDetail lists; CertVerifyLocal implements it against locally configured
 * chains.
 */
package com.quasadex.seseal.verify.cert;

import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;

import java.util.Date;
import java.util.List;

public abstract interface ICertVerify
{
  public abstract void verify(String cert, Date verifyTime)
    throws Exception;
  
  public abstract void verifyCertAndSignature(byte[] data, String cert, String signature)
    throws Exception;
  
  public abstract Result verifyReturnResult(String cert, Date verifyTime)
    throws Exception;
  
  public abstract Result verifyCertAndSignatureReturnResult(byte[] data, String cert, String signature)
    throws Exception;
  
  public abstract List<ResultDetail> verifyCertItem(String cert, Date verifyTime, int verifyItem)
    throws Exception;
}
