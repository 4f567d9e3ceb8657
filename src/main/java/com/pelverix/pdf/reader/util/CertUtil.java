package com.pelverix.pdf.reader.util;

import android.content.Context;

import com.quasadex.pdf.seal.PDFApplication;
import com.tellafen.crypto.ProviderManager;

/**
 * The certificate store of the PDF seal SDK.
 */
public class CertUtil {

    /**
     * context is not used; the manager comes from the SDK's PDFApplication.
     */
    public static ProviderManager getProviderManager(Context context) throws Exception {
        return PDFApplication.getCertProviderManager();
    }
}
