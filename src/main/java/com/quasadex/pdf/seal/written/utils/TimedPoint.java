package com.quasadex.pdf.seal.written.utils;

/**
 * A pen point and the time it was taken, for the velocity of the stroke.
 */
public class TimedPoint {
    public final float x;
    public final float y;
    public final long timestamp;

    public TimedPoint(float x, float y) {
        this.x = x;
        this.y = y;
        // Wall-clock time at construction, so a point should be made when its touch arrives.
        this.timestamp = System.currentTimeMillis();
    }

    /** Pixels per millisecond from start to this point. */
    public float velocityFrom(TimedPoint start) {
        long time = timestamp - start.timestamp;
        // A zero or negative interval counts as 1 ms to avoid dividing by zero; 5 px in 0 ms gives
        // 5.
        if (time <= 0) {
            time = 1;
        }
        return distanceTo(start) / time;
    }

    public float distanceTo(TimedPoint point) {
        return (float) Math.sqrt(Math.pow(point.x - x, 2) + Math.pow(point.y - y, 2));
    }
}
