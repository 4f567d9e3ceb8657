package com.digitalpersona.uareu;

/** Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry; one stand-in reader is attached here): an SDK failure. */
public class UareUException extends Exception {
    public UareUException(String message) {
        super(message);
    }
}
