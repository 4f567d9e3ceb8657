/*
 * Holds the parsed reply of the seal-use request: status, msg, and a list of use records. Status 0
 * counts as success where the reply is read.
 */
package com.wk.mobilesignaar.bean;

import java.util.List;

/**
 * Reply of mseal/getSealAuthLog.do: the uses of a seal.
 */
public class AuthorizationUseBean {
    private int status;
    private String msg;
    /**
     * Can be null even with status 0; callers check for that before reading it.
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
     * One use: the sealed file's name, the date kept as the text sent, and the name of whoever
     * sealed.
     */
    public static class DataBean {
        private String sealFileName;
        private String sealDate;
        private String name;

        public String getSealFileName() {
            return sealFileName;
        }

        public void setSealFileName(String sealFileName) {
            this.sealFileName = sealFileName;
        }

        public String getSealDate() {
            return sealDate;
        }

        public void setSealDate(String sealDate) {
            this.sealDate = sealDate;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
