package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

/**
 * Answer of the token request (ServerManager.getToken, which nothing calls); no field is read.
 */
public class GetTokenResponse {

    public static GetTokenResponse parse(JSONObject json) throws ResponseDataException {
        // Only a null json fails. Any object, even an empty one, yields a response with nothing in
        // it.
        if (json == null) {
            throw new ResponseDataException("no token response");
        }
        return new GetTokenResponse();
    }
}
