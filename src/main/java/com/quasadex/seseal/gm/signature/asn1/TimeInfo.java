/*
 * Wraps a signing time held in choiceObj as either a UTC time value or a timestamp response; the
 * Date constructor builds the UTC form, while getInstance inspects encoded bytes to choose between
 * the two forms.
 */
package com.quasadex.seseal.gm.signature.asn1;

import java.io.IOException;
import java.util.Date;

import org3.bouncycastle.asn1.ASN1Choice;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.DERUTCTime;
import org3.bouncycastle.asn1.tsp.TimeStampResp;

public class TimeInfo implements ASN1Choice {

    private ASN1Object choiceObj;

    public ASN1Object getChoiceObj() {
        return choiceObj;
    }

    public void setChoiceObj(ASN1Object choiceObj) {
        this.choiceObj = choiceObj;
    }

    public static TimeInfo getInstance(Object obj) {
        if (obj instanceof TimeInfo) {
            return (TimeInfo) obj;
        } else if(obj instanceof byte[]){
            ASN1Object parsed = null;
            try {
                parsed = ASN1Primitive.fromByteArray((byte[]) obj);
                // Bytes that decode to a UTCTime are kept as is; anything else is re-encoded and
                // passed to TimeStampResp.getInstance.
                if(parsed instanceof DERUTCTime){
                    return new TimeInfo(parsed);
                }else{
                    return new TimeInfo(TimeStampResp.getInstance(parsed.getEncoded()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for unsupported argument types and also after a parse failure, in which case the
        // IOException is only printed and the message names the byte array class.
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    private TimeInfo(ASN1Object obj){
        choiceObj = obj;
    }

    public TimeInfo(Date date){
        choiceObj = new DERUTCTime(date);
    }

    /**
     * Unlike getInstance, this always reads the bytes as a timestamp response, with no check for a
     * UTCTime.
     */
    public TimeInfo(byte[] bytes){
        choiceObj = TimeStampResp.getInstance(bytes);
    }
}
