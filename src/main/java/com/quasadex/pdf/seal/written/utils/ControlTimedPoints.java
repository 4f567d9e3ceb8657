package com.quasadex.pdf.seal.written.utils;

/**
 * The two control points of a Bezier segment.
 */
public class ControlTimedPoints {
    /**
     * Both are public and may be reassigned.
     */
    public TimedPoint c1;
    public TimedPoint c2;

    /**
     * Stores both points as given, without copying.
     */
    public ControlTimedPoints(TimedPoint c1, TimedPoint c2) {
        this.c1 = c1;
        this.c2 = c2;
    }
}
