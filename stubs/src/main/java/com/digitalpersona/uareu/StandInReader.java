package com.digitalpersona.uareu;

/**
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry): the
 * one reader attached here, as Globals lists it. What lies on it is set with {@link #putFinger}, as on
 * stubs.natives.LapiLibrary; a capture hands back a copy of that picture (WIDTH x HEIGHT grey bytes,
 * DPI) with quality GOOD, or no image and NO_FINGER when nothing lies on it. Capture needs the reader open.
 */
public class StandInReader implements Reader {
    public static final String NAME = "U.are.U stand-in reader";
    public static final int WIDTH = 320;
    public static final int HEIGHT = 360;
    public static final int DPI = 500;
    public static final StandInReader INSTANCE = new StandInReader();

    private static byte[] finger;
    private boolean open;

    /** Puts a finger (a WIDTH x HEIGHT grey image) on the reader; null lifts it. */
    public static void putFinger(byte[] image) {
        finger = image;
    }

    public Description GetDescription() {
        Description d = new Description();
        d.name = NAME;
        return d;
    }

    public void Open(Priority priority) {
        open = true;
    }

    public void Close() {
        open = false;
    }

    public void CancelCapture() {
    }

    /**
     * Answers at once, ignoring format, processing, dpi and timeout; the SDK's Capture waits up to
     * timeout for a finger.
     */
    public CaptureResult Capture(Fid.Format format, ImageProcessing processing, int dpi, int timeout) throws UareUException {
        if (!open) {
            throw new UareUException("reader not open");
        }
        CaptureResult result = new CaptureResult();
        result.quality = finger == null ? CaptureQuality.NO_FINGER : CaptureQuality.GOOD;
        if (finger != null) {
            final byte[] pixels = finger.clone();
            final Fid.Fiv view = new Fid.Fiv() {
                public byte[] getImageData() {
                    return pixels;
                }

                public int getWidth() {
                    return WIDTH;
                }

                public int getHeight() {
                    return HEIGHT;
                }
            };
            result.image = new Fid() {
                public Fiv[] getViews() {
                    return new Fiv[] { view };
                }
            };
        }
        return result;
    }
}
