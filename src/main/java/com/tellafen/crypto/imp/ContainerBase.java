package com.tellafen.crypto.imp;

import android.content.Context;

import com.tellafen.crypto.Container;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.LoginException;

/** A container of a device; logs the device in when a key is used before login. */
public abstract class ContainerBase implements Container {
	private final Device device;

	public ContainerBase(Device device) {
		this.device = device;
	}

	@Override
	public Device getDevice() {
		return device;
	}

	/** Logs in through the manager's default login. */
	protected void login() throws LoginException, DeviceException, InterruptedException {
		// Opens a closed device first so that login runs on an open one; an open device is left as
		// it is.
		if (!device.isOpened())
			device.open();
		device.login();
	}

	/** Logs in with a login dialog over the given context. */
	protected void login(Context context) throws LoginException, DeviceException, InterruptedException {
		// Same order as login(): open if needed, then log in with the dialog.
		if (!device.isOpened())
			device.open();
		device.login(context);
	}
}
