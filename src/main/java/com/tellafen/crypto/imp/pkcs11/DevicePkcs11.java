package com.tellafen.crypto.imp.pkcs11;

import com.tellafen.crypto.Provider;
import com.tellafen.crypto.imp.AbsentDevice;

import iaik.pkcs.pkcs11.Session;

/** A PKCS#11 token through the IAIK wrapper, which is a stand-in here: the token is not attached. */
public class DevicePkcs11 extends AbsentDevice {
	/**
	 * One session per device, and every caller of getSession shares it.
	 */
	private final Session session = new Session();

	public DevicePkcs11(Provider provider, String name) {
		super(provider, name);
	}

	public Session getSession() {
		return session;
	}
}
