/* Stand-in for the LongMai mToken SDK (com.longmai.security.plugin), members the app calls only: no key is attached. */
package com.longmai.security.plugin;

public class SOF_DeviceLib {
    /** The SKF code "device removed"; every call of this stand-in ends so. */
    public static final int SAR_DEVICE_REMOVED = 0x0A000023;

    public static int SOF_GetLastError() {
        return SAR_DEVICE_REMOVED;
    }
}
