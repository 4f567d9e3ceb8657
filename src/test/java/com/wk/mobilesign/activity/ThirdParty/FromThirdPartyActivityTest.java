/*
 * Checks how the third-party entry activity reacts to its launch intent, with a user logged in
 * through ServerUser. A JSON object in msJson must start ToScanActivity carrying that user's
 * passCode, and that intent alone must be enough for ToScanActivity to start the zxing
 * CaptureActivity. Malformed JSON, or no msJson extra at all, must start nothing. In all three
 * cases the entry activity is expected to be finishing once setup returns.
 */
package com.wk.mobilesign.activity.ThirdParty;

import android.content.Intent;

import com.google.zxing.activity.CaptureActivity;
import com.wk.mobilesign.ServerUser;
import com.wk.mobilesignaar.activity.ToScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app starts the entry with msJson: the logged-in user's scanner opens and the entry closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FromThirdPartyActivityTest {

    /**
     * Passes msJson as the only extra and runs the activity through create, start and resume, so
     * whatever the entry does on launch has already happened when this returns.
     */
    private static FromThirdPartyActivity enter(String msJson) {
        return Robolectric.buildActivity(FromThirdPartyActivity.class, new Intent().putExtra("msJson", msJson)).setup().get();
    }

    @Test
    public void entryOpensScannerAndCloses() throws Exception {
        ServerUser user = ServerUser.login();
        FromThirdPartyActivity a = enter("{\"from\":\"oa\"}");
        // getNextStartedActivity removes the recorded intent from the queue, so each started
        // screen can be taken and checked only once.
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(ToScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(user.passCode, scan.getStringExtra("passCode"));
        assertTrue(a.isFinishing());
        // Builds ToScanActivity from the exact intent the entry produced, so the scanner opening
        // proves that intent carries everything ToScanActivity needs.
        ToScanActivity s = Robolectric.buildActivity(ToScanActivity.class, scan).setup().get();
        assertEquals(CaptureActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        a = enter("not json"); // not a JSON object: only logged, nothing opened
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void entryWithoutMsJsonClosesAndOpensNothing() {
        // A bare Intent has no msJson extra at all, which differs from the malformed-JSON case
        // above.
        FromThirdPartyActivity a = Robolectric.buildActivity(FromThirdPartyActivity.class, new Intent()).setup().get();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
