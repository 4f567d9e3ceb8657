package com.elnovex.eink.style;

import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Hashtable;

/**
 * Loads Typeface objects from font files and caches them by full path in a static Hashtable shared
 * by all callers. loadTypeface resolves a bare file name under FONT_DIR before looking it up.
 */
public class TypefaceCache {
    public static final File FONT_DIR = Environment.getExternalStoragePublicDirectory("Appfiles/Fonts");
    private static final String fontDirPath = FONT_DIR.getPath() + File.separator;

    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(String fileName) {
        return loadTypefaceFromPath(fontDirPath + fileName);
    }

    public static Typeface loadTypefaceFromPath(String path) {
        // Only successful loads are cached: a missing file or a failed load returns null and is
        // retried on the next call.
        if (typefaceCache.get(path) == null) {
            Typeface typeface = null;
            try {
                File file = new File(path);
                if (file.exists()) {
                    typeface = Typeface.createFromFile(file);
                }

            } catch (Exception e) {
                Log.e("TypefaceUtils", e.getMessage());
            }
            if (typeface == null) {
                Log.e("TypefaceUtils", "failed to create typeface, use the default typeface instead.");
                return null;
            }
            typefaceCache.put(path, typeface);
        }
        return typefaceCache.get(path);
    }

}
