package stubs.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the USB fingerprint sensor's native libraries "biofp_e_lapi/lapj/lapg"
 * (com.ZALBEZA.LAPI's natives), for runs under Robolectric (register it with
 * {@code @Config(shadows = LapiLibrary.class)}). The sensor is always attached; what lies on it is
 * set with {@link #putFinger}. Images are 256x360 grey bytes. A template is the 16x32 grid of the
 * image's block means; two templates score 0..100 by the correlation of their grids. Quality is the
 * image's contrast, 0..100.
 */
@Implements(className = "com.ZALBEZA.LAPI", isInAndroidSdk = false)
public class LapiLibrary {
    public static final int WIDTH = 256;
    public static final int HEIGHT = 360;
    private static final int GRID_X = 16;
    private static final int GRID_Y = 32;
    private static final long HANDLE = 1;

    private static byte[] finger;
    private boolean open;

    /** Puts a finger (a WIDTH x HEIGHT grey image) on the sensor; null lifts it. */
    public static void putFinger(byte[] image) {
        finger = image;
    }

    @Implementation
    public String GetVersion() {
        return "LAPI stand-in 1.0";
    }

    @Implementation
    public long OpenDevice(int vendorId, int productId, int fd) {
        open = true;
        return HANDLE;
    }

    @Implementation
    protected long OpenDevice(int fd) {
        open = true;
        return HANDLE;
    }

    @Implementation
    public String GetRegisterID(long device) {
        return device == HANDLE && open ? "LAPI-STANDIN-" + device : null;
    }

    @Implementation
    public int CloseDevice(long device) {
        open = false;
        return 1;
    }

    /** Copies what lies on the sensor into image (white without a finger); 0 without an open device. */
    @Implementation
    public int GetImage(long device, byte[] image) {
        if (device != HANDLE || !open) {
            return 0;
        }
        for (int i = 0; i < image.length; i++) {
            image[i] = finger != null && i < finger.length ? finger[i] : (byte) 0xff;
        }
        return 1;
    }

    @Implementation
    public int GetImageQuality(byte[] image, int width, int height) {
        int n = Math.min(image.length, width * height);
        double sum = 0;
        double squares = 0;
        for (int i = 0; i < n; i++) {
            int v = image[i] & 0xff;
            sum += v;
            squares += (double) v * v;
        }
        double mean = sum / n;
        double deviation = Math.sqrt(Math.max(0, squares / n - mean * mean));
        return (int) Math.min(100, deviation * 100 / 128);
    }

    @Implementation
    public int GetImageStdQuality(byte[] image) {
        return GetImageQuality(image, WIDTH, HEIGHT);
    }

    /** Fills template with the block means of the image; 0 when template is too short. */
    @Implementation
    public int CreateTemplate(byte[] image, int width, int height, byte[] template) {
        if (template == null || template.length < GRID_X * GRID_Y || image.length < width * height) {
            return 0;
        }
        int bw = width / GRID_X;
        int bh = height / GRID_Y;
        for (int gy = 0; gy < GRID_Y; gy++) {
            for (int gx = 0; gx < GRID_X; gx++) {
                int sum = 0;
                for (int y = gy * bh; y < (gy + 1) * bh; y++) {
                    for (int x = gx * bw; x < (gx + 1) * bw; x++) {
                        sum += image[y * width + x] & 0xff;
                    }
                }
                template[gy * GRID_X + gx] = (byte) (sum / (bw * bh));
            }
        }
        return 1;
    }

    @Implementation
    public int CreateStdTemplate(byte[] image, byte[] template) {
        return CreateTemplate(image, WIDTH, HEIGHT, template);
    }

    @Implementation
    public float CompareTemplates(byte[] a, byte[] b) {
        int n = GRID_X * GRID_Y;
        double ma = 0;
        double mb = 0;
        for (int i = 0; i < n; i++) {
            ma += a[i] & 0xff;
            mb += b[i] & 0xff;
        }
        ma /= n;
        mb /= n;
        double ab = 0;
        double aa = 0;
        double bb = 0;
        for (int i = 0; i < n; i++) {
            double da = (a[i] & 0xff) - ma;
            double db = (b[i] & 0xff) - mb;
            ab += da * db;
            aa += da * da;
            bb += db * db;
        }
        if (aa == 0 || bb == 0) {
            return 0;
        }
        return (float) Math.max(0, 100 * ab / Math.sqrt(aa * bb));
    }

    @Implementation
    public float CompareStdTemplates(byte[] a, byte[] b) {
        return CompareTemplates(a, b);
    }
}
