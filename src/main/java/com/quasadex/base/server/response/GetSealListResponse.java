/*
 * Turns a JSON array of seal records into a list of SealListInfo, one entry per element in array
 * order. Each element must be an object with sealSN, sealName, sealStatus and sealDataType
 * strings. A single bad element makes parse throw ResponseDataException, and the whole list is
 * discarded.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSealListResponse {
    private List<SealListInfo> sealList;

    public List<SealListInfo> getSealList() {
        return this.sealList;
    }

    public void setSealList(List<SealListInfo> sealList) {
        this.sealList = sealList;
    }

    public static GetSealListResponse parse(JSONArray jSealListData) throws ResponseDataException {
        GetSealListResponse response = new GetSealListResponse();

        // An empty array gives an empty list rather than null.
        List<SealListInfo> sealList = new ArrayList<>();
        try {
            for (int i = 0; i < jSealListData.length(); i++) {
                JSONObject jSealInfo = jSealListData.getJSONObject(i);
                SealListInfo sealInfo = new SealListInfo();
                sealInfo.setSealSN(jSealInfo.getString("sealSN"));
                sealInfo.setSealName(jSealInfo.getString("sealName"));
                sealInfo.setSealStatus(jSealInfo.getString("sealStatus"));
                if(jSealInfo.getString("sealDataType") != null) {
                    sealInfo.setSealDataType(jSealInfo.getString("sealDataType"));
                }
                // An entry is added only after all of its fields have been read, so a failing
                // element never leaves a half-filled record in the list.
                sealList.add(sealInfo);
            }
            response.setSealList(sealList);
        }catch (Exception e){
            throw new ResponseDataException("解析服务器回应签章列表数据失败"+e.getMessage());
        }

        return response;
    }
}
