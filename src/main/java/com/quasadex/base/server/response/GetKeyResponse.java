/*
 * Parses a reply that holds a key string, its certificate CN and an optional key password, turning
 * every space in each value into '+'. key and certCN are required and are read in that order, and
 * each has its own ResponseDataException. The password falls back to an empty string.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

public class GetKeyResponse {

    private String certCN;
    private String key;

    private String password;

    public String getCertCN() {
        return certCN;
    }

    public void setCertCN(String certCN) {
        this.certCN = certCN;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;

    }

    public static GetKeyResponse parse(JSONObject json) throws ResponseDataException {

        GetKeyResponse response = new GetKeyResponse();
        try{
            // Every space is replaced, not just the first; for example, "AB CD EF" is stored as
            // "AB+CD+EF".
            response.setKey(json.getString("key").replace(" ","+"));
        }catch (Exception e){
            throw new ResponseDataException("解析服务器响应数据cert失败");
        }
        try{
            response.setCertCN(json.getString("certCN").replace(" ","+"));
        }catch (Exception e){
            throw new ResponseDataException("解析服务器响应数据certCN失败");
        }

        String randomPassword = "";
        // 密钥的密码，缺失时为空
        try {
            // A missing password is only printed, so the stored password is "" and parse still
            // returns normally.
            randomPassword = json.getString("password").replace(" ","+");
        } catch (Exception e) {
            e.printStackTrace();
        }

        response.setPassword(randomPassword);

        return response;
    }

}
