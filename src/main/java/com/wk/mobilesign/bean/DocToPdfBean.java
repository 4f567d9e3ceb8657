package com.wk.mobilesign.bean;

/**
 * The document-to-PDF service's answer: code 1 when converted, message the PDF's path on that service.
 */
public class DocToPdfBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
