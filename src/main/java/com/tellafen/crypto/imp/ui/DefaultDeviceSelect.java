/*
 * Shows the device names in a list dialog through UIThread and returns the chosen index, which is
 * the device's position in the given list.
 */
package com.tellafen.crypto.imp.ui;

import android.content.Context;

import com.tellafen.crypto.Device;
import com.tellafen.crypto.DeviceSelect;
import com.tellafen.crypto.exception.CancelException;

import java.util.List;

/** Lets the user pick from a list dialog. */
public class DefaultDeviceSelect implements DeviceSelect {
	private Context context;

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public int select(List<Device> list) throws CancelException {
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			Device c = list.get(i);
			items[i] = c.getName();
		}
		// Blocks the calling worker thread until the dialog closes. choose throws CancelException
		// when called on the main thread or when the dialog is dismissed without a pick.
		return UIThread.getUIThread().choose(context, "选择设备", items);
	}
}
