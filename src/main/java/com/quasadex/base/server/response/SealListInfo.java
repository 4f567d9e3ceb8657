/*
 * Holds one seal record as the sealSN, sealName, sealStatus and sealDataType strings, which
 * GetSealListResponse.parse fills from the matching JSON fields. Any field left unset stays null.
 */
package com.quasadex.base.server.response;

public class SealListInfo {
    private String sealSN;
    private String sealName;
    private String sealStatus;
    /**
     * Set by GetSealListResponse.parse only when its sealDataType lookup returns non-null.
     */
    private String sealDataType;

    public String getSealSN() {
        return sealSN;
    }

    public void setSealSN(String sealSN) {
        this.sealSN = sealSN;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealStatus() {
        return sealStatus;
    }

    public void setSealStatus(String sealStatus) {
        this.sealStatus = sealStatus;
    }

    public String getSealDataType() {
        return sealDataType;
    }

    public void setSealDataType(String sealDataType) {
        this.sealDataType = sealDataType;
    }
}
