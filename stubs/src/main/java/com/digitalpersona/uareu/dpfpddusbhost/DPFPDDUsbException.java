package com.digitalpersona.uareu.dpfpddusbhost;

/** Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry; one stand-in reader is attached here): a USB access failure. */
public class DPFPDDUsbException extends Exception {
    public DPFPDDUsbException(String message) {
        super(message);
    }
}
