/*
 * Lists each provider's configured name in a dialog through UIThread and returns the chosen index,
 * which is the provider's position in the given list.
 */
package com.tellafen.crypto.imp.ui;

import android.content.Context;

import com.tellafen.crypto.Provider;
import com.tellafen.crypto.ProviderSelect;
import com.tellafen.crypto.exception.CancelException;

import java.util.List;

/** Lets the user pick from a list dialog. */
public class DefaultProviderSelect implements ProviderSelect {
	private Context context;

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public int select(List<Provider> list) throws CancelException {
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			Provider c = list.get(i);
			items[i] = c.getConfig().getName();
		}
		// Blocks until the dialog closes; the title reads 选择设备类型 (choose device type). A dismiss
		// without a choice, or a call on the main thread, throws CancelException.
		return UIThread.getUIThread().choose(context, "选择设备类型", items);
	}
}
