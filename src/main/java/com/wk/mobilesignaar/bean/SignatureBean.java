/*
 * Pairs one ISealParser with a checked flag that starts false; its getter is spelled
 * getiSealParser.
 */
package com.wk.mobilesignaar.bean;

import com.quasadex.seseal.ISealParser;

public class SignatureBean {

    private ISealParser iSealParser;
    private boolean checked = false;

    public ISealParser getiSealParser() {
        return iSealParser;
    }

    public void setiSealParser(ISealParser iSealParser) {
        this.iSealParser = iSealParser;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
