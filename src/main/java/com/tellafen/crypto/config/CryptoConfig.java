package com.tellafen.crypto.config;

import com.tellafen.crypto.Provider;

import java.util.List;

/** A parsed configuration: the providers it declares. */
public interface CryptoConfig {
	/**
	 * The declarations this configuration holds; createProviders builds one provider from each.
	 */
	List<ProviderConfig> getProviderConfigs();

	/** New provider objects, one for each declaration. */
	List<Provider> createProviders();
}
