/*
 * Carries the list of authorisations the user has granted: a status, a message, a total count and
 * a list of entries. Each entry holds its own id, an int status and an end time, plus three nested
 * holders: the seal with id and picture path, the receiving user with id and name, and a detail
 * with a use count. All types are plain getters and setters, so a nested holder is null whenever
 * it was not set.
 */
package com.wk.mobilesignaar.bean;

import java.util.List;

/**
 * Reply of mseal/getMySealAuth.do: the authorisations this user granted.
 */
public class MyAuthorizationBean {
    private int status;
    private String msg;
    /**
     * Stored apart from data, so it need not equal data.size(); nothing here keeps the two in
     * step.
     */
    private int total;
    /**
     * Unlike the other replies in this package, data here is a list of entries rather than one
     * object.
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

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        /**
         * This entry's own status, separate from the reply-level status of the outer class.
         */
        private int status;
        private String authEnd;
        private Seal seal;
        private ToUser toUser;
        /**
         * The accessors for this lower-case-t field are the capitalised getTSealDetail and
         * setTSealDetail.
         */
        private TSealDetail tSealDetail;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAuthEnd() {
            return authEnd;
        }

        public void setAuthEnd(String authEnd) {
            this.authEnd = authEnd;
        }

        public Seal getSeal() {
            return seal;
        }

        public void setSeal(Seal seal) {
            this.seal = seal;
        }

        public ToUser getToUser() {
            return toUser;
        }

        public void setToUser(ToUser toUser) {
            this.toUser = toUser;
        }

        public TSealDetail getTSealDetail() {
            return tSealDetail;
        }

        public void setTSealDetail(TSealDetail tSealDetail) {
            this.tSealDetail = tSealDetail;
        }
    }

    public static class Seal {
        private String id;
        /**
         * Picture path kept as text; nothing here loads or checks it.
         */
        private String picPath;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPicPath() {
            return picPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }
    }

    public static class ToUser {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class TSealDetail {
        /**
         * An int, so it reads 0 both when unset and when the count really is zero.
         */
        private int useCount;

        public int getUseCount() {
            return useCount;
        }

        public void setUseCount(int useCount) {
            this.useCount = useCount;
        }
    }
}
