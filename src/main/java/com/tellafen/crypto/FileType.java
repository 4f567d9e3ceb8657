package com.tellafen.crypto;

/** Key store formats of a file device. */
public enum FileType {
	/**
	 * The only format; DeviceInfo reports a soft-certificate file as "BKS".
	 */
	BKS
}
