package com.tellafen.crypto;

import android.content.Context;

import com.tellafen.crypto.exception.CancelException;

import java.util.List;

/** Lets the user choose one of several; returns its index. */
public interface DeviceSelect {
	void setContext(Context context);

	/**
	 * Returns an index into list; a cancelled choice throws CancelException.
	 */
	int select(List<Device> list) throws CancelException;
}
