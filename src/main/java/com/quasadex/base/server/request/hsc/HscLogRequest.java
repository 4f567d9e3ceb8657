/*
 * Copies the inherited log fields into a fresh map keyed by field name, using the same ten keys
 * that LogRequest sends as form pairs. Unlike that list, the map has no fixed order.
 */
package com.quasadex.base.server.request.hsc;

import com.quasadex.base.server.request.base.LogRequestBase;

import java.util.HashMap;
import java.util.Map;

public class HscLogRequest extends LogRequestBase {
	public Map<String, String> getMap() {
		Map<String, String> logMap = new HashMap<String, String>();
		logMap.put("opType", opType);
		logMap.put("sealSN", sealSN);
		logMap.put("hostIp", hostIp);
		logMap.put("hostMac", hostMac);
		logMap.put("hostName", hostName);
		logMap.put("appName", appName);
		logMap.put("appVersion", appVersion);
		logMap.put("docName", docName);
		logMap.put("docDigest", docDigest);
		logMap.put("sealResult", sealResult);
		return logMap;
	}
}
