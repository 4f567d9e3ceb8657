package com.wk.mobilesignaar.utils.check;

import android.app.Activity;

import com.quasadex.base.SealManager;
import com.quasadex.seseal.SealInfo;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ProviderManager;
import com.wk.mobilesignaar.utils.CertUtil;

import org.json.JSONObject;

/**
 * Revokes one of this phone's seals: the seal server invalidates it and the local copy is
 * removed (SealManager.uninstallSeal, signed by the certificate the seal is bound to).
 */
public class CancelSealUtils {
    private final Activity activity;

    public CancelSealUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param json {"sealSN": serial number of the seal}
     * @return {"code":"0","msg":…} once revoked
     * @throws Exception no such seal here, or the seal server refused
     */
    public String CreateSeal(String json) throws Exception {
        String sealSN = new JSONObject(json).getString("sealSN");
        ProviderManager manager = CertUtil.getProviderManager(activity);
        manager.reset();
        SealManager sealManager = new SealManager(activity);
        // Walks every signing certificate and each seal bound to it, since a seal is found and
        // uninstalled only through its certificate.
        for (int i = 0; i < manager.getSignCertCount(); i++) {
            Cert cert = manager.getSignCert(i);
            for (SealInfo info : sealManager.getSealListByCert(cert)) {
                // The serial number is compared as text, so sealSN must match what String.valueOf
                // gives for it, and the first matching seal ends the search.
                if (sealSN.equals(String.valueOf(info.getSealSerialNumber()))) {
                    sealManager.uninstallSeal(info, cert);
                    return new JSONObject().put("code", "0").put("msg", "废除成功").toString();
                }
            }
        }
        // Reached only when no signing certificate on this phone has a seal with that serial
        // number.
        throw new Exception("印章不存在");
    }
}
