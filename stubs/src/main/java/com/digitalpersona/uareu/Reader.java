package com.digitalpersona.uareu;

/** Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry; one stand-in reader is attached here): a fingerprint reader. */
public interface Reader {
    enum Priority { EXCLUSIVE }

    enum ImageProcessing { IMG_PROC_DEFAULT }

    /** Captured quality, best first. */
    enum CaptureQuality { GOOD, TIMED_OUT, CANCELED, NO_FINGER, FAKE_FINGER, FINGER_TOO_LEFT, FINGER_TOO_RIGHT,
        FINGER_TOO_HIGH, FINGER_TOO_LOW, FINGER_OFF_CENTER, SCAN_SKEWED, SCAN_TOO_SHORT, SCAN_TOO_LONG,
        SCAN_TOO_SLOW, SCAN_TOO_FAST, SCAN_WRONG_DIRECTION, READER_DIRTY }

    class Description {
        public String name;
    }

    class CaptureResult {
        public Fid image;
        public CaptureQuality quality;
    }

    Description GetDescription();

    void Open(Priority priority) throws UareUException;

    void Close() throws UareUException;

    void CancelCapture() throws UareUException;

    CaptureResult Capture(Fid.Format format, ImageProcessing processing, int dpi, int timeout) throws UareUException;
}
