/*
 * Drives two screens in turn: a click on the guide's paper-signature entry must close the guide
 * and start NewSealActivity. That screen is then built from the very intent the guide sent, and it
 * must start SealConvertActivity for a result with four fixed string extras.
 */
package com.wk.mobilesign.activity.Guide;

import android.content.Intent;

import com.wk.mobilesign.R;
import com.wk.mobilesignaar.activity.SealConvertActivity;
import com.wk.mobilesignaar.activity.SignatureManage.NewSealActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.wk.mobilesignaar.SealTabAccounts.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal guide's "photo of a paper signature" leads through NewSealActivity to the signature conversion. */
@RunWith(RobolectricTestRunner.class)
public class PerSealGuideTest {

    @Test
    public void paperSignatureLeadsToSignatureConversion() {
        signIn("pc", "0");
        PerSealGuideActivity guide = Robolectric.buildActivity(PerSealGuideActivity.class).setup().get();
        // The guide finishes itself on this click, so the next screen is read from the intent
        // recorded on the guide's shadow.
        guide.findViewById(R.id.ll_per_seal_guide_take_photo_paper_signature).performClick();
        assertTrue(guide.isFinishing());
        Intent newSeal = shadowOf(guide).getNextStartedActivity();
        assertEquals(NewSealActivity.class.getName(), newSeal.getComponent().getClassName());

        // Building the router from the captured intent passes on the guide's extras unchanged. No
        // click follows, so the router starts the conversion during setup alone.
        NewSealActivity router = Robolectric.buildActivity(NewSealActivity.class, newSeal).setup().get();
        Intent convert = shadowOf(router).getNextStartedActivityForResult().intent;
        assertEquals(SealConvertActivity.class.getName(), convert.getComponent().getClassName());
        // The extras are compared as strings; getStringExtra gives null for an extra stored under
        // another type, so such an extra would fail these checks.
        assertEquals("手签", convert.getStringExtra("title"));
        assertEquals("1", convert.getStringExtra("color"));
        assertEquals("0", convert.getStringExtra("cut"));
        assertEquals("1", convert.getStringExtra("yzqAddImage"));
    }
}
