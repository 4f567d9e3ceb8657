package com.quasadex.base.server.response;

/**
 * One item of a detailed verification answer: the item number, its code ("0" passed) and message.
 */
public class VerifyDetailItem {
    /**
     * Plain holder filled through the setters. All three values are strings, so compare code with
     * "0" as text, not as a number.
     */
    private String item;
    private String code;
    private String msg;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
