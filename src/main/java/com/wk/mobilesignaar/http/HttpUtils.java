/*
 * Builds one shared OkHttp client lazily, with a 30-second connect timeout and 60-second read and
 * write timeouts, and returns that same instance on every later call.
 */
package com.wk.mobilesignaar.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the module.
 */
public class HttpUtils {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        // Because the method is synchronized, two first calls on different threads cannot each
        // build a client.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
