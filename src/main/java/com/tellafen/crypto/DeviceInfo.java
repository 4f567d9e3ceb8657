package com.tellafen.crypto;

/** What a device says about itself. */
public class DeviceInfo {
	/**
	 * Both values are fixed at construction; the object never changes after that.
	 */
	private final String deviceName;
	private final String label;

	public DeviceInfo(String deviceName, String label) {
		this.deviceName = deviceName;
		this.label = label;
	}

	/** The kind of device, e.g. "BKS" for a soft-certificate file. */
	public String getDeviceName() {
		return deviceName;
	}

	public String getLabel() {
		return label;
	}
}
