/*
 * Turns a JSON object whose members each hold a result into a list of VerifyDetailItem. The member
 * name becomes the item, and the nested code and msg strings become its result. Every member must
 * be an object with both strings; otherwise parse throws ResponseDataException and no list is
 * kept.
 */
package com.quasadex.base.server.response;

import com.quasadex.base.server.ResponseDataException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VerifyCertDetailResponse {
    private List<VerifyDetailItem> itmes;

    public VerifyCertDetailResponse(){

    }

    public List<VerifyDetailItem> getItmes() {
        return itmes;
    }

    public void setItmes(List<VerifyDetailItem> itmes) {
        this.itmes = itmes;
    }

    public static VerifyCertDetailResponse parse(JSONObject object) throws ResponseDataException {

        VerifyCertDetailResponse response = new VerifyCertDetailResponse();
        // An empty object gives an empty list, and the list is attached to the response only after
        // every member has been parsed.
        List<VerifyDetailItem> verifyDetailItems = new ArrayList<VerifyDetailItem>();
        try {
            Iterator<String> iter = object.keys();
            while (iter.hasNext()) {
                // Items follow the order of the JSONObject key iterator, which this code does not
                // sort.
                String item = iter.next();
                VerifyDetailItem verifySealDetailItem = new VerifyDetailItem();
                verifySealDetailItem.setItem(item);

                // A member whose value is not an object, for example "a":1, fails here and aborts
                // the whole parse.
                JSONObject itemObject = object.getJSONObject(item);
                verifySealDetailItem.setCode(itemObject.getString("code"));
                verifySealDetailItem.setMsg(itemObject.getString("msg"));
                verifyDetailItems.add(verifySealDetailItem);
            }

        }catch (Exception e){
            throw new ResponseDataException(e.getMessage());
        }

        response.setItmes(verifyDetailItems);

        return response;

    }


}
