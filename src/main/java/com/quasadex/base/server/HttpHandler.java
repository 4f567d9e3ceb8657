package com.quasadex.base.server;

import android.content.Context;
import android.util.Log;

import com.quasadex.base.server.request.MultipartForm;
import com.quasadex.base.server.request.UrlEncodedForm;
import com.quasadex.base.server.request.qz.GetTokenRequest;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends ServerManager's requests with Apache HttpClient (one client, its cookies kept) and gives
 * the answer as a JSONObject, or a JSONArray when the body is an array. A status other than 200 is
 * a ServerResponseException, a body that is not JSON a ResponseDataException, a transport failure an
 * HttpException.
 */
public class HttpHandler {

	private Context context;

	private CloseableHttpClient client;

	public HttpHandler(Context context) {
		this.context = context;
	}

	private synchronized CloseableHttpClient getClient() {
		if (client == null) {
			client = HttpClients.createDefault();
		}
		return client;
	}

	public Object doGet(String url) throws HttpException, ServerResponseException, ResponseDataException {
		return execute(new HttpGet(url));
	}

	public Object doPost(String url, Object request) throws HttpException, ServerResponseException, ResponseDataException {
		HttpPost post = new HttpPost(url);
		try {
			if (request instanceof UrlEncodedForm) {
				post.setEntity(new UrlEncodedFormEntity(((UrlEncodedForm) request).getForm(), "UTF-8"));
			} else if (request instanceof MultipartForm) {
				post.setEntity(((MultipartForm) request).getForm());
			}
		} catch (IOException | org.apache.http.HttpException e) {
			throw new HttpException(e);
		}
		return execute(post);
	}

	public Object getToken(String baseUrl, GetTokenRequest request) throws HttpException, ServerResponseException, ResponseDataException {
		return doPost(baseUrl, request);
	}

	private Object execute(HttpRequestBase request) throws HttpException, ServerResponseException, ResponseDataException {
		String body;
		int status;
		try (CloseableHttpResponse response = getClient().execute(request)) {
			status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			throw new HttpException(e);
		}
		Log.d("HttpHandler", request.getMethod() + " " + request.getURI() + " -> " + status);
		if (status != 200) {
			throw new ServerResponseException(status, body);
		}
		try {
			String text = body.trim();
			return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
		} catch (JSONException e) {
			throw new ResponseDataException(e);
		}
	}

	public void shutdownHttp() {
		closeClient();
	}

	public synchronized void closeClient() {
		if (client != null) {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			client = null;
		}
	}
}
