/*
 * Builds the seal-list query from the inherited certId and an optional certB64 through
 * BasicUrlParam.
 */
package com.quasadex.base.server.request.qz;

import com.quasadex.base.server.request.BasicUrlParam;
import com.quasadex.base.server.request.UrlParam;
import com.quasadex.base.server.request.base.GetSealListRequestBase;

import java.io.UnsupportedEncodingException;

public class GetSealListRequest extends GetSealListRequestBase implements UrlParam {
	@Override
	public String getParam() throws UnsupportedEncodingException {
		BasicUrlParam param = new BasicUrlParam();
		param.addParam("certId", certId);
		// certB64 is added only when it is non-empty, so an empty string never yields a bare
		// "certB64=" pair.
		if (certB64 != null && !certB64.isEmpty())
			param.addParam("certB64", certB64);
		return param.getParam();
	}
}
