/*
 * Prompts for a PIN through UIThread and passes it to device.login, prompting again after each
 * rejected PIN. Cancelling the prompt ends the loop with a LoginException that wraps the
 * CancelException.
 */
package com.tellafen.crypto.imp.ui;

import android.content.Context;

import com.tellafen.crypto.Container;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.Login;
import com.tellafen.crypto.exception.CancelException;
import com.tellafen.crypto.exception.LoginException;

/** Asks for the PIN in a dialog until the device accepts it or the user cancels. */
public class DefaultLogin implements Login {
	private Context context;

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void login(Device device, Container container) throws LoginException {
		String title = "请输入" + device.getName() + "的口令";
		// The loop has no retry limit; it ends only on a successful login or a cancelled prompt.
		while (true) {
			String pin;
			try {
				pin = UIThread.getUIThread().askPin(context, title);
			} catch (CancelException e) {
				throw new LoginException(e);
			}
			try {
				device.login(pin);
				return;
			} catch (LoginException e) {
				// From the second prompt on, the title reads 口令错误，请重新输入 (wrong PIN, enter it
				// again).
				title = "口令错误，请重新输入";
			}
		}
	}
}
