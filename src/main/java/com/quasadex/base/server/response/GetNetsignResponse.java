/*
 * Wraps the string found under the "Result-Code" key of a server reply. parse requires that key
 * and throws ResponseDataException, with the JSON error text appended, if it is absent.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

public class GetNetsignResponse {

    private String netSignResult;

    public String getNetSignResult() {
        return netSignResult;
    }

    public void setNetSignResult(String netSignResult) {
        this.netSignResult = netSignResult;
    }

    public static GetNetsignResponse parse(JSONObject json) throws ResponseDataException {

        GetNetsignResponse response = new GetNetsignResponse();
        try {
            response.setNetSignResult(json.getString("Result-Code"));
        } catch (Exception e) {
            throw new ResponseDataException("解析服务器响应数据随机值失败" + e.getMessage());
        }

        return response;
    }

}
