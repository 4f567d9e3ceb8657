/*
 * Both methods send the request through the client from HttpUtils.getInstance(), run it on the
 * calling thread and read the whole body as text. Callers such as SyncUtils must therefore judge
 * success from the body itself, for instance by spotting an HTML page or a status field.
 */
package com.wk.mobilesignaar.utils.check.http;

import com.wk.mobilesignaar.http.HttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking form POST for worker threads; answers the body whatever the HTTP status.
 */
public class HttpUtil {
    public static String httpClientPost(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null value is sent as an empty field rather than left out.
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = HttpUtils.getInstance().newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        }
    }

    public static String httpClientGet(String url) throws IOException {
        try (Response response = HttpUtils.getInstance().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body() == null ? "" : response.body().string();
        }
    }
}
