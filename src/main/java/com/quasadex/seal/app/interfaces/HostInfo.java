/*
 * Gathers, once at construction, the first non-loopback IPv4 address found and its interface's
 * MAC; the device name is Build.MODEL.
 */
package com.quasadex.seal.app.interfaces;

import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The host facts a signature records: device name, its first non-loopback IPv4 address and that
 * interface's MAC address ("" when there is none).
 */
public class HostInfo {
	private Context context;
	private String ip = "";
	private String mac = "";

	public HostInfo(Context context) {
		this.context = context;
		try {
			// The search stops at the first match; an exception keeps whatever was set so far, so
			// both values may stay "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						ip = a.getHostAddress();
						byte[] hw = ni.getHardwareAddress();
						StringBuilder sb = new StringBuilder();
						for (int i = 0; hw != null && i < hw.length; i++) {
							// Uppercase two-digit hex joined by colons, e.g. bytes 0x0A and 0xFF
							// give "0A:FF"; a null hardware address gives "".
							sb.append(i == 0 ? "" : ":").append(String.format("%02X", hw[i]));
						}
						mac = sb.toString();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getHostName() {
		return Build.MODEL;
	}

	public String getIP() {
		return ip;
	}

	public String getMAC() {
		return mac;
	}
}
