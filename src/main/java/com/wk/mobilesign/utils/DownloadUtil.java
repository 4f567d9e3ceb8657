package com.wk.mobilesign.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.wk.mobilesign.http.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads into a folder of the external storage (GET, or POST of a form), under the URL's last
 * segment or a given name. The listener is called on the main thread.
 */
public class DownloadUtil {
    private static DownloadUtil instance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnDownloadListener {
        void onDownloadSuccess();

        /** Percent done, 0 to 100 (-1 when the length is unknown). */
        void onDownloading(int progress);

        void onDownloadFailed();
    }

    public static synchronized DownloadUtil get() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    /** GET {@code url} into external storage/{@code saveDir}/{last URL segment}. */
    public void download(String url, String saveDir, OnDownloadListener listener) {
        download1(url, saveDir, listener, url.substring(url.lastIndexOf("/") + 1));
    }

    /** GET {@code url} into external storage/{@code saveDir}/{@code fileName}. */
    public void download1(String url, String saveDir, OnDownloadListener listener, String fileName) {
        fetch(new Request.Builder().url(url).build(), saveDir, listener, fileName);
    }

    /** POST {@code body} to {@code url}, the answer into external storage/{@code saveDir}/{@code fileName}. */
    public void downloadPostWithRename(String url, RequestBody body, String saveDir, OnDownloadListener listener, String fileName) {
        fetch(new Request.Builder().url(url).post(body).build(), saveDir, listener, fileName);
    }

    private void fetch(Request request, final String saveDir, final OnDownloadListener listener, final String fileName) {
        HttpUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
                File file = new File(dir, fileName);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || (!dir.isDirectory() && !dir.mkdirs())) {
                        failed(listener);
                        return;
                    }
                    long total = body.contentLength(), done = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            final int progress = total > 0 ? (int) (done * 100 / total) : -1;
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloading(progress);
                                }
                            });
                        }
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess();
                        }
                    });
                } catch (IOException e) {
                    file.delete();
                    failed(listener);
                }
            }
        });
    }

    private static void failed(final OnDownloadListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed();
            }
        });
    }
}
