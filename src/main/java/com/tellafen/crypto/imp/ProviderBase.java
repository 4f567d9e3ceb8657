/*
 * Holds the state a provider receives from its manager and configuration loader (config, manager,
 * context and bound device lists) and gives empty initialize and finalize hooks for subclasses to
 * override.
 */
package com.tellafen.crypto.imp;

import android.content.Context;

import com.tellafen.crypto.Provider;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.config.ProviderConfig;

import java.util.List;

/** What every provider keeps: its configuration, manager and context. */
public abstract class ProviderBase implements Provider {
	private ProviderConfig config;
	private ProviderManager manager;
	private Context context;
	protected List<String> certDevices;
	protected List<String> signDevices;

	public void setConfig(ProviderConfig config) {
		this.config = config;
	}

	@Override
	public ProviderConfig getConfig() {
		return config;
	}

	@Override
	public void setManager(ProviderManager manager) {
		this.manager = manager;
	}

	public ProviderManager getManager() {
		return manager;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void bindDevice(List<String> certDevices, List<String> signDevices) {
		// Stores the caller's lists directly, so later changes the caller makes to them are seen
		// here.
		this.certDevices = certDevices;
		this.signDevices = signDevices;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void finalize() {
	}

	@Override
	public String toString() {
		// Falls back to the class's simple name while no configuration is set, so a provider built
		// without setConfig still prints a name.
		return config == null ? getClass().getSimpleName() : config.getName();
	}
}
