package com.tellafen.identity.model;

import java.io.Serializable;

/** Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): the result of a company verification, handed to the app as the extra ITT_MODEL. */
public class CorpInfoModel implements Serializable {
    private String returnCode;
    private String corpname;
    private String fullName;
    private String cardNumber;
    private String secondVerifyCode;

    public CorpInfoModel() {
    }

    public CorpInfoModel(String returnCode, String corpname, String fullName, String cardNumber, String secondVerifyCode) {
        this.returnCode = returnCode;
        this.corpname = corpname;
        this.fullName = fullName;
        this.cardNumber = cardNumber;
        this.secondVerifyCode = secondVerifyCode;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getCorpname() {
        return corpname;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getSecondVerifyCode() {
        return secondVerifyCode;
    }
}
