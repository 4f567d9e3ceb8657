/*
 * Loads font files from a fixed public external-storage folder and caches each Typeface under its
 * full path, so later requests for the same file reuse the object. A missing file or failed load
 * returns null and is not cached, so the next request tries again.
 */
package com.elnovex.util;

import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Hashtable;

public class TypefaceUtils {
	
	private static final String TAG = "TypefaceUtils";
	
	/**
	 * Resolved once when the class loads, relative to the root of public external storage.
	 */
	public static final File FONT_FOLDER = Environment.getExternalStoragePublicDirectory("Appfiles/Fonts");
    
	private static final String FONT_FZJL = "FZJLJW.TTF";
	private static final String FONT_FZKT = "FZKT_GB18030.TTF";
	private static final String FONT_MSYH = "msyh.TTF";
    
    private static Hashtable<String, Typeface> mTypefaces = new Hashtable<String, Typeface>();
    
    private static final String mFilePath = FONT_FOLDER.getPath() + File.separator;
	
	/**
	 * Appends the name directly to the folder path; for example, FONT_FZKT gives FONT_FOLDER's
	 * path followed by "/FZKT_GB18030.TTF".
	 */
	public static Typeface getTypeface(String name){
		String filePath = mFilePath + name;
		return createFromFile(filePath);
	}
	
	public static Typeface getTypefaceFZJL(){
		return getTypeface(FONT_FZJL);
	}
	
	public static Typeface getTypefaceFZKT(){
		return getTypeface(FONT_FZKT);
	}
	
	public static Typeface getTypefaceMSYH(){
		return null;
	}
	
	/**
	 * filePath must be non-null because Hashtable.get throws on a null key. A file that does not
	 * exist gives null without an exception. The early return matters because Hashtable rejects
	 * null values, so putting a failed result would throw.
	 */
	public static Typeface createFromFile(String filePath) {
        Typeface typeface = null;
        if (mTypefaces.get(filePath) == null) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    typeface = Typeface.createFromFile(file);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            
            if (typeface == null) {
                Log.e(TAG,  "failed to create typeface, use the default typeface instead.");
                return null;
            }
            mTypefaces.put(filePath, typeface);
        }
        return mTypefaces.get(filePath);
    }

	
    /**
     * True only after a successful load of that exact path string, since failed paths are never
     * stored.
     */
    public static boolean hasCreatedTypeFont(String filePath){
		return mTypefaces.containsKey(filePath);
	}
    
    public static Typeface getDefaultTypeface(){
    	return null;
    }
    
 }
