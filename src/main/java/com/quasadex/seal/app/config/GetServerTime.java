package com.quasadex.seal.app.config;

import com.quasadex.base.server.HttpHandler;
import com.quasadex.base.server.response.GetTimeResponse;

import org.json.JSONObject;

import java.util.Date;

/**
 * The seal server's time from its getTime.do address (what ServerManager.getTime asks for).
 */
public class GetServerTime {

	public static Date getTime(String url) throws Exception {
		// The reply must be a JSON object; any other kind of reply fails the cast.
		return GetTimeResponse.parse((JSONObject) new HttpHandler(null).doGet(url)).getTime();
	}
}
