package com.wk.mobilesignaar.bean;

/**
 * Reply of mseal/getSealCountBySn: use counts, a comma list in the order of the serial numbers asked.
 */
public class SealCountBean {
    private int status;
    private String msg;
    /**
     * One string, not a list. Split it on commas: the i-th count belongs to the i-th serial number
     * asked.
     */
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
