/*
 * Holds a single serviceNo String, which is null until setServiceNo is called.
 */
package com.wk.mobilesignaar.bean;

public class ServiceNoBean {

    private String serviceNo;

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }
}
