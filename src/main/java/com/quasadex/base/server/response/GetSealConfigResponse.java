/*
 * Copies every member of a flat JSON object into a string-to-string map, which callers read
 * through getConfigMap. Only parse can set the map, because its setter is private.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GetSealConfigResponse {
    private Map<String, String> mSealConfig;

    private void setConfigMap(Map<String, String> sealConfig){
        this.mSealConfig = sealConfig;
    }
    public Map<String, String> getConfigMap(){
        return this.mSealConfig;
    }

    public static GetSealConfigResponse parse(JSONObject jSealConfigData) throws ResponseDataException {
        GetSealConfigResponse response = new GetSealConfigResponse();

        // An empty JSON object yields an empty map, not null.
        Map<String, String> sealConfig= new HashMap<String, String>();
        try {
            Iterator<String> iter = jSealConfigData.keys();
            while (iter.hasNext()) {
                String key = String.valueOf(iter.next());
                Object value = jSealConfigData.get(key);
                // Each value must be a JSON string. A number such as 5 fails the cast, and the
                // whole parse then throws ResponseDataException, so no partial map is returned.
                sealConfig.put(key, (String) value);
            }
            response.setConfigMap(sealConfig);
        }catch (Exception e){
            throw new ResponseDataException(e.getMessage());
        }

        return response;
    }
}
