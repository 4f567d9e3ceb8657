/*
 * Sends an ID card photo and a face photo together to a remote recognition-and-verify service and
 * returns the reply text unparsed. Each of the four static methods builds the same JSON body with
 * the fields uid, idcardImage and faceImage. Both images pass through BitmapUtil.encodeBitmapData,
 * and the body is posted with HttpClientHelper.postData4Https to one endpoint whose query carries
 * key, a fixed code and whitelist. The file-path overloads first downsample each image against a
 * 960 by 640 target, while the Bitmap overloads encode the bitmaps as given. The methods keep no
 * state between calls and only read HWCloudManager.UID.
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

public class FaceIdCardOcrVerifyLanguage
{
    /**
     * Returns ResultNullError.getValue() when any of the four arguments is null, the service reply
     * on success, and null if any exception is thrown while decoding, encoding or posting.
     */
    public static String faceIdCardOcrVerifyDiscern(String idcardImage, String faceImgae, String key, String whitelist) {
        if (idcardImage == null || faceImgae == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }
        try
        {
            // One Options object serves both images. A bounds-only pass reads the stored width and
            // height without allocating pixels, the helper turns those into a sample size, and a
            // second pass decodes at the reduced size. For example, with inSampleSize 4 a 4000 by
            // 3000 photo decodes to 1000 by 750.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(idcardImage, options);
            int scale = BitmapUtil.calculateInSampleSize(options, 960, 640);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap decodeBitmap = BitmapFactory.decodeFile(idcardImage, options);
            String idcardData = BitmapUtil.encodeBitmapData(decodeBitmap);

            // Reset to 1 before the face image's bounds pass, because Android reports bounds
            // already divided by any inSampleSize left on the options. Keeping the ID card's
            // factor would make the face look smaller than it is and give it too small a sample
            // size.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(faceImgae, options);
            scale = BitmapUtil.calculateInSampleSize(options, 960, 640);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap faceBitmap = BitmapFactory.decodeFile(faceImgae, options);
            String faceData = BitmapUtil.encodeBitmapData(faceBitmap);

            // uid is read from HWCloudManager.UID at call time, so every request carries whatever
            // value it holds at that moment.
            JSONObject jobj = new JSONObject();
            jobj.put("uid", HWCloudManager.UID);
            jobj.put("idcardImage", idcardData);
            jobj.put("faceImage", faceData);
            // key and whitelist are concatenated into the query string exactly as passed, and code
            // is a fixed value in the URL.
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/faceidcard/recgverify?key=" + key + "&code=YOUR_FACEIDCARD_RECGVERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the same request as the path overload, but the bitmaps are encoded at their current
     * dimensions with no downsampling, so large bitmaps produce a proportionally larger request
     * body.
     */
    public static String faceIdCardOcrVerifyDiscern(Bitmap idcardImage, Bitmap faceImgae, String key, String whitelist) {
        if (idcardImage == null || faceImgae == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }
        try
        {
            String idcardData;
            String faceData;
              idcardData = BitmapUtil.encodeBitmapData(idcardImage);
              faceData = BitmapUtil.encodeBitmapData(faceImgae);
            JSONObject jobj = new JSONObject();
            jobj.put("uid", HWCloudManager.UID);
            jobj.put("idcardImage", idcardData);
            jobj.put("faceImage", faceData);
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/faceidcard/recgverify?key=" + key + "&code=YOUR_FACEIDCARD_RECGVERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same steps and endpoint as the path overload of faceIdCardOcrVerifyDiscern. Here
     * only JSONException is caught, so any other exception thrown while decoding, encoding or
     * posting reaches the caller instead of turning into null.
     */
    public static String faceIdCardOcrVerifyDiscern4Https(String idcardImage, String faceImgae, String key, String whitelist) {
        if (idcardImage == null || faceImgae == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(idcardImage, options);
            int scale = BitmapUtil.calculateInSampleSize(options, 960, 640);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap decodeBitmap = BitmapFactory.decodeFile(idcardImage, options);
            String idcardData = BitmapUtil.encodeBitmapData(decodeBitmap);

            // Cleared for the same reason as in the other path overload: the bounds pass would
            // otherwise report the face size scaled by the ID card's factor.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(faceImgae, options);
            scale = BitmapUtil.calculateInSampleSize(options, 960, 640);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap faceBitmap = BitmapFactory.decodeFile(faceImgae, options);
            String faceData = BitmapUtil.encodeBitmapData(faceBitmap);

            JSONObject jobj = new JSONObject();
            jobj.put("uid", HWCloudManager.UID);
            jobj.put("idcardImage", idcardData);
            jobj.put("faceImage", faceData);
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/faceidcard/recgverify?key="+ key + "&code=YOUR_FACEIDCARD_RECGVERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This Bitmap variant has the narrower catch. A JSONException yields null, and any other
     * exception propagates to the caller.
     */
    public static String faceIdCardOcrVerifyDiscern4Https(Bitmap idcardImage, Bitmap faceImgae, String key, String whitelist) {
        if (idcardImage == null || faceImgae == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }
        try
        {
            String idcardData;
            String faceData;
            idcardData = BitmapUtil.encodeBitmapData(idcardImage);
            faceData = BitmapUtil.encodeBitmapData(faceImgae);
            JSONObject jobj = new JSONObject();
            jobj.put("uid", HWCloudManager.UID);
            jobj.put("idcardImage", idcardData);
            jobj.put("faceImage", faceData);
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/faceidcard/recgverify?key="+ key + "&code=YOUR_FACEIDCARD_RECGVERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
