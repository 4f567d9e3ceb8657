/*
 * Pairs one IPDFSeal with a checked flag, which starts false and changes only through setChecked.
 */
package com.wk.mobilesignaar.bean;

import com.quasadex.pdf.seal.IPDFSeal;

public class PDFSealModel {

    private IPDFSeal ipdfSeal;
    private boolean checked = false;

    public IPDFSeal getIpdfSeal() {
        return ipdfSeal;
    }

    public void setIpdfSeal(IPDFSeal ipdfSeal) {
        this.ipdfSeal = ipdfSeal;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
