/*
 * Checks that setLicense refuses the license string stored in the app's resources: it must throw
 * CryptoConfigException with "YOUR_" in the message, and reaching fail means the key was accepted.
 */
package com.tellafen.crypto;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.tellafen.crypto.exception.CryptoConfigException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void theAppsPlaceholderLicenceIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        String key = context.getString(com.wk.mobilesign.R.string.app_license);
        try {
            ProviderManager.Factory.getInstance(context).setLicense(key);
            fail("placeholder accepted");
        } catch (CryptoConfigException e) {
            assertTrue(e.getMessage().contains("YOUR_"));
        }
    }
}
