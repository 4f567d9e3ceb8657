package com.pelverix.pdf.reader;

import android.widget.Toast;

import com.pelverix.pdf.reader.base.BaseApplication;

/**
 * The application class of the reader; the host app's application extends it.
 */
public class AppContext extends BaseApplication {

    public static void showToastShort(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
