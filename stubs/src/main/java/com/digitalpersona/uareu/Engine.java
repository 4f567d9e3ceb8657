package com.digitalpersona.uareu;

/** Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry; one stand-in reader is attached here): the matching engine. */
public interface Engine {
    /** The dissimilarity score scale: 0 is a perfect match. */
    int PROBABILITY_ONE = 0x7fffffff;

    Fmd CreateFmd(Fid fid, Fmd.Format format) throws UareUException;

    int Compare(Fmd fmd1, int view1, Fmd fmd2, int view2) throws UareUException;
}
