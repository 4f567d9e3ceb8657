/*
 * Plain holder of three Strings, certG, sealSN and pwd, whose getters and setters store and return
 * them unchanged, with no checks.
 */
package com.pelverix.pdf.reader.beans;

public class SealAndPwdBean {
    String certG;
    String sealSN;
    String pwd;

    public String getCertG() {
        return certG;
    }

    public void setCertG(String certG) {
        this.certG = certG;
    }

    public String getSealSN() {
        return sealSN;
    }

    public void setSealSN(String sealSN) {
        this.sealSN = sealSN;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
