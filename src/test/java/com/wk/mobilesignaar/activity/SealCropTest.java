/*
 * Drives SealCropActivity on a picture written to external storage, confirms its dialog, and
 * checks the screen it hands on to: SealCompareActivity with type 2 and a file at operatedPath.
 * The decoded file must carry alpha, with a transparent pixel near its top-left corner, which is
 * what a picture cut to a round seal shows outside the circle.
 */
package com.wk.mobilesignaar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.wk.mobilesignaar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.wk.mobilesignaar.SealTabAccounts.idleUntil;
import static com.wk.mobilesignaar.SealTabAccounts.picture;
import static com.wk.mobilesignaar.SealTabAccounts.signIn;
import static com.wk.mobilesignaar.SealTabAccounts.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A round seal from an album picture: cropped, converted by the server, then offered for confirmation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decoded PNGs keep their pixels and alpha
public class SealCropTest {

    @Test
    public void albumPictureIsCroppedConvertedAndOfferedForConfirmation() throws Exception {
        signIn(user("13900000012"), "1");
        File photo = picture(Environment.getExternalStorageDirectory() + "/DCIM/seal.png", false);

        SealCropActivity crop = Robolectric.buildActivity(SealCropActivity.class,
                new Intent().putExtra("imgUri", Uri.fromFile(photo))).setup().get();
        crop.findViewById(R.id.seal_crop_right_tv).performClick();
        // The confirmation is an AlertDialog found through ShadowDialog. Its positive button is
        // pressed only once that dialog is the latest one.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The crop screen finishes after the confirmation, and only then is its next started
        // intent read.
        idleUntil(crop::isFinishing);

        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(SealCompareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
        Bitmap seal;
        try (java.io.InputStream in = new java.io.FileInputStream(next.getStringExtra("operatedPath"))) {
            seal = BitmapFactory.decodeStream(in);
        }
        assertTrue(seal.hasAlpha());
        // Pixel (2,2) lies outside a circle that fits the picture. For a 100-pixel square, the
        // centre is at (50,50) and (2,2) is about 68 pixels away, beyond the 50-pixel radius, so
        // its alpha must be 0.
        assertEquals(0, Color.alpha(seal.getPixel(2, 2)));
    }
}
