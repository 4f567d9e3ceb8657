package com.digitalpersona.uareu.dpfpddusbhost;

import android.app.PendingIntent;
import android.content.Context;

import com.digitalpersona.uareu.StandInReader;

/** Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry): USB permission for a reader, held for the one StandInReader. */
public class DPFPDDUsbHost {
    /** True for the attached reader (permission already held); no other reader is on the USB bus here. */
    public static boolean DPFPDDUsbCheckAndRequestPermissions(Context context, PendingIntent permissionIntent,
                                                              String readerName) throws DPFPDDUsbException {
        if (StandInReader.NAME.equals(readerName)) {
            return true;
        }
        throw new DPFPDDUsbException("no USB fingerprint reader named " + readerName);
    }
}
