package com.wk.mobilesignaar.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback that hands the body (whatever the HTTP status, callers look for an HTML error
 * page themselves) or the failure to the main thread.
 */
public abstract class MOkCallBack implements Callback {
    /**
     * Bound to the main looper, so onSuccess and onFailure(Throwable) run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(String result);

    public abstract void onFailure(Throwable e);

    @Override
    public void onFailure(Call call, final IOException e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFailure((Throwable) e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        String body;
        try {
            body = response.body() == null ? "" : response.body().string();
        } catch (final IOException e) {
            // A failed body read takes the failure route. The finally block still closes the
            // response.
            onFailure(call, e);
            return;
        } finally {
            // Closed on every path so the connection returns to the pool.
            response.close();
        }
        // A final copy, so the anonymous Runnable can capture it.
        final String result = body;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }
}
