package com.wk.checkupdatelibrary.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An OkHttp callback that hands the answer's body, or the failure, to the main thread, where the
 * update dialogs are shown.
 */
public abstract class MOkCallBack implements Callback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(String result);

    public abstract void onFailure(Throwable e);

    @Override
    public void onFailure(Call call, final IOException e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            final String body = response.body().string();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(body);
                }
            });
        } catch (IOException e) {
            onFailure(call, e);
        } finally {
            response.close();
        }
    }
}
