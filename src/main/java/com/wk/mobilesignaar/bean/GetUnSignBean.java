/*
 * Holds a response made of an int status, a msg text and one nested DataBean record. Values go in
 * and out only through the setters and getters, with no checks or conversions. Each int field
 * reads 0 and each other field reads null until its setter is called, so a caller cannot tell an
 * unset status from a status of 0.
 */
package com.wk.mobilesignaar.bean;

public class GetUnSignBean {

    private DataBean data;
    private String msg;
    /**
     * This status is separate from DataBean.status; each one is set and read on its own.
     */
    private int status;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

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

    /**
     * A flat record of values. transType, status and opType are ints; every other field is a
     * String, including sealPage, sealPosition, sealImgWidth and sealImgHeight, so any number held
     * in them must be parsed by the caller.
     */
    public static class DataBean {

        private String appName;
        private int transType;
        private String appId;
        private String nkey;
        private String signCert;
        private String skey;
        /**
         * This field belongs to the nested record and does not change with the outer GetUnSignBean
         * status.
         */
        private int status;
        private String qiyename;
        private String userId;
        private int opType;
        private String originalB64;
        /**
         * Holds a single String, not an array type, so any splitting into separate images is left
         * to the caller.
         */
        private String sealImgB64Array;
        private String pdfUrl;
        private String sealPage;
        private String sealPosition;
        private String sealImgWidth;
        private String sealImgHeight;
        /**
         * Kept as raw text; nothing here parses it.
         */
        private String pdfJson;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public int getTransType() {
            return transType;
        }

        public void setTransType(int transType) {
            this.transType = transType;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getOriginalB64() {
            return originalB64;
        }

        public void setOriginalB64(String originalB64) {
            this.originalB64 = originalB64;
        }

        public int getOpType() {
            return opType;
        }

        public void setOpType(int opType) {
            this.opType = opType;
        }

        public String getPdfJson() {
            return pdfJson;
        }

        public void setPdfJson(String pdfJson) {
            this.pdfJson = pdfJson;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getQiyename() {
            return qiyename;
        }

        public void setQiyename(String qiyename) {
            this.qiyename = qiyename;
        }

        public String getSignCert() {
            return signCert;
        }

        public void setSignCert(String signCert) {
            this.signCert = signCert;
        }

        public String getSkey() {
            return skey;
        }

        public void setSkey(String skey) {
            this.skey = skey;
        }

        public String getNkey() {
            return nkey;
        }

        public void setNkey(String nkey) {
            this.nkey = nkey;
        }

        public String getSealImgB64Array() {
            return sealImgB64Array;
        }

        public void setSealImgB64Array(String sealImgB64Array) {
            this.sealImgB64Array = sealImgB64Array;
        }

        public String getPdfUrl() {
            return pdfUrl;
        }

        public void setPdfUrl(String pdfUrl) {
            this.pdfUrl = pdfUrl;
        }

        public String getSealPage() {
            return sealPage;
        }

        public void setSealPage(String sealPage) {
            this.sealPage = sealPage;
        }

        public String getSealPosition() {
            return sealPosition;
        }

        public void setSealPosition(String sealPosition) {
            this.sealPosition = sealPosition;
        }

        public String getSealImgWidth() {
            return sealImgWidth;
        }

        public void setSealImgWidth(String sealImgWidth) {
            this.sealImgWidth = sealImgWidth;
        }

        public String getSealImgHeight() {
            return sealImgHeight;
        }

        public void setSealImgHeight(String sealImgHeight) {
            this.sealImgHeight = sealImgHeight;
        }
    }
}
