package stubs.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Stand-in for the pen's native library "native-lib" (com.lordetix.input.InputPen's natives), for
 * runs under Robolectric (register it with {@code @Config(shadows = InputPenLibrary.class)}): reads
 * Linux input events (struct input_event of a 64-bit kernel: 16 bytes of time, u16 type, u16 code,
 * s32 value, little-endian) from the event device on a thread of its own and hands each to
 * InputPen.getEvent(type, code, value). The end of the file ends the reading.
 */
@Implements(className = "com.lordetix.input.InputPen", isInAndroidSdk = false)
public class InputPenLibrary {
    private static String eventPath = "/dev/input/event5";

    @RealObject
    private Object pen;
    private InputStream in;
    private Thread reader;

    @Implementation
    protected static void class_init_native() {
    }

    @Implementation
    protected static void native_set_event_path(String path) {
        eventPath = path;
    }

    @Implementation
    protected boolean native_input_pen_init() {
        final Method getEvent;
        try {
            in = new FileInputStream(eventPath);
            getEvent = pen.getClass().getDeclaredMethod("getEvent", int.class, int.class, int.class);
            getEvent.setAccessible(true);
        } catch (Exception e) {
            return false;
        }
        final DataInputStream events = new DataInputStream(in);
        reader = new Thread("input-pen") {
            @Override
            public void run() {
                byte[] record = new byte[24];
                try {
                    while (true) {
                        events.readFully(record);
                        getEvent.invoke(pen, u16(record, 16), u16(record, 18),
                                u16(record, 20) | (u16(record, 22) << 16));
                    }
                } catch (EOFException end) {
                    // no more events
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        reader.start();
        return true;
    }

    @Implementation
    protected void native_input_pen_exit() {
        try {
            in.close();
            reader.join(1000);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) | ((b[at + 1] & 0xff) << 8);
    }
}
