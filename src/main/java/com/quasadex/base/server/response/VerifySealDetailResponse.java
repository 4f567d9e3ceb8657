/*
 * Builds a list of VerifyDetailItem from a JSON object, one per member. Each member's name is used
 * as the item, and its nested code and msg strings are copied across. A member lacking either
 * string, or not being an object, makes parse throw ResponseDataException, and no list is
 * returned.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VerifySealDetailResponse {

    private List<VerifyDetailItem> itmes;

    public VerifySealDetailResponse() {

    }

    public List<VerifyDetailItem> getItmes() {
        return itmes;
    }

    public void setItmes(List<VerifyDetailItem> itmes) {
        this.itmes = itmes;
    }

    public static VerifySealDetailResponse parse(JSONObject object) throws ResponseDataException {

        VerifySealDetailResponse response = new VerifySealDetailResponse();
        // With no members, the result holds an empty list rather than null. The list is set only
        // once every member has succeeded.
        List<VerifyDetailItem> verifyDetailItems = new ArrayList<VerifyDetailItem>();
        try {
            Iterator<String> iter = object.keys();
            while (iter.hasNext()) {
                // The order is whatever the key iterator yields; nothing here sorts it.
                String item = iter.next();
                VerifyDetailItem verifySealDetailItem = new VerifyDetailItem();
                verifySealDetailItem.setItem(item);

                // For example, {"x":{"code":"0","msg":"ok"}} gives one item "x" with code "0" and
                // msg "ok".
                JSONObject itemObject = object.getJSONObject(item);
                verifySealDetailItem.setCode(itemObject.getString("code"));
                verifySealDetailItem.setMsg(itemObject.getString("msg"));
                verifyDetailItems.add(verifySealDetailItem);
            }

        } catch (Exception e) {
            throw new ResponseDataException(e.getMessage());
        }

        response.setItmes(verifyDetailItems);

        return response;

    }
}
