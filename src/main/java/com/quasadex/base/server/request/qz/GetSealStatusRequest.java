/*
 * Builds a status query with "sn" and "time" parameters from the inherited fields via
 * BasicUrlParam.
 */
package com.quasadex.base.server.request.qz;

import com.quasadex.base.server.request.BasicUrlParam;
import com.quasadex.base.server.request.UrlParam;
import com.quasadex.base.server.request.base.GetSealStatusRequestBase;

import java.io.UnsupportedEncodingException;

public class GetSealStatusRequest extends GetSealStatusRequestBase implements UrlParam {

	@Override
	public String getParam() throws UnsupportedEncodingException {
		BasicUrlParam basicUrlParam = new BasicUrlParam();
		// sealSN wins over sn whenever it is non-null. Both go out under the same key "sn", so
		// only one of them is sent.
		if(sealSN!=null)
		{
			basicUrlParam.addParam("sn", sealSN);
		}else{
			basicUrlParam.addParam("sn", sn);
		}
		
		basicUrlParam.addParam("time", time);
		return basicUrlParam.getParam();
	}
}
