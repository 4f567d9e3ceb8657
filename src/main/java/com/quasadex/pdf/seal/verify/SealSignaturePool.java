/*
 * Caches the seal widgets of each page, loaded from the core on first request, and keeps one
 * combined list of every loaded seal. loadSignatrue must run for a page before the per-page
 * queries return anything for it. sortAllSealAnnotList then orders the combined list by internal
 * object number, numbers it, and flags the last seal. Each page entry also holds a verified flag,
 * read and written by page number.
 */
package com.quasadex.pdf.seal.verify;

import android.util.SparseArray;

import com.artifex.mupdf.MuPDFCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SealSignaturePool {
    private static final String TAG = "SealAnnotPool";
    private final MuPDFCore mCore;
    private final SparseArray<SealSignaturePage> mPageSealArray;
    public List<SealSignature> mSortSignatureList;

    public SealSignaturePool(MuPDFCore core) {
	mCore = core;
	mPageSealArray = new SparseArray<SealSignaturePage>();
	mSortSignatureList = new ArrayList<SealSignature>();
    }

    /**
     * 解析某页的签章域对象
     */
    public boolean loadSignatrue(int page)	{
	// A cached page returns true without reloading, so its seals are never appended to the
	// combined list twice.
	SealSignaturePage sealAnnotPage = mPageSealArray.get(page);
	if (sealAnnotPage != null) {
	    return true; // 已经解析过
	}
	SealSignatureWidget[] widgets = mCore.loadSealAnnot(page);
	// A null result leaves the page uncached, so a later call tries the core again.
	if (widgets == null) {
	    return false;
	}
	
	sealAnnotPage = new SealSignaturePage(mCore, page, widgets);
	mPageSealArray.append(page,  sealAnnotPage);
	
	// 放到总的排序队列
	int size = widgets.length;
	// Seals are appended unordered; their sequence numbers are only set by a later
	// sortAllSealAnnotList.
	for (int i=0; i<size; i++) {
	    SealSignature sealAnnot = sealAnnotPage.getSealAnnot(i);
	    mSortSignatureList.add(sealAnnot);
	}	
	return true;
    }
    
    public void sortAllSealAnnotList() {
	Collections.sort(mSortSignatureList, new Comparator<SealSignature>() {
	    @Override
	    public int compare(SealSignature sealAnnot1, SealSignature sealAnnot2) {
			// Ascending by mObjNumInternal: values 12, 5 and 9 become 5, 9, 12 and get sequences
			// 0, 1 and 2.
			return sealAnnot1.mObjNumInternal - sealAnnot2.mObjNumInternal;
	    }
	});
	
	int size = mSortSignatureList.size();
	for (int i=0; i<size; i++) {
	    mSortSignatureList.get(i).setSequence(i);
	}
	
	// The size guard skips an empty list; otherwise only the highest object number gets the
	// last-seal flag here.
	if( size > 0){
	    mSortSignatureList.get(size-1).mIsLastSeal = true;
	}
    }
    
    public void setPageVerified(int page, boolean verified) {
	// A page that was never loaded is ignored, so it cannot be marked verified before loading.
	SealSignaturePage sealAnnotPage = mPageSealArray.get(page);
	if (sealAnnotPage != null) {
	    sealAnnotPage.mIsVerified = verified;
	}
    }
    
    public boolean isPageVerified(int page) {
	SealSignaturePage sealAnnotPage = mPageSealArray.get(page);
	return (sealAnnotPage != null && true == sealAnnotPage.mIsVerified);
    }
    
    public List<SealSignature> getSignatureList(int page) {
	SealSignaturePage sealAnnotPage = mPageSealArray.get(page);
	if (sealAnnotPage != null) {
	    return sealAnnotPage.getSignatureList();
	}else {
	    // Null marks a page that was never loaded, unlike a loaded page's own list.
	    return null;
	}
    }
    
    /**
     * @param page PDF文件当前页的页次.
     * @param x PDF文件当前页内的横坐标，单位为PDF文件内部坐标.
     * @param y PDF文件当前页内的纵坐标，单位为PDF文件内部坐标.
     * @return 传入的x、y坐标对应的签章域对象.
     */
    public SealSignature hitSealAnnot(int page, float x, float y) {
	SealSignature target = null;
	SealSignaturePage sealAnnotPage = mPageSealArray.get(page);
	if (sealAnnotPage == null) {
	    return target;
	}
	
	List<SealSignature> sealAnnotList = sealAnnotPage.getSignatureList();
	if (sealAnnotList == null) {
	    return target;
	}
	
	// 从后往前移
	for(int i=sealAnnotList.size()-1; i>=0; i--) {
	    SealSignature sealAnnot = sealAnnotList.get(i);
	    if (sealAnnot.isPointHit(x, y)) {
		target = sealAnnot;
		break;
	    }
	}
	
	return target;
    }

    public boolean isLastSealAnnot(int page, int index) {
	// The page must already be loaded, and the flag only has meaning after sortAllSealAnnotList.
	return mPageSealArray.get(page).getSealAnnot(index).mIsLastSeal;
    }
    
    public void clear(){
	// Each page's seals and the combined list are emptied, but the page entries stay in the array,
	// so loadSignatrue keeps returning true for those pages.
	int count = mPageSealArray.size();
	for (int i=0; i<count; i++) {
	    mPageSealArray.valueAt(i).clear();
	}
	mSortSignatureList.clear();
    }
}
