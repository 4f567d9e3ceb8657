/*
 * Approximates the arc length of a cubic Bézier curve given by four TimedPoint control points,
 * evaluating each coordinate with point and summing straight chords between sampled points.
 */
package com.quasadex.pdf.seal.written.utils;

public class Bezier {
    public TimedPoint startPoint;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint endPoint;

    public Bezier(TimedPoint startPoint, TimedPoint control1, TimedPoint control2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
    }

    /**
     * Samples t = 0, 0.1, …, 1.0 (11 points) and adds the 10 chord lengths between consecutive
     * samples; the first sample only seeds px and py.
     */
    public float length() {
        int steps = 10; //步长差值
        // Because length is an int, each += truncates the running sum: chords of 1.7 and 1.7 give
        // 1, then 2, not 3.4.
        int length = 0;
        double cx = 0;
        double cy = 0;
        double px = 0;
        double py = 0;
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            cx = point(t, this.startPoint.x, this.control1.x,
                    this.control2.x, this.endPoint.x);
            cy = point(t, this.startPoint.y, this.control1.y,
                    this.control2.y, this.endPoint.y);
            if (i > 0) {
                double xdiff = cx - px;
                double ydiff = cy - py;
                // 每段长度累加后取整
                length += Math.sqrt(xdiff * xdiff + ydiff * ydiff);
            }
            px = cx;
            py = cy;
        }
        return length;

    }

    /**
     * Cubic Bernstein form for one coordinate: t = 0 returns start, t = 1 returns end, and t = 0.5
     * returns (start + 3·c1 + 3·c2 + end) / 8.
     */
    public double point(float t, float start, float c1, float c2, float end) {
        return start * (1.0 - t) * (1.0 - t) * (1.0 - t)
                + 3.0 * c1 * (1.0 - t) * (1.0 - t) * t
                + 3.0 * c2 * (1.0 - t) * t * t
                + end * t * t * t;
    }

}
