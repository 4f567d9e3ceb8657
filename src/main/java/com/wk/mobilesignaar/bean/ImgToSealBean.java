/*
 * Carries the reply to an image-to-seal conversion: a status, a message and a data object holding
 * one path string for the resulting seal image, with plain getters and setters and no checks.
 */
package com.wk.mobilesignaar.bean;

/**
 * Reply of cvt/seal: the path of the converted seal image on the backend.
 */
public class ImgToSealBean {
    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Path text as received; it stays null if never set, so callers need a null check before
         * using it.
         */
        private String sealPath;

        public String getSealPath() {
            return sealPath;
        }

        public void setSealPath(String sealPath) {
            this.sealPath = sealPath;
        }
    }
}
