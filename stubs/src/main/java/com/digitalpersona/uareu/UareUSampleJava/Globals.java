package com.digitalpersona.uareu.UareUSampleJava;

import android.content.Context;
import android.graphics.Bitmap;

import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.ReaderCollection;
import com.digitalpersona.uareu.StandInReader;
import com.digitalpersona.uareu.UareUException;

/**
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry): the SDK
 * sample's helper, listing the attached readers (the one StandInReader) and turning a captured grey image
 * into a bitmap.
 */
public class Globals {
    private static final Globals INSTANCE = new Globals();
    public static final Reader.ImageProcessing DefaultImageProcessing = Reader.ImageProcessing.IMG_PROC_DEFAULT;
    private static Bitmap lastBitmap;

    public static Globals getInstance() {
        return INSTANCE;
    }

    public ReaderCollection getReaders(Context context) throws UareUException {
        ReaderCollection readers = new ReaderCollection();
        readers.add(StandInReader.INSTANCE);
        return readers;
    }

    public Reader getReader(String name, Context context) throws UareUException {
        for (Reader reader : getReaders(context)) {
            if (reader.GetDescription().name.equals(name)) {
                return reader;
            }
        }
        throw new UareUException("no reader named " + name);
    }

    public static void ClearLastBitmap() {
        lastBitmap = null;
    }

    /** The first resolution the reader offers. */
    public static int GetFirstDPI(Reader reader) throws UareUException {
        return StandInReader.DPI;
    }

    /** 8-bit grey pixels, row by row, as an opaque bitmap. */
    public static Bitmap GetBitmapFromRaw(byte[] raw, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = raw[i] & 0xff;
            pixels[i] = 0xff000000 | grey << 16 | grey << 8 | grey;
        }
        lastBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return lastBitmap;
    }
}
