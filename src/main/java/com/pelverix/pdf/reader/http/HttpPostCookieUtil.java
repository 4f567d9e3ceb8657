package com.pelverix.pdf.reader.http;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Synchronous form POSTs to the seal servers (with the session cookie where given); the reply
 * body, or "" when the request fails. Values are form-encoded, except that an escape the caller
 * already made ("%2B" for '+' in the picture uploads) is kept as it is.
 */
public class HttpPostCookieUtil {
    private static final Pattern ESCAPE = Pattern.compile("%[0-9A-Fa-f]{2}");
    private static HttpPostCookieUtil http;

    public static synchronized HttpPostCookieUtil getHttp() {
        if (http == null) {
            http = new HttpPostCookieUtil();
        }
        return http;
    }

    public String postRequset(Context context, String url, Map<String, String> params) {
        return post(url, params, null);
    }

    public String postRequset(Context context, String url, Map<String, String> params, String cookie) {
        return post(url, params, cookie);
    }

    public String HcspostRequset(Context context, String url, Map<String, String> params) {
        return post(url, params, null);
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder();
        int start = 0;
        Matcher escape = ESCAPE.matcher(value);
        while (escape.find()) {
            out.append(URLEncoder.encode(value.substring(start, escape.start()), "UTF-8")).append(escape.group());
            start = escape.end();
        }
        return out.append(URLEncoder.encode(value.substring(start), "UTF-8")).toString();
    }

    private String post(String url, Map<String, String> params, String cookie) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(entry.getKey()).append('=').append(encode(value));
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
