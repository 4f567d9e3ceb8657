/*
 * Holds a status, a msg and a list of seal records. Each record is a flat set of String fields:
 * seal name, type, serial numbers, certCN, picture path and sealId. No field is checked or
 * converted. data stays null until setData is called, so callers must handle a null list as well
 * as an empty one.
 */
package com.wk.mobilesignaar.bean;

import java.util.List;

public class SealDetailByCertCnBean {

    private int status;
    private String msg;
    /**
     * setData keeps the given list by reference and getData returns that same list, so changes
     * made through either affect this object.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * The fields sealSN, deviceSN and certCN differ in case from sealSn and certCn in
     * SealDetailByUserBean.SealDetail, so values must be copied field by field between the two
     * types.
     */
    public static class DataBean {

        private String sealName;
        private String sealType;
        private String sealSN;
        private String deviceSN;
        private String certCN;
        private String picPath;
        private String sealId;

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public String getSealSN() {
            return sealSN;
        }

        public void setSealSN(String sealSN) {
            this.sealSN = sealSN;
        }

        public String getDeviceSN() {
            return deviceSN;
        }

        public void setDeviceSN(String deviceSN) {
            this.deviceSN = deviceSN;
        }

        public String getCertCN() {
            return certCN;
        }

        public void setCertCN(String certCN) {
            this.certCN = certCN;
        }


        public String getPicPath() {
            return picPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }

        public String getSealId() {
            return sealId;
        }

        public void setSealId(String sealId) {
            this.sealId = sealId;
        }

        public String getSealType() {
            return sealType;
        }

        public void setSealType(String sealType) {
            this.sealType = sealType;
        }
    }
}
