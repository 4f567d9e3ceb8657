/*
 * Gives a device kind a manager and context, start and stop hooks, and a list of its devices.
 */
package com.tellafen.crypto;

import android.content.Context;

import com.tellafen.crypto.config.ProviderConfig;

import java.util.List;

/** A kind of device, as crypto.xml declares it. */
public interface Provider {
	void setManager(ProviderManager manager);

	void setContext(Context context);

	ProviderConfig getConfig();

	void bindDevice(List<String> certDevices, List<String> signDevices);

	void initialize();

	void finalize();

	List<Device> listDevices();
}
