package com.wk.mobilesign.utils;

import android.icu.text.Transliterator;

/**
 * Latin (pinyin) spelling of Chinese text, for ordering file names; other text is kept.
 */
public class HanziToPinyinUtils {
    private static HanziToPinyinUtils instance;
    private Transliterator transliterator;

    public static synchronized HanziToPinyinUtils getInstance() {
        if (instance == null) {
            instance = new HanziToPinyinUtils();
        }
        return instance;
    }

    public String getPinyin(String s) {
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
            }
            return transliterator.transliterate(s);
        } catch (Throwable e) {
            return s.toLowerCase();
        }
    }
}
