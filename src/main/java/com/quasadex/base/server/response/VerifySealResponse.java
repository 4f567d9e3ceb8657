/*
 * Reads the required code and msg strings from a JSON answer. A missing key, a null json or any
 * other exception is rethrown as a ResponseDataException with only the cause's message.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

/**
 * Answer of verifySeal.do: code "0" when the seal is valid, else the message says why.
 */
public class VerifySealResponse {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static VerifySealResponse parse(JSONObject json) throws ResponseDataException {
        VerifySealResponse response = new VerifySealResponse();
        try {
            response.code = json.getString("code");
            response.msg = json.getString("msg");
        } catch (Exception e) {
            throw new ResponseDataException(e.getMessage());
        }
        return response;
    }
}
