/*
 * Turns raw Linux input events for a stylus into queued PenEvent objects for the UI. A static
 * block loads the native library and picks a model type from PDFApplication.model, and that type
 * chooses how coordinates are mapped. Each call to getEvent carries one type/code/value triple:
 * EV_KEY and EV_ABS only update the latest tool, touch, x, y and pressure fields, and EV_SYN calls
 * processEvent. processEvent compares the touch state with the previous frame to build a down, up
 * or move event, maps it, queues it under mListLock and notifies the handler. Consumers then poll
 * getPenEvent, and start and stop wrap native init and exit.
 */
package com.lordetix.input;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.util.PDFConstant;

import java.util.LinkedList;

public class InputPen {
    private static boolean mStarted;

    private static InputPen instance = null;
    private Handler mHandler = null;
    private static int mModelType;

    /**
     * Output X is bounded by screen height and output Y by screen width, because the model 3
     * mapping builds output X from raw y and output Y from raw x.
     */
    private static float MAX_X_STANDARD = PDFConstant.screenHeight;
    private static float MAX_Y_STANDARD = PDFConstant.screenWidth;
    private static float MAX_Y_TOUCHED = 7422;
    private static float MAX_X_TOUCHED = 10206;
    private static float MAX_PRESSURE = 4095;

    /**
     * If the library fails to load, the error is only printed and the class still initializes, but
     * any later native call will throw.
     */
    static //加载动态库
    {
        try {
            System.loadLibrary("native-lib");
            class_init_native();
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
        }

        // Any model not listed falls to type 0, which passes raw values through. Only DVK3 also
        // redirects the native reader to a specific event device.
        if (PDFApplication.model.equals("D1B")) {
            MAX_Y_TOUCHED = 7422 ;
            MAX_X_TOUCHED = 10206;
            mModelType = 3;
        } else if (PDFApplication.model.equals("EBEN T7")) {
            mModelType = 2;
            MAX_PRESSURE = 3071;
        } else if (PDFApplication.model.equals("DVK3")) {
            mModelType = 1;
            MAX_PRESSURE = 4095;
            native_set_event_path("/dev/input/event4");
        } else {
            mModelType = 0;
        }
    }

    private LinkedList<PenEvent> mEventList = new LinkedList<PenEvent>();
    private Object mListLock = new Object();

    private InputPen() {
    }

    public static synchronized InputPen getInstance() {
        if (instance == null) {
            instance = new InputPen();
        }
        return instance;
    }

