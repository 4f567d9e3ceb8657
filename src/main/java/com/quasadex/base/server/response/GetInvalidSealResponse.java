/*
 * Reads the code and message strings from a JSON answer. getString fails on a missing key, and any
 * failure, a null json too, ends in a ResponseDataException that keeps only the cause's message
 * text.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

/**
 * Answer of invalidSeal.do: code "0" when the seal was invalidated, else the message says why.
 */
public class GetInvalidSealResponse {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static GetInvalidSealResponse parse(JSONObject json) throws ResponseDataException {
        GetInvalidSealResponse response = new GetInvalidSealResponse();
        try {
            response.code = json.getString("code");
            response.message = json.getString("message");
        } catch (Exception e) {
            throw new ResponseDataException(e.getMessage());
        }
        return response;
    }
}
