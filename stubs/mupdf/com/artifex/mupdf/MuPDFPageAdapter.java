package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for the vendor's MuPDF viewer (outside code that can't be had), written from its
 * callers: one MuPDFPageView per page of the document.
 */
public class MuPDFPageAdapter extends BaseAdapter {

	private final Context mContext;
	private final MuPDFCore mCore;

	public MuPDFPageAdapter(Context context, MuPDFCore core) {
		mContext = context;
		mCore = core;
	}

	@Override
	public int getCount() {
		return mCore.countPages();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and every call builds a new page view, whereas the MuPDF viewer's
		// adapter reuses the view passed in.
		MuPDFPageView pageView = new MuPDFPageView(mContext, mCore);
		pageView.setPage(position, mCore.getPageSize(position));
		return pageView;
	}
}
