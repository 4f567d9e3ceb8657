/*
 * Parses a reply with a required sealInfo string, in which each space becomes '+', and an optional
 * type string.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

public class GetSealResponse {

    private String sealInfo;
    private String type;

    public String getSealInfo() {
        return sealInfo;
    }

    public void setSealInfo(String sealInfo) {
        this.sealInfo = sealInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static GetSealResponse parse(JSONObject json) throws ResponseDataException {
        GetSealResponse response = new GetSealResponse();

        try {
            response.setSealInfo(json.getString("sealInfo").replace(" ","+"));
            // optString gives an empty string when type is absent, so type is copied only when it
            // has text and otherwise stays null. For example, {sealInfo:"A B"} yields sealInfo
            // "A+B" and type null.
            if(json.optString("type") != null && !json.optString("type").isEmpty())
            {
                response.setType(json.optString("type"));
            }

        } catch (Exception e) {
            throw new ResponseDataException(e.getMessage());
        }

        return response;
    }

}
