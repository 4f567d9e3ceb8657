/*
 * Parses a reply that carries a certificate, a seal and the certificate's CN, plus an optional key
 * password, turning every "%2B" in each value back into '+'. The three required fields are read in
 * the order cert, seal, certCN. Each is read in its own try block, so the thrown
 * ResponseDataException names the first one that is missing.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import org.json.JSONObject;

public class GetKeyAndSealResponse {

    private String certCN;
    private String key;
    private String seal;

    /**
     * Holds an empty string rather than null when the reply has no password.
     */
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


    public String getSeal() {
        return seal;
    }

    public void setSeal(String seal) {
        this.seal = seal;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;

    }

    public static GetKeyAndSealResponse parse(JSONObject json) throws ResponseDataException {

        GetKeyAndSealResponse response = new GetKeyAndSealResponse();
        try{
            // The reply's cert value is stored as key; for example, "AB%2BCD%2B" becomes "AB+CD+".
            response.setKey(json.getString("cert").replace("%2B","+"));
        }catch (Exception e){
            throw new ResponseDataException("解析服务器响应数据cert失败");
        }
        try{
            response.setSeal(json.getString("seal").replace("%2B","+"));
        }catch (Exception e){
            throw new ResponseDataException("解析服务器响应数据seal失败");
        }
        try{
            response.setCertCN(json.getString("certCN").replace("%2B","+"));
        }catch (Exception e){
            throw new ResponseDataException("解析服务器响应数据certCN失败");
        }

        String randomPassword = "";
        // 密钥的密码，缺失时为空
        try {
            // A missing password is only printed, which leaves randomPassword empty, so parse
            // still succeeds.
            randomPassword = json.getString("password").replace("%2B","+");
        } catch (Exception e) {
            e.printStackTrace();
        }

        response.setPassword(randomPassword);

        return response;
    }

}
