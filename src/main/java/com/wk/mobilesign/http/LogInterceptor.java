/*
 * Logs each HTTP exchange in the OkHttp chain. Before the request proceeds, it logs a summary of
 * the URL, plus the encoded name=value pairs for form-encoded POSTs. After the response arrives,
 * it logs the same summary again, followed by a copy of the response body that printLog
 * pretty-prints when the body parses as JSON.
 */
package com.wk.mobilesign.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		System.nanoTime();
		String method = request.method();
		String strUrl = "";
		// A POST whose body is not a FormBody leaves strUrl empty, so an empty summary is logged.
		if ("POST".equals(method)) {

			StringBuilder sb = new StringBuilder();

			if (request.body() instanceof FormBody) {
				FormBody body = (FormBody) request.body();

				// Each pair ends with a comma, so a=1 and b=2 are logged as
				// RequestParams:{a=1,b=2,}.
				for (int i = 0; i < body.size(); i++) {
					sb.append(body.encodedName(i) + "=" + body.encodedValue(i)
							+ ",");
				}
				strUrl = "url:" + request.url().toString() + ";-post-"
						+ "\nRequestParams:{" + sb.toString() + "}";
			}
		} else {
			if (request.body() != null) {
				strUrl = "url:" + request.url().toString() + ";-get-"
						+ "\nrequest params==" + request.url()
						+ request.body().toString();
			} else {
				strUrl = "url:" + request.url().toString() + ";-get-"
						+ "\nrequest params==" + request.url();
			}

		}
		Log.e("http-request-", strUrl);
		Response response = chain.proceed(request);
		System.nanoTime();
		// peekBody copies at most 1 MiB without consuming the real body, so the caller can still
		// read the whole response.
		ResponseBody peekBody = response.peekBody(1024 * 1024);
		Log.e("http-response-", strUrl);
		printLog("http-response-", peekBody.string());

		return response;
	}

	/**
	 * JSON objects and arrays are re-indented by four spaces; text that fails to parse, or starts
	 * with any other character, is logged unchanged.
	 */
	public static void printLog(String tag, String msg) {

		try {
			if (msg.startsWith("{")) {
				JSONObject jsonObject = new JSONObject(msg);
				msg = jsonObject.toString(4);

			} else if (msg.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(msg);
				msg = jsonArray.toString(4);
			}

		} catch (JSONException e) {
		}
		Log.e(tag, msg);

	}
}
