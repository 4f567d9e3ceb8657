/*
 * Checks that the activation screen, opened for a user logged in on the server, starts the scanner
 * with that user's passCode and an empty serviceNo, and then finishes itself.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Intent;

import com.wk.mobilesign.ServerUser;
import com.wk.mobilesignaar.activity.ToScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activation opens the scanner (ToScanActivity) with the logged-in user's data, and closes. */
@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    @Test
    public void opensTheScanner() throws Exception {
        ServerUser user = ServerUser.login();
        ActivationActivity a = Robolectric.setupActivity(ActivationActivity.class);
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(ToScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(user.passCode, scan.getStringExtra("passCode"));
        // An empty string is expected, not an absent extra, because getStringExtra returns null
        // for a missing key.
        assertEquals("", scan.getStringExtra("serviceNo"));
        assertTrue(a.isFinishing());
    }
}
