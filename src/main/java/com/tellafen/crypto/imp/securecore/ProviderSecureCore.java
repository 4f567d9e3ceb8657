package com.tellafen.crypto.imp.securecore;

import com.tellafen.crypto.Device;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.imp.ProviderBase;

import java.util.ArrayList;
import java.util.List;

/**
 * SecureCore devices. They need the SecureCore SDK, which this app does not ship: the provider
 * lists no devices and creating one fails.
 */
public class ProviderSecureCore extends ProviderBase {

	@Override
	public List<Device> listDevices() {
		// A fresh empty list on each call, so callers may add to it.
		return new ArrayList<Device>();
	}

	public Device createSecureCoreDevice(String deviceName, String path) throws DeviceException {
		// Every call fails and names the device that was asked for.
		throw new DeviceException("SecureCore设备不可用:" + deviceName);
	}
}
