/*
 * Builds formula recognition requests. formulaOCRDiscern and formulaOCRDiscern4Https accept a file
 * path or a Bitmap, reduce and encode the picture, and pass the encoded string to postData or
 * postData4Https. Those wrap it in JSON and post it with the key, a fixed code and the whitelist
 * in the query. Compared with the card requests, the path form samples against a larger 1280 by
 * 720 target and uses PicConvert.convertTotalSize instead of convertSize. Callers get
 * ResultNullError's value for null arguments, an error JSON when encoding yields nothing, null
 * when an exception is caught, and otherwise the service's reply.
 */
package com.gardanex.ocrapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardanex.HWCloudManager;
import com.gardanex.ResultNullError;
import com.gardanex.ResultValue;
import com.gardanex.utils.BitmapUtil;
import com.gardanex.utils.HttpClientHelper;
import com.gardanex.utils.PicConvert;

import org.json.JSONException;
import org.json.JSONObject;

public class FormulaOCRLanguage {

    /**
     * 识别Android平台版本公式OCR
     *
     * @param path      存放识别图片的文件路径
     * @param key       用户绑定的秘钥
     * @param whitelist 白名单参数
     * @return 公式OCR识别JSON 字符串
     */
    public static String formulaOCRDiscern(String path, String key, String whitelist) {
        // There is no language parameter; only path, key and whitelist are required.
        if (path == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }

        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            // Bounds-only decode: reads the dimensions into the options without allocating pixels.
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, op);
            int left = 1280;
            int hight = 720;
            // The target is larger than for the card and licence requests, so formula images keep
            // more resolution when BitmapUtil's sample size is applied.
            op.inSampleSize = BitmapUtil.calculateInSampleSize(op, left, hight);
            // Cleared so that the following decodeFile loads pixels at the chosen sample size.
            op.inJustDecodeBounds = false;
            Bitmap bit = BitmapFactory.decodeFile(path, op);
            // Formula images go through convertTotalSize, not convertSize, before encoding.
            bit = PicConvert.convertTotalSize(bit);
            String data = BitmapUtil.encodeBitmapData(bit);
            if (data != null) {
                return postData(data, key, whitelist);
            } else {
                // With no encoded data, a local error reply built from
                // ResultValue.IMAGE_DATA_IS_ERROE is returned without contacting the service.
                JSONObject json = new JSONObject();
                json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode());
                json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
                return json.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A caught exception of any kind, including one from the request helper, becomes null.
            return null;
        }
    }

    /**
     * 识别Android平台版本公式OCR
     *
     * @param image     存放识别图片的Bitmap对象
     * @param key       用户绑定的秘钥
     * @param whitelist 白名单参数
     * @return 公式OCR识别JSON 字符串
     */
    public static String formulaOCRDiscern(Bitmap image, String key, String whitelist) {
        if (image == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }

        try {
            // The supplied Bitmap is converted with convertTotalSize but not sampled, since no
            // file decode happens.
            image = PicConvert.convertTotalSize(image);
            String data = BitmapUtil.encodeBitmapData(image);
            if (data != null) {
                return postData(data, key, whitelist);
            } else {
                JSONObject json = new JSONObject();
                json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode());
                json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
                return json.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POST数据
     */
    public static String postData(String data, String key, String whitelist) throws JSONException {
        // The body holds the uid from HWCloudManager.UID, a fixed color of "original" and the
        // image; unlike the card body it has no "lang" field, and this method checks no arguments.
        JSONObject json = new JSONObject();
        json.put("uid", HWCloudManager.UID);
        json.put("color", "original");
        json.put("image", data);
        return HttpClientHelper.postData("http://api.gardanex.com/rt/ws/v1/ocr/formula/recg?key=" + key + "&code=fb177e48-fc6b-4d43-9a60-e4487db4cd20&whitelist=" + whitelist, json.toString());
    }

    /**
     * 识别Android平台版本公式OCR HTTPS版本
     *
     * @param path      存放识别图片的文件路径
     * @param key       用户绑定的秘钥
     * @param whitelist 白名单参数
     * @return 公式OCR识别JSON 字符串
     */
    public static String formulaOCRDiscern4Https(String path, String key, String whitelist) {
        if (path == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }

        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, op);
            int left = 1280;
            int hight = 720;
            op.inSampleSize = BitmapUtil.calculateInSampleSize(op, left, hight);
            op.inJustDecodeBounds = false;
            Bitmap bit = BitmapFactory.decodeFile(path, op);
            bit = PicConvert.convertTotalSize(bit);
            String data = BitmapUtil.encodeBitmapData(bit);
            if (data != null) {
                return postData4Https(data, key, whitelist);
            } else {
                JSONObject json = new JSONObject();
                json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode());
                json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
                return json.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 识别Android平台版本公式OCR HTTPS版本
     *
     * @param image     存放识别图片的Bitmap对象
     * @param key       用户绑定的秘钥
     * @param whitelist 白名单参数
     * @return 公式OCR识别JSON 字符串
     */
    public static String formulaOCRDiscern4Https(Bitmap image, String key, String whitelist) {
        if (image == null || key == null || whitelist == null) {
            return ResultNullError.getValue();
        }

        try {
            // Same handling as the HTTP Bitmap form: convertTotalSize, then encoding, then
            // postData4Https when data is present.
            image = PicConvert.convertTotalSize(image);
            String data = BitmapUtil.encodeBitmapData(image);
            if (data != null) {
                return postData4Https(data, key, whitelist);
            } else {
                JSONObject json = new JSONObject();
                json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode());
                json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
                return json.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 识别Android平台版本公式OCR HTTPS版本 POST数据
     */
    public static String postData4Https(String data, String key, String whitelist) throws JSONException {
        // Builds the same body as postData; only the scheme and the helper differ, and this method
        // likewise checks no arguments.
        JSONObject json = new JSONObject();
        json.put("uid", HWCloudManager.UID);
        json.put("color", "original");
        json.put("image", data);
        return HttpClientHelper.postData4Https("https://api.gardanex.com/rt/ws/v1/ocr/formula/recg?key=" + key + "&code=fb177e48-fc6b-4d43-9a60-e4487db4cd20&whitelist=" + whitelist, json.toString());
    }
}
