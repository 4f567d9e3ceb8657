/*
 * Turns a URL and an optional request object into a parsed JSON answer. doGet and getToken both go
 * through doPost or straight to execute. execute opens a new HttpURLConnection for each call,
 * writes the entity if there is one, reads the whole body as UTF-8 and disconnects in finally. It
 * then checks the status and parses the JSON. An IOException from the form encoding or the
 * transfer becomes an HttpException before any status check.
 */
package com.quasadex.base.server;

import android.content.Context;
import android.util.Log;

import com.quasadex.base.server.request.MultipartForm;
import com.quasadex.base.server.request.UrlEncodedForm;
import com.quasadex.base.server.request.qz.GetTokenRequest;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends ServerManager's requests (GET, or POST of a form's HttpEntity) over HttpURLConnection and
 * gives the answer as a JSONObject, or a JSONArray when the body is an array. A status other than
 * 200 is a ServerResponseException, a body that is not JSON a ResponseDataException, a transport
 * failure an HttpException.
 */
public class HttpHandler {

	private Context context;

	public HttpHandler(Context context) {
		this.context = context;
	}

	public Object doGet(String url) throws HttpException, ServerResponseException, ResponseDataException {
		return execute(url, null);
	}

	/**
	 * Only the two form types give a body. Any other request object, null included, leaves entity
	 * null, so execute sends no body.
	 */
	public Object doPost(String url, Object request) throws HttpException, ServerResponseException, ResponseDataException {
		try {
			HttpEntity entity = null;
			if (request instanceof UrlEncodedForm) {
				entity = new UrlEncodedFormEntity(((UrlEncodedForm) request).getForm(), "UTF-8");
			} else if (request instanceof MultipartForm) {
				entity = ((MultipartForm) request).getForm();
			}
			return execute(url, entity);
		} catch (IOException | org.apache.http.HttpException e) {
			throw new HttpException(e);
		}
	}

	/**
	 * GetTokenRequest is a UrlEncodedForm with an empty list, so this posts an empty form.
	 */
	public Object getToken(String baseUrl, GetTokenRequest request) throws HttpException, ServerResponseException, ResponseDataException {
		return doPost(baseUrl, request);
	}

	private Object execute(String url, HttpEntity entity) throws HttpException, ServerResponseException, ResponseDataException {
		String body;
		int status;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (entity != null) {
				// HttpURLConnection switches its default GET to POST once output is enabled and
				// written, so a body always means a POST.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
				try (OutputStream out = connection.getOutputStream()) {
					entity.writeTo(out);
				}
			}
			status = connection.getResponseCode();
			// For status 400 and above the error stream is read instead. It can be null, which the
			// loop guards against, giving an empty body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			body = bytes.toString("UTF-8");
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		Log.d("HttpHandler", url + " -> " + status);
		// Any status other than 200 fails, including other 2xx and 3xx codes. The raw body becomes
		// the exception message.
		if (status != 200) {
			throw new ServerResponseException(status, body);
		}
		try {
			String text = body.trim();
			// Leading and trailing whitespace is trimmed first. An empty body is not a JSON
			// object, so it ends in a ResponseDataException.
			return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
		} catch (JSONException e) {
			throw new ResponseDataException(e);
		}
	}

	/** Each request has its own connection: nothing stays open between requests. */
	public void shutdownHttp() {
	}

	public void closeClient() {
	}
}
