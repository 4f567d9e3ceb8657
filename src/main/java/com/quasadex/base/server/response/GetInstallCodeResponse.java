/*
 * Wraps the installCode string from a server reply. parse requires that key and throws
 * ResponseDataException, with the JSON error text appended, when it is missing.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

public class GetInstallCodeResponse {

    private String installCode;

    public String getInstallCode() {
        return installCode;
    }

    public void setInstallCode(String installCode) {
        this.installCode = installCode;
    }

    public static GetInstallCodeResponse parse(JSONObject json) throws ResponseDataException {

        GetInstallCodeResponse response = new GetInstallCodeResponse();
        try {
            response.setInstallCode(json.getString("installCode"));
        } catch (Exception e) {
            throw new ResponseDataException("解析服务器响应数据安装值失败" + e.getMessage());
        }

        return response;
    }

}
