/*
 * Static geometry helpers over Android graphics types: the angle between two vectors, mapping
 * points and rects through a Matrix, and heuristics over a stroke's interleaved x,y array. The
 * heuristics recognise a right-to-left horizontal stroke and the tip of a V- or caret-shaped
 * stroke. Several methods write static scratch buffers, and computeAngle returns a shared PointF,
 * so a result must be copied before the next call and calls must not run at the same time.
 */
package com.elnovex.eink.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.epen.Strokes;

public class GeometryUtils {
    private static float[] tmpCoords = new float[2];
    private static RectF tmpRect = new RectF();

    static final PointF tmpPoint = new PointF();
    static final float[] tmpPoints = new float[2];
    
    
    /**
     * With u = p2 - p1 and v = p3 - p1, returns (cross/(|u||v|), dot/(|u||v|)), the sine and
     * cosine of the angle from u to v. Example: p1 = (0,0), p2 = (1,0), p3 = (0,1) gives a = 0, b
     * = 1, c = 1, so (1, 0). Coincident points make c zero.
     */
    public static PointF computeAngle(PointF p1, PointF p2, PointF p3) {
        float x = p1.x;
        float y = p1.y;
        float x1 = p2.x;
        float y1 = p2.y;
        float x2 = p3.x;
        float y2 = p3.y;
        float a = (x1 - x) * (x2 - x) + (y1 - y) * (y2 - y);
        float b = (x1 - x) * (y2 - y) - (x2 - x) * (y1 - y);
        float c = (float) Math.sqrt(((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y))
                * ((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y)));
        tmpPoint.x = b / c;
        tmpPoint.y = a / c;
        return tmpPoint;
    }
    
    public static RectF makeRect(float left, float top, float right, float bottom) {
        RectF rect = new RectF(left, top, right, bottom);
        // sort() swaps values so that left <= right and top <= bottom, whatever order the
        // arguments came in.
        rect.sort();
        return rect;
    }
    
    public static void mapPoint(float x, float y, Matrix matrix, PointF out) {
        tmpPoints[0] = x;
        tmpPoints[1] = y;
        matrix.mapPoints(tmpPoints);
        out.set(tmpPoints[0], tmpPoints[1]);
    }

    public static void mapPointTo(Matrix matrix, PointF src, PointF dst) {
        tmpCoords[0] = src.x;
        tmpCoords[1] = src.y;
        matrix.mapPoints(tmpCoords);
        dst.x = tmpCoords[0];
        dst.y = tmpCoords[1];
    }

    /**
     * Copies src into dst and then transforms dst in place; a null matrix leaves just the copy.
     */
    public static void mapRect(RectF src, Matrix matrix, RectF dst) {
        if (dst != null) {
            dst.set(src);
        }
        if (matrix != null) {
            matrix.mapRect(dst);
        }
    }
    
    public static boolean nearlyEqual(float a, float b, float offset) {
        return Math.abs(a - b) < offset;
    }

    /**
     * Needs at least 5 points (10 floats), a start x not left of the end x, start and end y within
     * 12 of each other, and every y within 6 of their mean. Example: start (100,50) and end
     * (20,54) give avgY = 52, so every y must lie in [46, 58].
     */
    public static boolean isHorizontalStroke(Strokes strokes) {
        float pts[] = strokes.getPoints();

        if (pts.length < 10) {
            return false;
        }

        // it must be right to left.
        if (pts[0] < pts[pts.length - 2]) {
            return false;
        }

        if (Math.abs(pts[pts.length - 1] - pts[1]) > 12) {
            return false;
        }

        float avgY = (pts[1] + pts[pts.length - 1]) / 2;

        for (int i = 0; i < pts.length / 2; i++) {

            if (Math.abs(pts[i * 2 + 1] - avgY) > 6) {
                return false;
            }
        }

        return true;
    }

    /**
     * Finds the tip of a stroke whose ends sit on the same side of the mean y while its extreme y
     * lies on the other side. Example: (0,10),(5,5),(10,0),(15,5),(20,10) gives avgY = 6, a start
     * and end above it, and a minimum of 0 below it, so it returns (10, -10), the tip raised by
     * 10. The mirrored shape returns its maximum point unchanged.
     */
    public static PointF findCornerPoint(Strokes strokes) {

        float pts[] = strokes.getPoints();

        if (pts.length < 10) {
            return null;
        }
        float offsetX = 0;
        boolean decX = false;
        if (pts[0] - pts[pts.length - 2] < 0) {
            decX = true;
        }

        int maxYIdx = 1;
        int minYIdx = 1;
        float avgY = pts[1];

        for (int i = 2; i < pts.length; i += 2) {

            // Running net x displacement. Clamping it at ±10 limits how much forward travel is
            // credited, so moving back more than 15 units from that cap returns null.
            offsetX += pts[i] - pts[i - 2];

            if (decX) {
                if (offsetX < -5) {
                    return null;
                }
                if (offsetX > 10) {
                    offsetX = 10;
                }
            } else {
                if (offsetX > 5) {
                    return null;
                }

                if (offsetX < -10) {
                    offsetX = -10;
                }
            }

            if (pts[maxYIdx] < pts[i + 1]) {
                maxYIdx = i + 1;
            }

            if (pts[minYIdx] > pts[i + 1]) {
                minYIdx = i + 1;
            }

            avgY += pts[i + 1];
        }

        // Turns the y sum into a mean: pts.length / 2 is the number of points.
        avgY = avgY * 2 / pts.length;

        if (pts[1] > avgY) {
            if (pts[pts.length - 1] > avgY && pts[minYIdx] < avgY) {
                return new PointF(pts[minYIdx - 1], pts[minYIdx] - 10);
            }
        } else {
            if (pts[1] < avgY && pts[pts.length - 1] < avgY
                    && pts[maxYIdx] > avgY) {
                return new PointF(pts[maxYIdx - 1], pts[maxYIdx]);
            }
        }

        return null;
    }
    
    public static boolean exceedsBy(float a, float b, float value) {
        return (a - b > value);
    }
}
