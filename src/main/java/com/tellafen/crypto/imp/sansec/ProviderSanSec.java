package com.tellafen.crypto.imp.sansec;

import com.tellafen.crypto.Device;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.imp.ProviderBase;

import java.util.ArrayList;
import java.util.List;

/**
 * SanSec co-signing devices. They need the SanSec SDK, which this app does not ship: the provider
 * lists no devices and creating one fails.
 */
public class ProviderSanSec extends ProviderBase {

	@Override
	public List<Device> listDevices() {
		// A fresh empty list on each call, so callers may add to it.
		return new ArrayList<Device>();
	}

	public Device createSanSecDevice(String deviceName, SanSecSynManager manager) {
		// This compiles without a throws clause, so DeviceException is unchecked. Every call
		// fails.
		throw new DeviceException("SanSec设备不可用:" + deviceName);
	}
}
