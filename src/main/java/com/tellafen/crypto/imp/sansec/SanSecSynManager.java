package com.tellafen.crypto.imp.sansec;

/**
 * The co-signing session of a SanSec device. The SanSec co-signing SDK is not part of this app, so
 * the manager only carries the server address a device would use.
 */
public class SanSecSynManager {
	/**
	 * Null until set, and no check is made on the value.
	 */
	private String serverUrl;

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
}
