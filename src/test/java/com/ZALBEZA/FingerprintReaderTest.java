/*
 * Checks that the reader captures what the library's sensor holds and matches templates. The same
 * seeded image enrolled twice scores 100, a different one scores under 35, and an empty sensor
 * yields quality 0. Each image is random bytes of the sensor's width times height, so a seed fixes
 * the finger. The @After step clears the sensor so that no finger carries over into the next test.
 */
package com.ZALBEZA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Random;

import stubs.natives.LapiLibrary;

/** The fingerprint reader over the stand-in sensor library. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LapiLibrary.class)
public class FingerprintReaderTest {

    private static byte[] finger(long seed) {
        byte[] image = new byte[LAPI.getImageWidth() * LAPI.getImageHeight()];
        new Random(seed).nextBytes(image);
        return image;
    }

    /**
     * Each enrolment must see an image quality above 50 and CreateTemplate returning 1; the
     * 512-byte array is the template it fills.
     */
    private static byte[] enrol(FingerprintReader reader, byte[] finger) {
        LapiLibrary.putFinger(finger);
        byte[] image = new byte[LAPI.getImageWidth() * LAPI.getImageHeight()];
        reader.getImage(image);
        assertTrue(reader.GetImageQuality(image, LAPI.getImageWidth(), LAPI.getImageHeight()) > 50);
        byte[] template = new byte[512];
        assertEquals(1, reader.CreateTemplate(image, LAPI.getImageWidth(), LAPI.getImageHeight(), template));
        return template;
    }

    @After
    public void liftFinger() {
        LapiLibrary.putFinger(null);
    }

    @Test
    public void capturedFingersAreMatched() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        FingerprintReader reader = new FingerprintReader(activity, new Handler(Looper.getMainLooper()), 0);
        assertTrue(reader.initialize());

        byte[] first = enrol(reader, finger(1));
        byte[] again = enrol(reader, finger(1));
        byte[] other = enrol(reader, finger(2));
        // The same seed gives identical bytes, so the two templates must score within 0.01 of 100.
        assertEquals(100f, reader.CompareTemplates(first, again), 0.01f);
        assertTrue(reader.CompareTemplates(first, other) < 35);

        // nothing on the sensor gives a blank image of no quality
        LapiLibrary.putFinger(null);
        byte[] image = new byte[LAPI.getImageWidth() * LAPI.getImageHeight()];
        reader.getImage(image);
        assertEquals(0, reader.GetImageQuality(image, LAPI.getImageWidth(), LAPI.getImageHeight()));
        reader.close2();
    }
}
