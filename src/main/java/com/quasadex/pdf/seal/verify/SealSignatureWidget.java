/*
 * A RectF holding a seal widget's bounds plus its object number, mAuthType and mTXSealRefNumber,
 * as set by the constructor.
 */
package com.quasadex.pdf.seal.verify;

import android.graphics.RectF;

public class SealSignatureWidget extends RectF {
    public int mObjNum;
    public int mAuthType;
    public int mTXSealRefNumber;
	
    public SealSignatureWidget(float l, float t, float r, float b, int objNum, int authType, int txSealRefNumber) {
	super(l, t, r, b);
	mObjNum = objNum;
	mAuthType = authType;
	mTXSealRefNumber = txSealRefNumber;
    }
}
