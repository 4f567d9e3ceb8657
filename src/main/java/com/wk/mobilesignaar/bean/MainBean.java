package com.wk.mobilesignaar.bean;

/**
 * Common reply of the backend: status (0 = ok) and msg.
 */
public class MainBean {
    /**
     * When status is not 0, msg carries the reason.
     */
    private int status;
    private String msg;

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
}
