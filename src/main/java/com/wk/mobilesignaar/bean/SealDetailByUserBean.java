/*
 * Holds a status, a msg and a data object whose only content is a list of seal detail records, so
 * a caller reaches a record through data and then sealDetailList. Either level is null if its
 * setter was never called. Each SealDetail holds only Strings: name, serial, picture path, seal
 * id, certCn and sealDetailId.
 */
package com.wk.mobilesignaar.bean;

import java.util.List;

public class SealDetailByUserBean {

    private String msg;
    private DataBean data;
    private int status;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Unlike SealDetailByCertCnBean, whose data is the list itself, here data wraps the list in
     * one more object.
     */
    public static class DataBean {
        /**
         * Stored and returned by reference, not copied.
         */
        private List<SealDetail> sealDetailList;

        public List<SealDetail> getSealDetailList() {
            return sealDetailList;
        }

        public void setSealDetailList(List<SealDetail> sealDetailList) {
            this.sealDetailList = sealDetailList;
        }

        /**
         * Compared with SealDetailByCertCnBean.DataBean it has no sealType or deviceSN, but it
         * adds sealDetailId next to sealId.
         */
        public static class SealDetail{
            private String sealName;
            private String sealSn;
            private String picPath;
            private String sealId;
            private String certCn;
            private String sealDetailId;

            public String getSealName() {
                return sealName;
            }

            public void setSealName(String sealName) {
                this.sealName = sealName;
            }

            public String getSealSn() {
                return sealSn;
            }

            public void setSealSn(String sealSn) {
                this.sealSn = sealSn;
            }

            public String getPicPath() {
                return picPath;
            }

            public void setPicPath(String picPath) {
                this.picPath = picPath;
            }

            public String getCertCn() {
                return certCn;
            }

            public void setCertCn(String certCn) {
                this.certCn = certCn;
            }

            public String getSealId() {
                return sealId;
            }

            public void setSealId(String sealId) {
                this.sealId = sealId;
            }

            public String getSealDetailId() {
                return sealDetailId;
            }

            public void setSealDetailId(String sealDetailId) {
                this.sealDetailId = sealDetailId;
            }
        }
    }
}
