/*
 * Runs the signature-confirm screen on a transparent PNG drawn by picture, for a freshly
 * registered user signed in with isCompany 0, then checks through the API that the confirmed image
 * was stored. The server must hold exactly one seal image for that user, with a name built from
 * the idCardName preference, and its Base64 must decode to a bitmap 120 pixels wide like the drawn
 * picture. The screen finishing is the signal that the server can be queried.
 */
package com.wk.mobilesignaar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.wk.mobilesignaar.SealTabAccounts.api;
import static com.wk.mobilesignaar.SealTabAccounts.idleUntil;
import static com.wk.mobilesignaar.SealTabAccounts.picture;
import static com.wk.mobilesignaar.SealTabAccounts.signIn;
import static com.wk.mobilesignaar.SealTabAccounts.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A converted photo of a paper signature, confirmed: kept as the user's signature image, as its Base64 (sent once encoded). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decoded PNGs keep their alpha
public class SealCompareTest {

    @Test
    public void confirmedSignaturePhotoIsKept() throws Exception {
        String passCode = user("13900000011");
        signIn(passCode, "0");
        SPUtils.setString("idCardName", "张三");
        // The picture is written to the yizhengqian folder on external storage, and its path is
        // passed to the screen as operatedPath.
        File ink = picture(Environment.getExternalStorageDirectory() + "/yizhengqian/sign.png", true);

        SealCompareActivity compare = Robolectric.buildActivity(SealCompareActivity.class,
                new Intent().putExtra("operatedPath", ink.getPath()).putExtra("type", 1)
                        .putExtra("title", "手签").putExtra("yzqAddImage", "1")).setup().get();
        // The title shown is the given title with a suffix added, which the extras chosen here
        // produce.
        assertEquals("手签确认", ((TextView) compare.findViewById(R.id.tv_seal_compare_title)).getText().toString());
        compare.findViewById(R.id.seal_compare_submit_tv).performClick();
        // The screen finishes after submitting, so its finishing marks when the server can be
        // queried.
        idleUntil(compare::isFinishing);

        // A fresh account should hold only the image just confirmed, hence exactly one entry.
        JSONArray images = JSON.parseObject(api("v1/sealImage/query", "passCode", passCode)).getJSONArray("data");
        assertEquals(1, images.size());
        assertEquals("张三的签章", images.getJSONObject(0).getString("sealName"));
        // Decoding the stored Base64 back to a bitmap checks that the image itself was kept, not
        // just a record of it.
        byte[] png = Base64.decode(images.getJSONObject(0).getString("b64Image"), Base64.DEFAULT);
        Bitmap kept = BitmapFactory.decodeByteArray(png, 0, png.length);
        // A width of 120 matches the drawn picture, so the stored image was not resized.
        assertEquals(120, kept.getWidth());
    }
}
