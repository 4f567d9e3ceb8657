package com.digitalpersona.uareu;

import java.util.ArrayList;

/** Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry; one stand-in reader is attached here): the readers attached. */
public class ReaderCollection extends ArrayList<Reader> {
}
