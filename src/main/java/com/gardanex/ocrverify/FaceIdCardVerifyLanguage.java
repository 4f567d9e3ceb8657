/*
 * Sends an ID card photo and a face photo to a remote verify endpoint and returns the reply text
 * unparsed. The flow matches the recognition-and-verify calls next to it, but it targets the
 * faceidcard verify path with its own fixed code. Every method builds a JSON body of uid,
 * idcardImage and faceImage from BitmapUtil.encodeBitmapData output and posts it through
 * HttpClientHelper.postData4Https, with key and whitelist appended to the query. The path
 * overloads shrink each image against a 960 by 640 target before encoding, while the Bitmap
 * overloads send the bitmaps at their current size.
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

public class FaceIdCardVerifyLanguage
{
    /**
     * A null argument returns ResultNullError.getValue(), a thrown exception is printed and turned
     * into null by the return after the try block, and otherwise the caller gets the service
     * reply.
     */
    public static String faceIdCardVerifyDiscern(String idcardImage, String faceImgae, String key, String whitelist) {
        if (idcardImage == null || faceImgae == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }
        try
        {
            // This is a two-pass decode. The first pass only fills in the stored dimensions, and
            // the second decodes pixels at the sample size BitmapUtil derives from them, which
            // keeps a large camera file from being loaded at full resolution.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(idcardImage, options);
            int scale = BitmapUtil.calculateInSampleSize(options, 960, 640);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap decodeBitmap = BitmapFactory.decodeFile(idcardImage, options);
            String idcardData = BitmapUtil.encodeBitmapData(decodeBitmap);

            // The shared Options object still holds the ID card's sample size. It is reset to 1 so
            // the face bounds are reported at full size, because Android divides reported bounds
            // by inSampleSize. Both fields are set before the decode call, so their order does not
            // matter.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(faceImgae, options);
            scale = BitmapUtil.calculateInSampleSize(options, 960, 640);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap faceBitmap = BitmapFactory.decodeFile(faceImgae, options);
            String faceData = BitmapUtil.encodeBitmapData(faceBitmap);

            // The uid field takes HWCloudManager.UID as it stands when the request is built.
            JSONObject jobj = new JSONObject();
            jobj.put("uid", HWCloudManager.UID);
            jobj.put("idcardImage", idcardData);
            jobj.put("faceImage", faceData);
            // key and whitelist are inserted into the query as given, and the code parameter is
            // fixed in the URL.
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/faceidcard/verify?key=" + key + "&code=YOUR_FACEIDCARD_VERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only after the catch block has printed an exception, because every successful
        // path returns inside the try.
        return null;
    }

    /**
     * The bitmaps are encoded exactly as supplied, with no sample-size reduction, so the caller
     * controls the image size sent.
     */
    public static String faceIdCardVerifyDiscern(Bitmap idcardImage, Bitmap faceImgae, String key, String whitelist) {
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
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/faceidcard/verify?key=" + key + "&code=YOUR_FACEIDCARD_VERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same decode, encode and post steps as the path overload of
     * faceIdCardVerifyDiscern. Only JSONException is caught here, so other exceptions from
     * decoding, encoding or posting propagate to the caller.
     */
    public static String faceIdCardVerifyDiscern4Https(String idcardImage, String faceImgae, String key, String whitelist) {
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

            // The face bounds pass needs sample size 1 here too, or its reported size would be
            // divided by the ID card's factor.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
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
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/faceidcard/verify?key="+ key + "&code=YOUR_FACEIDCARD_VERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This Bitmap variant has the narrower catch. A JSONException falls through to return null,
     * and any other exception reaches the caller.
     */
    public static String faceIdCardVerifyDiscern4Https(Bitmap idcardImage, Bitmap faceImgae, String key, String whitelist) {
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
            String result = HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocrverify/faceidcard/verify?key="+ key + "&code=YOUR_FACEIDCARD_VERIFY_CODE" + "&whitelist=" + whitelist, jobj.toString());
            return result;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }
}
