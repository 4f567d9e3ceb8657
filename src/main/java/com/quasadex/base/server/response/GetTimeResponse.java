/*
 * Converts the serverTime field of a reply into a Date. A missing or non-numeric value makes parse
 * throw ResponseDataException with the JSON error text.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import java.util.Date;

import org.json.JSONObject;

public class GetTimeResponse {

    private Date time;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public static GetTimeResponse parse(JSONObject json) throws ResponseDataException {

        GetTimeResponse response = new GetTimeResponse();

        // Multiplying by 1000 gives the milliseconds Date expects; for example, serverTime 2
        // yields Date(2000).
        try {
            // serverTime is in seconds
            response.setTime(new Date(json.getLong("serverTime") * 1000));
        } catch (Exception e) {
            throw new ResponseDataException(e.getMessage());
        }

        return response;
    }
}
