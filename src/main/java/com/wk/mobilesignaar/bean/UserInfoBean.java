/*
 * Carries the user-info reply: a status, a message and a data object with a real-name
 * authentication id and a list of log strings, through plain getters and setters only.
 */
package com.wk.mobilesignaar.bean;

import java.util.List;

/**
 * Reply of user/getUserInfo.
 */
public class UserInfoBean {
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
        private String realAuthId;
        /**
         * The list passed to the setter is stored and returned as is, so a change through either
         * reference shows in both; it is null until set.
         */
        private List<String> logs;

        public String getRealAuthId() {
            return realAuthId;
        }

        public void setRealAuthId(String realAuthId) {
            this.realAuthId = realAuthId;
        }

        public List<String> getLogs() {
            return logs;
        }

        public void setLogs(List<String> logs) {
            this.logs = logs;
        }
    }
}
