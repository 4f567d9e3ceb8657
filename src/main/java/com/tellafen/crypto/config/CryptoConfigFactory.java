/*
 * Abstract source of CryptoConfig objects: getInstance ignores its context and returns a new
 * CryptoConfigFactoryImp on every call, so nothing is cached. A configuration is built either from
 * a caller's stream or through createFromAssistor; the listener-and-checker form also declares
 * VersionCheckException and PendingException.
 */
package com.tellafen.crypto.config;

import android.content.Context;

import com.tellafen.crypto.exception.CryptoConfigException;
import com.tellafen.crypto.exception.PendingException;
import com.tellafen.crypto.exception.VersionCheckException;
import com.tellafen.crypto.imp.config.CryptoConfigFactoryImp;

import java.io.InputStream;

/** Reads the crypto configuration (assets/crypto.xml) that names the providers. */
public abstract class CryptoConfigFactory {

	public static CryptoConfigFactory getInstance(Context context) {
		return new CryptoConfigFactoryImp();
	}

	public abstract CryptoConfig create(Context context, InputStream in) throws CryptoConfigException;

	public abstract CryptoConfig createFromAssistor(Context context) throws CryptoConfigException;

	public abstract CryptoConfig createFromAssistor(Context context, CryptoConfigListener listener,
			VersionChecker checker) throws CryptoConfigException, VersionCheckException, PendingException;
}
