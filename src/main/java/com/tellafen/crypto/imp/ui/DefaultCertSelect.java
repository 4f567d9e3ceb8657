/*
 * Builds one label per certificate and shows the labels in a list dialog through UIThread. It
 * returns the chosen index, which is the certificate's position in the given list.
 */
package com.tellafen.crypto.imp.ui;

import android.content.Context;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.CertSelect;
import com.tellafen.crypto.exception.CancelException;

import java.util.List;

/** Lets the user pick from a list dialog. */
public class DefaultCertSelect implements CertSelect {
	private Context context;

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public int select(List<Cert> list) throws CancelException {
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			Cert c = list.get(i);
			// Each label is the certificate's subject item followed by its role, 签名 (signing) or
			// 加密 (encryption), so the two certificates of a pair can be told apart.
			items[i] = c.getSubjectItem(0, 0) + " (" + (c.isSignCert() ? "签名" : "加密") + ")";
		}
		// choose blocks until the dialog closes and refuses the main thread, so select must run on
		// a worker thread after setContext.
		return UIThread.getUIThread().choose(context, "选择证书", items);
	}
}
