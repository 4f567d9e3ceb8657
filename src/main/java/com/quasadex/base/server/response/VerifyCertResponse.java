/*
 * Reads the code and msg strings from a JSON answer. Both keys are required: getString fails on
 * either missing one, and every failure becomes a ResponseDataException holding just the cause's
 * message.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

/**
 * Answer of verifyCert.do: code "0" when the certificate is valid, else the message says why.
 */
public class VerifyCertResponse {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static VerifyCertResponse parse(JSONObject json) throws ResponseDataException {
        VerifyCertResponse response = new VerifyCertResponse();
        try {
            response.code = json.getString("code");
            response.msg = json.getString("msg");
        } catch (Exception e) {
            throw new ResponseDataException(e.getMessage());
        }
        return response;
    }
}
