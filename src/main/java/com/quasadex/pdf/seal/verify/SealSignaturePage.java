/*
 * Creates one SealSignature for each widget of a page, using the widget's array position as the
 * per-page index that later fetches its native signature data; mIsVerified is a public flag left
 * for callers to manage.
 */
package com.quasadex.pdf.seal.verify;

import com.artifex.mupdf.MuPDFCore;

import java.util.ArrayList;
import java.util.List;

public class SealSignaturePage {
    private final int mPageNumber;
    private List<SealSignature> mSealAnnotList;
    public boolean mIsVerified = false; //本页（包含多个签名）是否验证过了

    public SealSignaturePage(MuPDFCore core, int pageNum, SealSignatureWidget[] widgets) {
        mSealAnnotList = new ArrayList<SealSignature>();

        mPageNumber = pageNum;
        //创建电子签名对象
        for(int i = 0; i < widgets.length; ++i) {
            // Widget order must match the core's annotation order for the page.
            SealSignature signature = new SealSignature(core, mPageNumber, i, widgets[i]);
            mSealAnnotList.add(signature);
        }
    }

    public List<SealSignature> getSignatureList() {
        return mSealAnnotList;
    }

    public SealSignature getSealAnnot(int index) {
        return mSealAnnotList.get(index);
    }

    public void clear() {
        mSealAnnotList.clear();
    }
}
