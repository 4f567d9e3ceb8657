package com.wk.checkupdatelibrary.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The update library's server calls.
 */
public class SendRequest {
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** GET the update data at {@code url}; the answer goes to the callback on the main thread. */
    public static void getUpdateData(String url, MOkCallBack callBack) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callBack);
    }
}
