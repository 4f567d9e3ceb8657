/*
 * Shows a message as a short toast using the given context.
 */
package com.pelverix.pdf.reader.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    public static void shortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
