/*
 * Carries the reply to a seal-hash request: an int status, a message and a data object with the
 * hash text, an int task type and a long time value. All members are plain holders with getters
 * and setters and no checks.
 */
package com.wk.mobilesignaar.bean;

/**
 * Reply of getSealHash: the hash the server wants sealed, its task type and the time it was posted.
 */
public class GetSealHashBean {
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
         * The hash is kept as the received text; nothing here decodes or checks it.
         */
        private String sealhash;
        /**
         * Task type as a bare int; this class gives its values no meaning.
         */
        private int opType;
        /**
         * A long, so values beyond the int range fit; no unit is fixed here.
         */
        private long updateTime;

        public String getSealhash() {
            return sealhash;
        }

        public void setSealhash(String sealhash) {
            this.sealhash = sealhash;
        }

        public int getOpType() {
            return opType;
        }

        public void setOpType(int opType) {
            this.opType = opType;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }
}
