package com.quasadex.pdf.seal;

import android.content.Context;

import com.quasadex.base.ConfigManager;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.TestCA;
import com.tellafen.crypto.config.CryptoConfigFactory;

import java.lang.reflect.Field;

import org3.bouncycastle.util.encoders.Base64;

/** The set-up the PDF tests share: the provider manager afresh from crypto.xml, and the test CA trusted. */
public final class PdfTestSetup {
    private PdfTestSetup() {
    }

    /** The shared manager, emptied and loaded again from assets/crypto.xml (it outlives test classes). */
    public static ProviderManager freshProviders(Context app) throws Exception {
        ProviderManager manager = ProviderManager.Factory.getInstance(app);
        // Waits up to 100 times 50 ms, about 5 s, for the first load to finish before the manager
        // is reset.
        for (int i = 0; i < 100 && !manager.isInited(); i++)
            Thread.sleep(50); // onCreate loads the providers on a thread
        // The old providers are cleared before the reload, so none from earlier test classes stay.
        manager.reset();
        manager.finalize();
        manager.clearProviders();
        manager.addProviders(CryptoConfigFactory.getInstance(app).create(app, app.getAssets().open("crypto.xml")).createProviders());
        manager.initialize();
        manager.setContext(app);
        return manager;
    }

    /** Local verification trusts the test CA as its one chain; the cached seal and PDF settings are dropped. */
    public static void trust(Context app, TestCA ca) throws Exception {
        ConfigManager config = new ConfigManager(app);
        // Chain count 1 with its one entry under suffix .1. The entry is a CA certificate the test
        // CA issues over its own public key.
        config.setLocalKeyValue("cert.localverify.chaincount", "1");
        config.setLocalKeyValue("cert.localverify.chaincount.1", new String(Base64.encode(ca.issue("CN=Test CA", ca.keys.getPublic().getEncoded(), true).getEncoded())));
        // The seal config keeps its properties in a static field. Clearing it keeps the cached
        // values from being reused over the keys just set.
        Field cached = com.quasadex.seseal.Config.class.getDeclaredField("properties");
        cached.setAccessible(true);
        cached.set(null, null);
        IPDFConfig.Factory.reset();
    }
}
