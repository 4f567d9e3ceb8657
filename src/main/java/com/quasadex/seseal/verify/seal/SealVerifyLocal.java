/*
 * Verifies a seal string in-process. A parser is picked by type, or found by trying GMSealParser
 * and then TXSealParse. The parsed fields then go through the built-in GM checks, or through the
 * TX time and digest checks plus any items registered with addVerifyItem. verify stops at the
 * first failing check and returns one Result. verifyDetail runs the checks chosen by a bit mask
 * and collects one ResultDetail per check, whether it passed or failed. The registered items list
 * is read only for TX-parsed version 2 seals.
 */
package com.quasadex.seseal.verify.seal;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.gm.seal.parse.GMSealParser;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.quasadex.seseal.verify.VerifyException;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;
import com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemIssuerCertGM;
import com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemSignatureGM;
import com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemTimeGM;
import com.quasadex.seseal.verify.seal.impl.tx.SealVerifyItemTimeTX;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SealVerifyLocal implements ISealVerify{
	/**
	 * Items are kept in insertion order. Each check that reads this list runs once for every
	 * matching item, so with no item of a given kind that check is skipped entirely.
	 */
	private List<ISealVerifyItem> items = new ArrayList<ISealVerifyItem>();
	public void addVerifyItem(ISealVerifyItem v){
		this.items.add(v);
	}
	
	/**
	 * An explicit GM or TX type lets that parser's exception propagate. Any other type tries
	 * GMSealParser first and uses TXSealParse only if the first construction failed. Both
	 * exceptions are swallowed, so the caller sees only the final "Can not parse" exception.
	 */
	private ISealParser getSealParser(String seal,int type) throws Exception{
		ISealParser isp = null;
		if(type == HSConstant.SEAL_DATA_TYPE_GM){
			isp = new GMSealParser(seal);
		}else if(type == HSConstant.SEAL_DATA_TYPE_TX){
			isp = new TXSealParse(seal);
		}else{
			try{
				isp = new GMSealParser(seal);
			}catch(Exception e){
				
			}
			try{
				if(null == isp)
					isp = new TXSealParse(seal);
			}catch(Exception e){
				
			}
		}
		if(null == isp)
			throw new Exception("Can not parse this Seal");
		return isp;
	}
	
	/**
	 * The checks run in a fixed order, and the first VerifyException becomes the returned Result,
	 * so later checks never run after a failure. An empty Result means every check that ran
	 * passed.
	 */
	private Result verify(String seal,Date time,int type) throws Exception{
		ISealParser isp = this.getSealParser(seal, type);
		if(isp instanceof GMSealParser){
			//国密检查
			if(2 == isp.getSealVersion()){ //国密算法v2印章验证
				try{
					new SealVerifyItemSignatureGM().verify(isp.getTBSign(),
							   							   isp.getSignedData(),
							   							   isp.getSealMakerCert(),
							   							   isp.getSignatureAlgorithm());
				}catch(VerifyException ve){
					return new Result(ve.getErrorCode(),ve.getErrorMessage());
				}
				try{
					new SealVerifyItemIssuerCertGM().verify(isp.getSealMakerCert(), time);
				}catch(VerifyException ve){
					return new Result(ve.getErrorCode(),ve.getErrorMessage());
				}
			}else{ //非v2就是v1
            	// Any other version is treated as a plain digest. The to-be-signed bytes are
            	// hashed with the algorithm name the seal carries, and a mismatch with the signed
            	// data is reported as falsified. An unknown algorithm name throws from getInstance
            	// instead of giving a Result.
            	byte[] mi = MessageDigest.getInstance(isp.getSignatureAlgorithm()).digest(isp.getTBSign());
            	if(!Arrays.equals(mi, isp.getSignedData())){
            		return new Result(HSConstant.HSR_SEAL_FALSIFIED_CODE,"印章已被篡改");
            	}
			}
			//公共
			try{
				// The time check runs for both GM versions, after integrity. Its last argument is
				// fixed to true here, while verifyDetail passes the caller's flag.
				new com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemTimeGM().verify(
						isp.getIssuerTime(),
						isp.getSealStartTime(),
						isp.getSealExpiryTime(),time,true);
			}catch(VerifyException ve){
				return new Result(ve.getErrorCode(),ve.getErrorMessage());
			}
		}
		if(isp instanceof TXSealParse){
			try{
				// For TX seals the time check comes first, so an out-of-date seal is reported
				// before any integrity failure.
				new SealVerifyItemTimeTX().verify(
						isp.getIssuerTime(),
						isp.getSealStartTime(),
						isp.getSealExpiryTime(),time,true);
			}catch(VerifyException ve){
				return new Result(ve.getErrorCode(),ve.getErrorMessage());
			}
			//完整性校验
			//v1
			if(isp.getSealVersion() == 1){
				try{
					new SealVerifyItemDigest().verify(isp.getSignatureAlgorithm(), 
							isp.getTBSign(),isp.getSignedData());
				}catch(VerifyException ve){
					return new Result(ve.getErrorCode(),ve.getErrorMessage());
				}
			}
			//v2
			for(ISealVerifyItem it : this.items){
	        	if(it instanceof ISealVerifyItemIssuerCert && isp.getSealVersion() == 2){
	        		try{
	        			ISealVerifyItemIssuerCert issuerCertItem = (ISealVerifyItemIssuerCert)it;
	        			// The issuer certificate is looked up by serial number and checked at the
	        			// seal's issue time, not the requested time.
	        			issuerCertItem.verify(isp.getSealIssuerCertInfoSN(), isp.getIssuerTime());
	        		}catch(VerifyException ve){
	        			return new Result(ve.getErrorCode(),ve.getErrorMessage());
	        		}
	        	}
	    		if(it instanceof ISealVerifyItemSignature && isp.getSealVersion() == 2){
	        		try{
	        			ISealVerifyItemSignature signatureItem = (ISealVerifyItemSignature)it;
	        			signatureItem.verify(isp.getTBSign(),isp.getSignedData(),isp.getSealIssuerCertInfoSN(),isp.getSignatureAlgorithm());
	        		}catch(VerifyException ve){
	        			return new Result(ve.getErrorCode(),ve.getErrorMessage());
	        		}
	        	}
	    		if(it instanceof ISealVerifyItemStatus && isp.getSealVersion() == 2){
	        		try{
	        			ISealVerifyItemStatus statusItem = (ISealVerifyItemStatus)it;
	        			// Status is checked by the seal's own serial number at the requested time.
	        			statusItem.verify(isp.getSerialNumber(), time);
	        		}catch(VerifyException ve){
	        			return new Result(ve.getErrorCode(),ve.getErrorMessage());
	        		}
	        	}
			}
		}
		return new Result();
	}
	
	//check位: 1 完整性, 2 签章人证书, 4 印章状态, 8 有效期
	private List<ResultDetail> verifyDetail(String seal,Date time,int check,int type,boolean chtime) throws Exception{
		// Unlike verify, every selected check runs even after an earlier one fails. A pass adds a
		// detail with result 0 and an empty message; a failure adds the exception's code and
		// message. Example: check = VT_SEAL_SIGNATURE | VT_SEAL_DATE on a GM version 2 seal yields
		// a signature detail, then a date detail, and skips the issuer certificate. The GM path
		// never produces a status detail.
		List<ResultDetail> res = new ArrayList<ResultDetail>();
		ISealParser isp = this.getSealParser(seal, type);
		if(isp instanceof GMSealParser){
			//国密检查
			if(isp.getSealVersion() == 2){
				if((check & HSConstant.VT_SEAL_SIGNATURE) == HSConstant.VT_SEAL_SIGNATURE){
					SealVerifyItemSignatureGM signatureGM = new SealVerifyItemSignatureGM();
					ResultDetail rd = new ResultDetail(HSConstant.VT_SEAL_SIGNATURE,0,"");
					try{
						signatureGM.verify(isp.getTBSign(), isp.getSignedData(), isp.getSealMakerCert(), isp.getSignatureAlgorithm());
						res.add(rd);
					}catch(VerifyException ve){
						rd.setResult(ve.getErrorCode());
						rd.setMessage(ve.getErrorMessage());
						res.add(rd);
					}
				}
				if((check & HSConstant.VT_SEAL_ISSUER_CERT) == HSConstant.VT_SEAL_ISSUER_CERT){
					com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemIssuerCertGM issuerCertGM = new com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemIssuerCertGM();
					ResultDetail rd = new ResultDetail(HSConstant.VT_SEAL_ISSUER_CERT,0,"");
					try{
						issuerCertGM.verify(isp.getSealMakerCert(), time);
						res.add(rd);
					}catch(VerifyException ve){
						rd.setResult(ve.getErrorCode());
						rd.setMessage(ve.getErrorMessage());
						res.add(rd);
					}
				}
			}
			else{
				//v1
				SealVerifyItemDigest digestItem = new SealVerifyItemDigest();
				// The version 1 digest check does not test the mask. It adds a signature detail
				// even when that bit is clear.
				try{
					digestItem.verify(isp.getSignatureAlgorithm(), isp.getTBSign(), isp.getSignedData());
					res.add(new ResultDetail(HSConstant.VT_SEAL_SIGNATURE,0,""));
				}catch(VerifyException ve){
					ResultDetail rdv = new ResultDetail(HSConstant.VT_SEAL_SIGNATURE,ve.getErrorCode(),ve.getErrorMessage());
					res.add(rdv);
				}
			}
			if((check & HSConstant.VT_SEAL_DATE) == HSConstant.VT_SEAL_DATE){
				//公共
				com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemTimeGM timeGM = new com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemTimeGM();
				ResultDetail rd = new ResultDetail(HSConstant.VT_SEAL_DATE,0,"");
				try{
					// chtime is the caller's flag and is passed on only to the time checks.
					timeGM.verify(isp.getIssuerTime(), isp.getSealStartTime(), isp.getSealExpiryTime(), time,chtime);
					res.add(rd);
				}catch(VerifyException ve){
					rd.setResult(ve.getErrorCode());
					rd.setMessage(ve.getErrorMessage());
					res.add(rd);
				}
			}
		}
		if(isp instanceof TXSealParse){
			if((check & HSConstant.VT_SEAL_DATE) == HSConstant.VT_SEAL_DATE){
				SealVerifyItemTimeTX timeTX = new SealVerifyItemTimeTX();
				ResultDetail rd = new ResultDetail(HSConstant.VT_SEAL_DATE,0,"");
				try{
					timeTX.verify(isp.getIssuerTime(), isp.getSealStartTime(), isp.getSealExpiryTime(), time,chtime);
					res.add(rd);
				}catch(VerifyException ve){
					rd.setResult(ve.getErrorCode());
					rd.setMessage(ve.getErrorMessage());
					res.add(rd);
				}
			}
			//完整性校验
			if(isp.getSealVersion() == 2){
				if((check & HSConstant.VT_SEAL_SIGNATURE) == HSConstant.VT_SEAL_SIGNATURE){
					for(ISealVerifyItem it : this.items){
						if(it instanceof ISealVerifyItemSignature){
							ResultDetail rd = new ResultDetail(HSConstant.VT_SEAL_SIGNATURE,0,"");
							try{
								ISealVerifyItemSignature signatureItem = (ISealVerifyItemSignature)it;
								signatureItem.verify(isp.getTBSign(),isp.getSignedData(),isp.getSealIssuerCertInfoSN(),isp.getSignatureAlgorithm());
								res.add(rd);
							}catch(VerifyException ve){
								rd.setResult(ve.getErrorCode());
								rd.setMessage(ve.getErrorMessage());
								res.add(rd);
							}
						}
					}
				}
				if((check & HSConstant.VT_SEAL_ISSUER_CERT) == HSConstant.VT_SEAL_ISSUER_CERT){
					for(ISealVerifyItem it : this.items){
						if(it instanceof ISealVerifyItemIssuerCert){
							ResultDetail rd = new ResultDetail(HSConstant.VT_SEAL_ISSUER_CERT,0,"");
							try{
								ISealVerifyItemIssuerCert issuerCertItem = (ISealVerifyItemIssuerCert)it;
								issuerCertItem.verify(isp.getSealIssuerCertInfoSN(), isp.getIssuerTime());
								res.add(rd);
							}catch(VerifyException ve){
								rd.setResult(ve.getErrorCode());
								rd.setMessage(ve.getErrorMessage());
								res.add(rd);
							}
						}
					}
				}
				if((check & HSConstant.VT_SEAL_STATUS) == HSConstant.VT_SEAL_STATUS){
					for(ISealVerifyItem it : this.items){
						if(it instanceof ISealVerifyItemStatus){
							ResultDetail rd = new ResultDetail(HSConstant.VT_SEAL_STATUS,0,"");
							try{
								ISealVerifyItemStatus statusItem = (ISealVerifyItemStatus)it;
								statusItem.verify(isp.getSerialNumber(), time);
								res.add(rd);
							}catch(VerifyException ve){
								rd.setResult(ve.getErrorCode());
								rd.setMessage(ve.getErrorMessage());
								res.add(rd);
							}
						}
					}
				}
			}
			else{
			//完整性校验
			//v1
				SealVerifyItemDigest digestItem = new SealVerifyItemDigest();
				try{
					digestItem.verify(isp.getSignatureAlgorithm(), isp.getTBSign(), isp.getSignedData());
					res.add(new ResultDetail(HSConstant.VT_SEAL_SIGNATURE,0,""));
				}catch(VerifyException ve){
					ResultDetail rdv = new ResultDetail(HSConstant.VT_SEAL_SIGNATURE,ve.getErrorCode(),ve.getErrorMessage());
					res.add(rdv);
				}
			}
		}
		// Details follow the code path. GM gives signature, issuer certificate, date; TX gives
		// date, then signature, issuer certificate, status.
		return res;
	}

	@Override
	public Result verify(String seal, Date time) throws Exception {
		// Passes 100 as the type. Unless 100 equals one of the two type constants, getSealParser
		// tries each parser in turn.
		return this.verify(seal, time, 100);
	}

	@Override
	public List<ResultDetail> verifyDetail(String seal, Date time, int item,boolean checktime)
			throws Exception {
		return this.verifyDetail(seal, time, item, 100,checktime);
	}

}
