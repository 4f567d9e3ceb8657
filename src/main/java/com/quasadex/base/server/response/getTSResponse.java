/*
 * Wraps the tsBase64 string of a reply as-is, with no space or %2B replacement, unlike the key and
 * seal parsers. A missing key makes parse throw ResponseDataException.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

public class getTSResponse {
    private String tsBase64;

    public String getTsBase64() {
        return tsBase64;
    }

    public void setTsBase64(String tsBase64) {
        this.tsBase64 = tsBase64;
    }

    public static getTSResponse parse(JSONObject json) throws ResponseDataException {
        getTSResponse response = new getTSResponse();

        try {
            response.setTsBase64(json.getString("tsBase64"));

        } catch (Exception e) {
            throw new ResponseDataException(e.getMessage());
        }

        return response;
    }
}
