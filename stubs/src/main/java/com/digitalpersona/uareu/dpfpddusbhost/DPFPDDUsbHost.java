package com.digitalpersona.uareu.dpfpddusbhost;

import android.app.PendingIntent;
import android.content.Context;

/** Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry; no reader is attached here): USB permission for a reader. */
public class DPFPDDUsbHost {
    /** No reader of that name is on the USB bus here. */
    public static boolean DPFPDDUsbCheckAndRequestPermissions(Context context, PendingIntent permissionIntent,
                                                              String readerName) throws DPFPDDUsbException {
        throw new DPFPDDUsbException("no USB fingerprint reader named " + readerName);
    }
}
