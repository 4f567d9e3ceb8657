/*
 * Carries the login reply: a status, a message and a data object with the user's profile, namely a
 * company flag, pass code, certificate common name, identity, user id, second id, personal name,
 * ID card and company name. Every profile field is text and every member is a plain getter or
 * setter, so the caller decides what each value means and where it is kept.
 */
package com.wk.mobilesignaar.bean;

/**
 * Reply of the backend login.
 */
public class LoginBean {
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
         * A flag held as text, not a boolean, so tests must compare strings, and it is null when
         * never set.
         */
        private String iscompany;
        /**
         * Kept as received; this class neither masks nor clears it.
         */
        private String passCode;
        /**
         * Certificate common name as text; nothing here checks it against the certificate store.
         */
        private String userCertCN;
        private String userIdentity;
        private String userId;
        private String wxid;
        private String name;
        private String idCard;
        private String companyName;

        public String getIscompany() {
            return iscompany;
        }

        public void setIscompany(String iscompany) {
            this.iscompany = iscompany;
        }

        public String getPassCode() {
            return passCode;
        }

        public void setPassCode(String passCode) {
            this.passCode = passCode;
        }

        public String getUserCertCN() {
            return userCertCN;
        }

        public void setUserCertCN(String userCertCN) {
            this.userCertCN = userCertCN;
        }

        public String getUserIdentity() {
            return userIdentity;
        }

        public void setUserIdentity(String userIdentity) {
            this.userIdentity = userIdentity;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getWxid() {
            return wxid;
        }

        public void setWxid(String wxid) {
            this.wxid = wxid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }
    }
}
