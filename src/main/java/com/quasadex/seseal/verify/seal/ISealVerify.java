/*
 * A seal verifier collects check items through addVerifyItem and checks a seal string at a given
 * time, returning either one Result or a list of ResultDetail.
 */
package com.quasadex.seseal.verify.seal;

import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;

import java.util.Date;
import java.util.List;

public abstract interface ISealVerify
{
  public abstract void addVerifyItem(ISealVerifyItem verifyItem);
  
  public abstract Result verify(String seal, Date verifyTime)
    throws Exception;
  
  public abstract List<ResultDetail> verifyDetail(String seal, Date verifyTime, int verifyItem, boolean option)
    throws Exception;
}