    /**
     * The message carries only the tool kind (arg1 0 for pen, 1 for rubber) and not the event, so
     * the receiver must call getPenEvent to fetch it.
     */
    private void onPenTouch() {
        if (mHandler != null) {
            Message msg = new Message();
            msg.arg1 = 0;
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
    }

    private void onRubberTouch() {
        if (mHandler != null) {
            Message msg = new Message();
            msg.arg1 = 1;
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    private void addPenEvent(PenEvent penEvent) {
        synchronized (mListLock) {
            mEventList.add(penEvent);
        }
    }

    /**
     * Removes events in arrival order, one per call, and returns null when the queue is empty.
     */
    public PenEvent getPenEvent() {
        synchronized (mListLock) {
            if (mEventList.size() > 0) {
                return mEventList.removeFirst();
            }
        }
        return null;
    }

    /**
     * Sets the event position and pressure from the latest raw fields. Pressure is raw divided by
     * the maximum, so 2048 gives about 0.5, and -1 (no pressure seen yet) gives a negative value.
     */
    protected void transform(PenEvent penEvent) {
        switch (mModelType) {
            case 0: {
                penEvent.setX(_x);
                penEvent.setY(_y);
                penEvent.setPressure(_pressure / MAX_PRESSURE);
            }
            break;
            case 1: {
                penEvent.setX(_y);
                penEvent.setY(_x);
                penEvent.setPressure(_pressure / MAX_PRESSURE);
                break;
            }
            case 2: {
                int qh = 768;
                int qw = 1024;
                // Integer arithmetic: for raw x 8240, 8240*1024/16480 = 512, then +18 gives 530.
                penEvent.setY(_y * qh / 12410 + 5);
                penEvent.setX(_x * qw / 16480 + 18);
                penEvent.setPressure(_pressure / MAX_PRESSURE);
                break;
            }
            case 3: {
                // Flips and rotates the axes: raw y 0 maps to X = MAX_X_STANDARD, raw y 7422 maps
                // to 0, and raw x 10206 maps to Y = MAX_Y_STANDARD.
                penEvent.setX((MAX_Y_TOUCHED - _y) * MAX_X_STANDARD / MAX_Y_TOUCHED);
                penEvent.setY((_x) * MAX_Y_STANDARD / MAX_X_TOUCHED);
                penEvent.setPressure(_pressure / MAX_PRESSURE);
                break;
            }
        }
    }

    /**
     * Same mapping as transform except for model 3, where X is stretched by a further 1.03 and
     * pressure is always 1.
     */
    protected void transformRubber(PenEvent penEvent) {
        switch (mModelType) {
            case 0: {
                penEvent.setX(_x);
                penEvent.setY(_y);
                penEvent.setPressure(_pressure / MAX_PRESSURE);
            }
            break;
            case 1: {
                penEvent.setX(_y);
                penEvent.setY(_x);
                penEvent.setPressure(_pressure / MAX_PRESSURE);
                break;
            }
            case 2: {
                int qh = 768;
                int qw = 1024;
                penEvent.setY(_y * qh / 12410 + 5);
                penEvent.setX(_x * qw / 16480 + 18);
                penEvent.setPressure(_pressure / MAX_PRESSURE);
                break;
            }
            case 3: {
                penEvent.setX((MAX_Y_TOUCHED - _y) * MAX_X_STANDARD * 1.03f / MAX_Y_TOUCHED);
                penEvent.setY(_x * MAX_Y_STANDARD / MAX_X_TOUCHED);
                penEvent.setPressure(1f);
                break;
            }
        }
    }

    /**
     * These hold the latest values and carry over between frames, so a frame with no ABS_X reuses
     * the previous x.
     */
    private int _x = -1;
    private int _y = -1;
    private int _pressure = -1;
    /**
     * Touch value from the last tool key event (1 while touching). _lastBinTouch holds the value
     * seen at the previous EV_SYN.
     */
    private int _bintouch = 0;
    private int _lastBinTouch = 0;
    private int _inputType = 0;//笔类型,触摸笔为0，擦除笔为1

    //根据笔的状态生成落笔、抬笔、移动事件
    protected void processEvent() {

        // Example: the pen goes down, so bintouch changes 0→1 and action 0 is queued. Later frames
        // with bintouch still 1 queue action 2 (move). Releasing changes it 1→0 and queues action
        // 1. Frames with bintouch 0 and unchanged queue nothing.
        if (_inputType == 0) {
            if (_bintouch != _lastBinTouch) {
                _lastBinTouch = _bintouch;
                if (_bintouch == 1) {
                    PenEvent event = new PenEvent();
                    event.setAction(0);
                    transform(event);
                    addPenEvent(event);
                    onPenTouch();
                } else {
                    PenEvent event = new PenEvent();
                    event.setAction(1);
                    transform(event);
                    addPenEvent(event);
                    onPenTouch();
                }
            } else if (_bintouch == 1) {
                PenEvent event = new PenEvent();
                event.setAction(2);
                transform(event);
                addPenEvent(event);
                onPenTouch();
            }
        } else {
            // Mirrors the pen branch but maps with transformRubber and notifies with arg1 1.
            if (_bintouch != _lastBinTouch) {
                _lastBinTouch = _bintouch;
                if (_bintouch == 1) {
                    PenEvent event = new PenEvent();
                    event.setAction(0);
                    transformRubber(event);
                    addPenEvent(event);
                    onRubberTouch();
                } else {
                    PenEvent event = new PenEvent();
                    event.setAction(1);
                    transformRubber(event);
                    addPenEvent(event);
                    onRubberTouch();
                }
            } else if (_bintouch == 1) {
                PenEvent event = new PenEvent();
                event.setAction(2);
                transformRubber(event);
                addPenEvent(event);
                onRubberTouch();
            }
        }
    }

    /**
     * 处理一条Linux输入事件
     * @param type 事件类型(EV_SYN、EV_KEY、EV_ABS等)
     * @param code 根据type而变化(按键、触屏、同步事件)
     * @param value 事件的值
     */
    protected void getEvent(int type, int code, int value) {
        // Event types other than EV_SYN, EV_KEY and EV_ABS are ignored, as are codes that are not
        // listed.
        switch (type) {
            case EV_SYN: {
                processEvent();
                break;
            }
            case EV_KEY: {
                // The key's value is stored as is, so the touch state follows the press (1) and
                // release (0) of the tool key.
                if (code == BTN_TOOL_PEN) {
                    _inputType = 0;//触摸笔
                    _bintouch = value;
                } else if (code == BTN_TOOL_RUBBER) {
                    _inputType = 1;//擦除笔
                    _bintouch = value;
                }
                break;
            }
            case EV_ABS: {
                if (code == ABS_X) {
                    _x = value;
                } else if (code == ABS_Y) {
                    _y = value;
                } else if (code == ABS_PRESSURE) {
                    _pressure = value;
                }
                break;
            }
        }
    }

    /**
     * mStarted is static, so once started, later calls return true without re-initializing. A
     * failed init leaves it false, so a later call tries again.
     */
    public boolean start() {
        if (!mStarted) {
            if (native_input_pen_init()) {
                mStarted = true;
                Log.e("InputPen", "支持手写笔");
                return true;
            } else {
                Log.e("InputPen", "不支持手写笔");
                return false;
            }
        }
        Log.i("InputPen", "支持手写笔");
        return true;
    }

    /**
     * Clearing the queue keeps events from a stopped session from being returned after a restart.
     */
    protected void stop() {
        if (mStarted) {
            native_input_pen_exit();
            Log.e("InputPen", "手写笔取消");
            mStarted = false;
            mEventList.clear();
        }
    }

    /**
     * Public entry point to the protected stop.
     */
    public void dispose() {
        stop();
    }

    @Override
    protected void finalize() throws Throwable {
        stop();
        super.finalize();
    }


    /**
     * These values match the Linux input event codes for event types, absolute axes and tool
     * buttons.
     */
    private static final int BTN_TOOL_PEN = 0x140;
    private static final int BTN_TOOL_RUBBER = 0x141;
    private static final int BTN_TOUCH = 0x14a;
    private static final int EV_SYN = 0x00;
    private static final int EV_KEY = 0x01;
    private static final int EV_ABS = 0x03;
    private static final int ABS_X = 0x00;
    private static final int ABS_Y = 0x01;
    private static final int ABS_PRESSURE = 0x18;

    protected native boolean native_input_pen_init();

    protected native void native_input_pen_exit();

    protected static native void class_init_native();

    /**
     * Sets the device node that the native reader opens. The static block calls it only for the
     * DVK3 model.
     */
    protected static native void native_set_event_path(String path);
}
