/*
 * Finds the user's signing or encryption certificate through the crypto provider manager.
 * getProviderManager builds a manager from assets/crypto.xml, initializes it if needed and sets
 * the app license. The two lookups reset the manager, then collect its certificates by index. They
 * return the first certificate whose subject item (7,0) equals the "commonCert" value stored
 * through SPUtils.
 */
package com.wk.mobilesign.utils;

import android.content.Context;

import com.tellafen.crypto.Cert;
import com.wk.mobilesignaar.utils.SPUtils;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.wk.mobilesign.R;

import java.util.ArrayList;
import java.util.List;

public class CertUtil {

    /**
     * Each call loads the provider config again and sets the license again; initialize runs only
     * when the manager reports it is not yet initialized.
     */
    public static ProviderManager getProviderManager(Context context) throws Exception{
        String classpath = "assets/crypto.xml";
        ProviderManager providerManager = ProviderManager.Factory.getInstance(context);
        // The path is resolved by the class loader of the context's class, so it is relative to
        // the classpath root.
        providerManager.addProvidersFromConfig(CryptoConfigFactory.getInstance(context).create(context, context.getClass().getClassLoader().getResourceAsStream(classpath)));
        if (!providerManager.isInited()) {
            providerManager.initialize();
        }
        providerManager.setLicense(context.getString(R.string.app_license));
        return providerManager;
    }

    public static Cert getSignCert(Context context){
        try {
            // With no stored value the empty string is what gets compared, so a match then needs a
            // certificate whose subject item is also empty.
            String commonCert = SPUtils.getString("commonCert", "");
            List<Cert> certs = new ArrayList<>();
            // Reset runs before counting; the count and each per-index lookup come from separate
            // getProviderManager calls.
            getProviderManager(context).reset();
            int signCertCount = getProviderManager(context).getSignCertCount();
            for (int i = 0; i < signCertCount; i++){
                certs.add(getProviderManager(context).getSignCert(i));
            }
            for (int i = 0; i < certs.size(); i++){
                if(commonCert.equals(certs.get(i).getSubjectItem(7,0))){
                    return certs.get(i);
                }
            }
        }catch (Exception e){
            // Any failure in setup or enumeration becomes null, the same result as no match, so
            // callers cannot tell the two apart.
            return null;
        }
        return null;
    }

    public static Cert getEncryptCert(Context context){
        try {
            String commonCert = SPUtils.getString("commonCert", "");
            List<Cert> certs = new ArrayList<>();
            // Same steps as getSignCert, but over the encryption certificate list.
            getProviderManager(context).reset();
            int encryptCertCount = getProviderManager(context).getEncryptCertCount();
            for (int i = 0; i < encryptCertCount; i++){
                certs.add(getProviderManager(context).getEncryptCert(i));
            }
            for (int i = 0; i < certs.size(); i++){
                if(commonCert.equals(certs.get(i).getSubjectItem(7,0))){
                    return certs.get(i);
                }
            }
        }catch (Exception e){
            return null;
        }
        return null;
    }
}
