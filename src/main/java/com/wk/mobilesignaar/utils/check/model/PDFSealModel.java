package com.wk.mobilesignaar.utils.check.model;

/**
 * A seal authorised to this user, for the list of authorised seals: the seal with the end of the
 * authorisation ("yyyy-MM-dd…") and the company that granted it.
 */
public class PDFSealModel extends com.wk.mobilesignaar.bean.PDFSealModel {
    /**
     * Kept as the backend sends it and not parsed here. filterSealList sets both fields.
     */
    private String authEnd;
    private String companyName;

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
}
