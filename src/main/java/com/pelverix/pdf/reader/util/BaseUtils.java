/*
 * Static helpers that turn a bitmap or a file's bytes into single-line Base64 text, and format the
 * current time as a 14-digit stamp in fixed GMT+8.
 */
package com.pelverix.pdf.reader.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base64 of pictures and files, and the Beijing time stamp the seal server takes.
 */
public class BaseUtils {

    /**
     * The bitmap as PNG (keeps transparency), Base64 without line breaks.
     */
    public static String Bitmap2base64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect and the alpha channel is
        // kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encodeBase64File(String path) throws IOException {
        File file = new File(path);
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            // read may return fewer bytes than asked, so it loops until the buffer, sized from the
            // file length, is full or the stream ends.
            while (off < buffer.length) {
                int n = in.read(buffer, off, buffer.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /**
     * Now in Beijing time, "yyyyMMddHHmmss".
     */
    public static String BJTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // The zone is fixed, so the stamp is the same whatever the device's own zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }
}
