/*
 * Downloads one URL into a file under external storage through the shared OkHttp client. download1
 * queues the request; on a successful response it creates the target folder, streams the body into
 * the file in 4 KB chunks and reports progress, success or failure to the listener. Listener calls
 * run on OkHttp's callback thread, so a listener that touches views must switch to the main thread
 * itself.
 */
package com.wk.mobilesignaar.utils;

import android.os.Environment;

import com.wk.mobilesignaar.http.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into a folder of external storage; the listener is called on OkHttp's thread.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /** GETs url into &lt;external storage&gt;/saveDir/fileName. */
    public void download1(String url, final String saveDir, final OnDownloadListener listener, final String fileName) {
        Request request = new Request.Builder().url(url).build();
        HttpUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures reach the same callback as bad responses and write errors, with
                // no cause passed on.
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status or a missing body counts as failure, and the response is closed
                // before returning.
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                byte[] buf = new byte[4096];
                // This length comes from the response and is -1 when unknown, in which case no
                // progress is reported.
                long total = response.body().contentLength();
                long sum = 0;
                try (InputStream is = response.body().byteStream();
                     OutputStream fos = new FileOutputStream(new File(isExistDir(saveDir), fileName))) {
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Progress is the percentage of bytes read, for example 10240 of 40960
                            // gives 10240*100/40960 = 25; the long multiplication keeps large
                            // files from overflowing.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    listener.onDownloadFailed();
                    // A partly written file is left in place after a read or write error.
                    return;
                } finally {
                    // Runs on both the success and the error path, after try-with-resources has
                    // closed the streams.
                    response.close();
                }
                // Reached only when the whole body was copied without an exception.
                listener.onDownloadSuccess();
            }
        });
    }

    /** &lt;external storage&gt;/saveDir, made if missing; its absolute path. */
    public static String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        // mkdirs returns false when the folder already exists, so the isDirectory check keeps an
        // existing folder from counting as failure; a plain file with that name fails both checks
        // and throws.
        if (!downloadFile.mkdirs() && !downloadFile.isDirectory()) {
            throw new IOException("无法创建目录 " + downloadFile);
        }
        return downloadFile.getAbsolutePath();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
