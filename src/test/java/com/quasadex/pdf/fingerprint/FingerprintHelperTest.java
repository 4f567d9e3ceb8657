/*
 * Runs FingerprintHelper against StandInReader with a random finger image. Two captures are
 * requested, init must succeed, and getFp returns a FingerPrint whose quality, FMD and bitmap are
 * checked. The helper's messages go to a main-looper Handler that records their what codes. The
 * looper is idled so those messages are handled before the list is compared. The finger is lifted
 * after each test so no finger is left on the reader for the next one.
 */
package com.quasadex.pdf.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.StandInReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Fingerprint capture through FingerprintHelper on the stand-in U.are.U reader. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintHelperTest {

    @After
    public void liftFinger() {
        StandInReader.putFinger(null);
    }

    @Test
    public void twoCapturesOfTheFingerOnTheReaderGiveItsPicture() {
        // One byte per pixel, WIDTH × HEIGHT in all.
        byte[] finger = new byte[StandInReader.WIDTH * StandInReader.HEIGHT];
        // A fixed seed makes the finger image the same on every run.
        new Random(1).nextBytes(finger);
        StandInReader.putFinger(finger);
        final List<Integer> said = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                said.add(msg.what);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FingerprintHelper helper = new FingerprintHelper(activity, handler);
        // Two captures; the sequence of codes expected below follows from this count.
        helper.setFingerprintTimes(2);
        assertTrue(helper.init());

        FingerPrint fp = helper.getFp();
        shadowOf(Looper.getMainLooper()).idle();
        // drawn after the first, "one more" and "done" spoken, the result; no mismatch (5) between the two
        assertEquals(Arrays.asList(1, 0, 0, 3), said);
        assertEquals(Reader.CaptureQuality.GOOD, fp.getQuality2());
        assertNotNull(fp.getFmd());
        Bitmap picture = fp.getFpImg();
        assertEquals(StandInReader.WIDTH, picture.getWidth());
        // Pixel (5, 7) sits at row-major index 7 × WIDTH + 5. The & 0xff turns the signed byte
        // into 0–255, so a byte of −56 becomes 200, and the bitmap must hold that grey in each
        // colour channel.
        int grey = finger[7 * StandInReader.WIDTH + 5] & 0xff;
        assertEquals(Color.rgb(grey, grey, grey), picture.getPixel(5, 7));
        helper.closed();
    }
}
