/*
 * Sends a single ID card image to a remote recognition-and-verify endpoint and returns the service
 * reply text unparsed. Each of the four methods posts a JSON body of uid and image, where image is
 * the output of BitmapUtil.encodeBitmapData, through HttpClientHelper.postData4Https with key, a
 * fixed code and whitelist in the query. The path overloads downsample against a 960 by 640 target
 * first, while the Bitmap overloads encode the given bitmap unchanged.
 */
package com.gardanex.ocrverify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardanex.HWCloudManager;
import com.gardanex.ResultNullError;
import com.gardanex.utils.BitmapUtil;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardOcrVerifyLanguage
{
    /**
     * Returns ResultNullError.getValue() for any null argument, null if an exception is thrown,
     * and otherwise the service reply.
     */
    public static String idCardOcrVerifyDiscern(String image, String key, String whitelist) {
        if (image == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }
        try
        {
            // The bounds-only decode reads the file's dimensions without pixels, so BitmapUtil can
            // choose a sample size before the real decode. With inSampleSize 2, a 1920 by 1280
            // image decodes to 960 by 640.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image, options);
            int scale = BitmapUtil.calculateInSampleSize(options, 960, 640);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap decodeBitmap = BitmapFactory.decodeFile(image, options);
            String data = BitmapUtil.encodeBitmapData(decodeBitmap);

            // uid comes from HWCloudManager.UID at call time, and image holds the encoded bitmap
            // data.
            JSONObject jobj = new JSONObject();
            jobj.put("uid", HWCloudManager.UID);
            jobj.put("image", data);
            // key and whitelist are appended to the query string without change.
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/idcard/recgverify?key=" + key + "&code=YOUR_IDCARD_RECGVERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bitmap is encoded at its current size, so no sample-size step applies.
     */
    public static String idCardOcrVerifyDiscern(Bitmap image, String key, String whitelist) {
        if (image == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }
        try
        {
            String data;
            data = BitmapUtil.encodeBitmapData(image);

            JSONObject jobj = new JSONObject();
            jobj.put("uid", HWCloudManager.UID);
            jobj.put("image", data);
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/idcard/recgverify?key=" + key + "&code=YOUR_IDCARD_RECGVERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same decode, encode and post steps as the path overload of idCardOcrVerifyDiscern.
     * Only JSONException is caught, so other exceptions reach the caller instead of producing
     * null.
     */
    public static String idCardOcrVerifyDiscern4Https(String image, String key, String whitelist) {
        if (image == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image, options);
            int scale = BitmapUtil.calculateInSampleSize(options, 960, 640);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap decodeBitmap = BitmapFactory.decodeFile(image, options);
            String data = BitmapUtil.encodeBitmapData(decodeBitmap);

            JSONObject jobj = new JSONObject();
            jobj.put("uid", HWCloudManager.UID);
            jobj.put("image", data);
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/idcard/recgverify?key="+ key + "&code=YOUR_IDCARD_RECGVERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This Bitmap variant returns null on JSONException and lets any other exception propagate.
     */
    public static String idCardOcrVerifyDiscern4Https(Bitmap image, String key, String whitelist) {
        if (image == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }
        try
        {
            String data;
            data = BitmapUtil.encodeBitmapData(image);
            JSONObject jobj = new JSONObject();
            jobj.put("uid", HWCloudManager.UID);
            jobj.put("image", data);
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/idcard/recgverify?key="+ key + "&code=YOUR_IDCARD_RECGVERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
