package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

/**
 * Answer of getSealStatus.do: the seal status (1 valid, 2 stopped, 3 revoked, other invalid).
 */
public class GetSealStatusResponse {
    private String status;

    public String getStatus() {
        return status;
    }

    /**
     * Reads the single required status key as a string. A missing key, or any other failure such
     * as a null json, becomes a ResponseDataException carrying only the cause's message.
     */
    public static GetSealStatusResponse parse(JSONObject json) throws ResponseDataException {
        GetSealStatusResponse response = new GetSealStatusResponse();
        try {
            response.status = json.getString("status");
        } catch (Exception e) {
            throw new ResponseDataException(e.getMessage());
        }
        return response;
    }
}
