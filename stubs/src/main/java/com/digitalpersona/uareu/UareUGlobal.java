package com.digitalpersona.uareu;

/** Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry; no reader is attached here): the entry to the matching engine, a native library that is not here. */
public class UareUGlobal {
    public static Engine GetEngine() throws UareUException {
        throw new UareUException("the U.are.U engine is not available");
    }
}
