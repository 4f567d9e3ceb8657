package com.digitalpersona.uareu;

/** Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry; one stand-in reader is attached here): a fingerprint minutiae template. */
public interface Fmd {
    enum Format { ANSI_378_2004 }
}
