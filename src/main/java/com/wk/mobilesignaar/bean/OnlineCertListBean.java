/*
 * Carries the reply to a certificate-list query: a boolean success flag, a message and a data
 * object with a list of certificates, each giving a common name and a user certificate type, with
 * plain getters and setters and no checks.
 */
package com.wk.mobilesignaar.bean;

import java.util.List;

/**
 * Reply of the CA service certListQuery.action: the certificates of a user name.
 */
public class OnlineCertListBean {
    /**
     * Unlike the other replies, success is a boolean read through isSuccess rather than an int
     * status; it is false until set.
     */
    private boolean success;
    private String msg;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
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
        private List<CertListBean> certList;

        public List<CertListBean> getCertList() {
            return certList;
        }

        public void setCertList(List<CertListBean> certList) {
            this.certList = certList;
        }
    }

    public static class CertListBean {
        private String cert_cn;
        /**
         * The certificate type is free text, not an enum, so any value passes unchecked.
         */
        private String user_cert_type;

        public String getCert_cn() {
            return cert_cn;
        }

        public void setCert_cn(String cert_cn) {
            this.cert_cn = cert_cn;
        }

        public String getUser_cert_type() {
            return user_cert_type;
        }

        public void setUser_cert_type(String user_cert_type) {
            this.user_cert_type = user_cert_type;
        }
    }
}
