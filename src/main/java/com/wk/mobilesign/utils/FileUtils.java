package com.wk.mobilesign.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file under another name (yizhengqian/copyFile/{name}.pdf), so the app it is shared to
 * sees that name.
 */
public class FileUtils {
    /** The copy's path; the original path when the copy fails. */
    public static String copyFile(String path, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "yizhengqian/copyFile");
        dir.mkdirs();
        File out = new File(dir, name.endsWith(".pdf") ? name : name + ".pdf");
        try (InputStream in = new FileInputStream(path); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getPath();
        } catch (Exception e) {
            return path;
        }
    }
}
