package com.tellafen.crypto.imp.lmkj;

import com.longmai.security.plugin.SOF_AppLib;
import com.tellafen.crypto.Provider;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.imp.AbsentDevice;

/** A LongMai mToken key. The LongMai SDK is a stand-in here, with no key attached. */
public class DeviceLmkj extends AbsentDevice {
	private final SOF_AppLib app = new SOF_AppLib();

	public DeviceLmkj(Provider provider, String name) {
		super(provider, name);
	}

	/** The key's application, through which containers import and generate keys. */
	public SOF_AppLib GetApp() throws DeviceException {
		// Always returns the same SOF_AppLib, made with the device. Nothing here throws
		// DeviceException.
		return app;
	}
}
