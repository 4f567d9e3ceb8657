package com.tellafen.crypto;

/** Told of devices that come and go. */
public interface DeviceListener {
}
