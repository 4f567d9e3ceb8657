/*
 * Turns a face-comparison reply into an object: parse reads the top-level code and message, plus
 * the score and identical values nested under data. A missing or mistyped field in any of these
 * aborts the whole parse.
 */
package com.quasadex.base.server.response;

import android.util.Log;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

public class GetFaceCompareResponse {
    private int code;
    private String message;
    private JSONObject data;
    /**
     * Filled from data.score, which JSON holds as a double and parse narrows to float.
     */
    private float score;
    private boolean identical;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }


    public void setScore(float score) {
        this.score = score;
    }
    public float getScore() {
        return score;
    }
    public void setIdentical(boolean identical) {
        this.identical = identical;
    }
    public boolean isIdentical() {
        return identical;
    }

    /**
     * Needs a data object that holds both score and identical. For example,
     * {code:0,message:"ok",data:{score:0.9,identical:true}} yields score 0.9f and identical true.
     * Any failure is rethrown as ResponseDataException with the original message appended.
     */
    public static GetFaceCompareResponse parse(JSONObject json) throws ResponseDataException {
        GetFaceCompareResponse response = new GetFaceCompareResponse();
        Log.e("eeeeeeee",""+json     );
        try {
            response.setCode(json.getInt("code"));
            response.setMessage(json.getString("message"));
            response.setScore((float) json.getJSONObject("data").getDouble("score"));
            response.setIdentical(json.getJSONObject("data").getBoolean("identical"));
        } catch (Exception e) {
            throw new ResponseDataException("解析服务器回应签章列表数据失败" + e.getMessage());
        }
        return response;
    }




}
