/*
 * Finds a certificate in the crypto provider store by common name. getProviderManager loads the
 * provider configuration from crypto.xml on the class path, initialises the manager when it is not
 * yet initialised and sets the licence. The lookups then reset the manager, walk its sign or
 * encryption certificates by index and return the first whose subject item 7 equals the name. The
 * one-argument lookups use the stored commonCert, and any exception or a lack of match yields
 * null.
 */
package com.wk.mobilesignaar.utils;

import android.content.Context;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.wk.mobilesignaar.R;

/**
 * The module's copy of the app's CertUtil: the certificate store, and the sign or encryption
 * certificate whose common name (subject item 7) is the given one (by default the stored
 * commonCert).
 */
public class CertUtil {

    public static ProviderManager getProviderManager(Context context) throws Exception {
        // This is read as a class-path resource through the context's class loader, not through
        // the asset manager.
        String classpath = "assets/crypto.xml";
        ProviderManager providerManager = ProviderManager.Factory.getInstance(context);
        // Providers are added from the config on every call, before the initialisation check, so
        // each lookup repeats this step.
        providerManager.addProvidersFromConfig(CryptoConfigFactory.getInstance(context).create(context, context.getClass().getClassLoader().getResourceAsStream(classpath)));
        if (!providerManager.isInited()) {
            providerManager.initialize();
        }
        // The licence is set on every call, after initialisation, from the app_license string
        // resource.
        providerManager.setLicense(context.getString(R.string.app_license));
        return providerManager;
    }

    public static Cert getSignCert(Context context) {
        return getSignCert(context, SPUtils.getString("commonCert", ""));
    }

    public static Cert getEncryptCert(Context context) {
        return getEncryptCert(context, SPUtils.getString("commonCert", ""));
    }

    public static Cert getSignCert(Context context, String commonCert) {
        try {
            ProviderManager manager = getProviderManager(context);
            // The manager is reset before the count is read and each certificate is fetched by
            // index.
            manager.reset();
            for (int i = 0; i < manager.getSignCertCount(); i++) {
                Cert cert = manager.getSignCert(i);
                // The first match wins, so when two certificates share a common name the one at
                // the lower index is returned.
                if (cert.getSubjectItem(7, 0).equals(commonCert)) {
                    return cert;
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole search with null, even if a later certificate would
            // have matched.
            return null;
        }
        // Reached when no certificate's name matched, including when the store holds none.
        return null;
    }

    public static Cert getEncryptCert(Context context, String commonCert) {
        try {
            ProviderManager manager = getProviderManager(context);
            manager.reset();
            for (int i = 0; i < manager.getEncryptCertCount(); i++) {
                Cert cert = manager.getEncryptCert(i);
                // Same first-match rule as the sign lookup, applied to the encryption
                // certificates.
                if (cert.getSubjectItem(7, 0).equals(commonCert)) {
                    return cert;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
