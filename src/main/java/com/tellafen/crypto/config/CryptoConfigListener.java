package com.tellafen.crypto.config;

/** Told when a configuration fetched from the assistant application arrives. */
public interface CryptoConfigListener {
	/**
	 * Called with the configuration fetched by createFromAssistor with this listener.
	 */
	void onConfig(CryptoConfig config);
}
