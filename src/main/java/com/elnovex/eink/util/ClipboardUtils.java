/*
 * Reads and writes the primary clip through ClipboardManager, and only ever looks at its first
 * item. copyToClipboard saves nodes through ClipFile.saveClip and publishes the resulting URI
 * under a custom MIME type plus the uri-list type. getClipboardUri hands back that URI when either
 * type is listed. The two text methods accept only plain-text or HTML clips.
 */
package com.elnovex.eink.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.clip.ClipFile;

public class ClipboardUtils {
    /**
     * An empty clipboard, a missing description, or a clip listing neither accepted type all give
     * null.
     */
    @SuppressWarnings("deprecation")
    public static Uri getClipboardUri(Context context, int flag) {
        ClipboardManager clipHandler =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipHandler.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        
        ClipData.Item item = clip.getItemAt(0);
        ClipDescription desc = clip.getDescription();
        if (desc == null) {
            return null;
        }
        
        // Accepts either type that copyToClipboard declares, so both clips made here and ordinary
        // URI-list clips return their URI.
        if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST) || 
                desc.hasMimeType("vnd.android.item/eben_clip")) {
            if (item != null) {
                return item.getUri();
            }
        }
        
        return null;
    }

    /**
     * Returns the first item's text for plain or HTML clips. getText can return null, for example
     * for an item that holds only a URI, and that case maps to null.
     */
    @SuppressWarnings("deprecation")
    public static String getClipboardText(Context context) {
        ClipboardManager clipHandler =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipHandler.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        
        ClipData.Item item = clip.getItemAt(0);
        ClipDescription desc = clip.getDescription();
        if (desc == null) {
            return null;
        }
        
        if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
            if (item != null) {
                CharSequence text = item.getText();
                return text == null ? null : text.toString();
            }
        }
        
        return null;
    }

    /**
     * Any failure in saveClip or in the clipboard calls is caught and printed. The caller gets no
     * signal, and the clipboard keeps whatever it held before.
     */
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, DataNode[] nodeArr,
            Rect rect) {
        try {
            Uri uri = ClipFile.saveClip(nodeArr, rect);

            ClipboardManager clipHandler = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            String mimeType = "vnd.android.item/eben_clip";
            // Listing both types lets getClipboardUri recognise the clip, and lets readers that
            // only know uri-list still take the URI.
            String mimeTypes[] = { mimeType, ClipDescription.MIMETYPE_TEXT_URILIST };
            String label = "ink data";
            ClipData.Item item = new ClipData.Item(uri);
            ClipData clip = new ClipData(label, mimeTypes, item);
            clipHandler.setPrimaryClip(clip);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Uses the same type test as getClipboardText but never reads the item, so it can return true
     * even when that item's text is null.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasClipboardText(Context context) {
        ClipboardManager clipHandler =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipHandler.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return false;
        }
        
        ClipDescription desc = clip.getDescription();
        if (desc == null) {
            return false;
        }
        
        if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
            return true;
        }
        
        return false;
    }
}
