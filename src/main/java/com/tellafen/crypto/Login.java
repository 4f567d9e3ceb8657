package com.tellafen.crypto;

import android.content.Context;

import com.tellafen.crypto.exception.LoginException;

/** Asks the user for the PIN and logs the device in. */
public interface Login {
	/**
	 * Set this before login, since the PIN prompt is shown in this context.
	 */
	void setContext(Context context);

	void login(Device device, Container container) throws LoginException;
}
