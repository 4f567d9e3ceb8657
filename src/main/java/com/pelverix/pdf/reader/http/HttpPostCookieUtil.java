package com.pelverix.pdf.reader.http;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Synchronous form POSTs to the seal servers; the reply body, or "" when the request fails.
 * postRequset sends the values as the callers give them (they escape what needs it: "%2B" for
 * '+', URL-encoded names); HcspostRequset, for the HSC cloud, URL-encodes them.
 */
public class HttpPostCookieUtil {
    private static HttpPostCookieUtil http;

    public static synchronized HttpPostCookieUtil getHttp() {
        if (http == null) {
            http = new HttpPostCookieUtil();
        }
        return http;
    }

    public String postRequset(Context context, String url, Map<String, String> params) {
        return post(url, params, null, false);
    }

    public String postRequset(Context context, String url, Map<String, String> params, String cookie) {
        return post(url, params, cookie, false);
    }

    public String HcspostRequset(Context context, String url, Map<String, String> params) {
        return post(url, params, null, true);
    }

    private String post(String url, Map<String, String> params, String cookie, boolean encode) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(entry.getKey()).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Log.e("HttpPostCookieUtil", url + ": " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
