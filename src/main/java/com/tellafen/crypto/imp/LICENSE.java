package com.tellafen.crypto.imp;

import android.content.Context;

import com.tellafen.crypto.exception.CryptoConfigException;

/**
 * The licence of the crypto library, set by the app from its app_license string. A licence is
 * issued by the library's maker for the app; its format and the maker's verification key are not
 * part of this app, so no licence can be verified here: the unset placeholder is refused as such
 * and every other string as unverifiable.
 */
public class LICENSE {
	private static LICENSE instance;
	private Context context;

	public static synchronized LICENSE getInstance() {
		if (instance == null)
			instance = new LICENSE();
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * This never returns normally. Every key ends in a CryptoConfigException, and the order of the
	 * checks decides which message is given.
	 */
	public void setLicense(String key) throws CryptoConfigException {
		if (key == null || key.trim().length() == 0)
			throw new CryptoConfigException("未设置授权");
		// The placeholder is reported even when no context has been set, because this check comes
		// before the context check.
		if (key.startsWith("YOUR_"))
			throw new CryptoConfigException("未配置授权: " + key);
		if (context == null)
			throw new CryptoConfigException("授权需要应用上下文");
		throw new CryptoConfigException("授权无法验证");
	}
}
