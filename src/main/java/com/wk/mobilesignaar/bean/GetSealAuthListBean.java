/*
 * Holds the seal-authorisation reply in three nested levels: a status and message, a data object
 * with the list of authorisations, and for each authorisation its company name, end time and a
 * list of items that each carry one seal serial number. Every type is a plain holder with getters
 * and setters and no checks, so any list or object that is never set stays null.
 */
package com.wk.mobilesignaar.bean;

import java.util.List;

/**
 * Reply of mseal/getSealAuth1: the seal authorisations granted to this user, each with its seal serial numbers.
 */
public class GetSealAuthListBean {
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
         * The list is kept exactly as passed to the setter and is null until then, so callers must
         * check it before looping.
         */
        private List<SealAuthListBean> sealAuthList;

        public List<SealAuthListBean> getSealAuthList() {
            return sealAuthList;
        }

        public void setSealAuthList(List<SealAuthListBean> sealAuthList) {
            this.sealAuthList = sealAuthList;
        }

        public static class SealAuthListBean {
            /**
             * The end of the authorisation is kept as plain text; nothing here parses or compares
             * it as a date.
             */
            private String authEnd;
            private String companyName;
            /**
             * Each element holds only a serial number, so gathering all serials means walking this
             * list once per authorisation.
             */
            private List<SealDetailAuthListBean> sealDetailAuthList;

            public String getAuthEnd() {
                return authEnd;
            }

            public void setAuthEnd(String authEnd) {
                this.authEnd = authEnd;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            public List<SealDetailAuthListBean> getSealDetailAuthList() {
                return sealDetailAuthList;
            }

            public void setSealDetailAuthList(List<SealDetailAuthListBean> sealDetailAuthList) {
                this.sealDetailAuthList = sealDetailAuthList;
            }

            public static class SealDetailAuthListBean {
                /**
                 * Serial number as text; duplicates across authorisations are not merged here.
                 */
                private String sealSn;

                public String getSealSn() {
                    return sealSn;
                }

                public void setSealSn(String sealSn) {
                    this.sealSn = sealSn;
                }
            }
        }
    }
}
