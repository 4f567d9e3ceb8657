/*
 * Holds the inputs of one seal request. newSealApplyBind first sends the certificate, seal data,
 * name, unit flag and optional size to the seal server, then sends passCode, sealType, deviceSN
 * and sealId (as sealAuthId), with the server's answer, to the account's save call. The
 * unit-or-person choice is fixed at construction. Every other field starts as an empty string and
 * is set afterwards, so an unset field reaches the server as empty text rather than null.
 */
package com.wk.mobilesignaar.utils.check.model;

/**
 * A seal to make on the seal server for a certificate and save to the account
 * (SyncUtils.newSealApplyBind).
 */
public class SealRequest {
    /**
     * Sent to the seal server as userType 1 when true and 0 when false.
     */
    private final boolean company;
    private String certB64 = "";
    private String passCode = "";
    private String sealB64 = "";
    private String sealName = "";
    private String sealType = "";
    private String sealId = "";
    private String deviceSN = "";
    /**
     * Width and height are added to the seal server request only when they are not empty, so at
     * their default "" both are left out.
     */
    private String sealWidth = "";
    private String sealHeight = "";

    /** @param company a unit's seal (else a person's) */
    public SealRequest(boolean company) {
        this.company = company;
    }

    public boolean isCompany() {
        return company;
    }

    public String getCertB64() {
        return certB64;
    }

    public void setCertB64(String certB64) {
        this.certB64 = certB64;
    }

    public String getPassCode() {
        return passCode;
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }

    public String getSealB64() {
        return sealB64;
    }

    public void setSealB64(String sealB64) {
        this.sealB64 = sealB64;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getSealWidth() {
        return sealWidth;
    }

    public void setSealWidth(String sealWidth) {
        this.sealWidth = sealWidth;
    }

    public String getSealHeight() {
        return sealHeight;
    }

    public void setSealHeight(String sealHeight) {
        this.sealHeight = sealHeight;
    }
}
