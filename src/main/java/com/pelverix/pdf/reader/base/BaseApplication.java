package com.pelverix.pdf.reader.base;

import android.widget.Toast;

import com.quasadex.pdf.seal.PDFApplication;

/**
 * The reader's application: the PDF seal SDK's application (certificates, seals, config) plus a
 * toast helper for code that holds no context.
 */
public class BaseApplication extends PDFApplication {

    public static void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
}
