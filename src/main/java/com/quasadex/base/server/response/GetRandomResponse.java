/*
 * Wraps the randomString value of a server reply. parse reads that required key as a string and
 * throws ResponseDataException, carrying the JSON error text, when it is missing.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

public class GetRandomResponse {

    private String randomString;


    public String getRandomString() {
        return randomString;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }

    public static GetRandomResponse parse(JSONObject json) throws ResponseDataException {

        GetRandomResponse response = new GetRandomResponse();
        try {
            response.setRandomString(json.getString("randomString"));
        } catch (Exception e) {
            throw new ResponseDataException("解析服务器响应数据随机值失败" + e.getMessage());
        }

        return response;
    }
}
