/*
 * Sends requests through the client returned by HttpUtils.getInstance(): MyPost posts the given
 * body and MyGet sends a plain GET. Both enqueue asynchronously, so results reach the caller only
 * through the MOkCallBack.
 */
package com.wk.mobilesign.http;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtils {

	public static void MyPost(RequestBody params, String url,
			MOkCallBack callBack) {

		Request request = new Request.Builder().url(url).post(params).build();

		Call call = HttpUtils.getInstance().newCall(request);
		call.enqueue(callBack);
	}

	public static void MyGet(String url, MOkCallBack callBack) {

		Request request = new Request.Builder().url(url).build();

		Call call = HttpUtils.getInstance().newCall(request);
		call.enqueue(callBack);
	}

}
