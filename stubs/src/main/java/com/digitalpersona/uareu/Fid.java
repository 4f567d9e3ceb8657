package com.digitalpersona.uareu;

/** Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry; one stand-in reader is attached here): a captured fingerprint image with its views. */
public interface Fid {
    enum Format { ANSI_381_2004 }

    /** One view: 8-bit grey pixels, row by row. */
    interface Fiv {
        byte[] getImageData();

        int getWidth();

        int getHeight();
    }

    Fiv[] getViews();
}
