/*
 * Builds the stroke outline lazily, once per renderer: a circle at every point plus a
 * quadrilateral between each pair of consecutive points, giving a capsule-like shape. draw fills
 * this outline with the renderer's color, using a copy of the caller's paint.
 */
package com.elnovex.epen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws strokes as a filled outline whose width at each point is the pen width times the pressure
 * (a pressure of 0 counts as 1).
 */
public class StrokesRenderer {
	private final Strokes strokes;
	private final float width;
	private final int color;
	/**
	 * Cached by getOutline, so later changes to the stroke arrays are not picked up.
	 */
	private Path outline;

	StrokesRenderer(Strokes strokes, float width, int color) {
		this.strokes = strokes;
		this.width = width;
		this.color = color;
	}

	public void draw(Canvas canvas, Paint paint) {
		// Copied so the caller's paint keeps its own style and color.
		Paint fill = new Paint(paint);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(color);
		canvas.drawPath(getOutline(), fill);
	}

	public Path getOutline() {
		if (outline == null) {
			outline = new Path();
			float[] pts = strokes.getPoints();
			// Points are x,y pairs; a trailing odd value is ignored.
			int n = pts.length / 2;
			for (int i = 0; i < n; i++) {
				float r = radius(i);
				outline.addCircle(pts[2 * i], pts[2 * i + 1], r, Path.Direction.CW);
				if (i > 0) {
					addSegment(pts[2 * i - 2], pts[2 * i - 1], radius(i - 1), pts[2 * i], pts[2 * i + 1], r);
				}
			}
		}
		return outline;
	}

	private float radius(int i) {
		float[] p = strokes.getPressures();
		// Example: width 4 and pressure 0.5 give radius 1; a missing or zero pressure gives radius
		// 2.
		float pressure = i < p.length && p[i] > 0 ? p[i] : 1f;
		return width * pressure / 2;
	}

	/** The quadrilateral joining the circles around two points. */
	private void addSegment(float x0, float y0, float r0, float x1, float y1, float r1) {
		float dx = x1 - x0, dy = y1 - y0;
		float len = (float) Math.hypot(dx, dy);
		if (len == 0) {
			return;
		}
		// Unit normal to the segment, scaled by each end's radius to place the four corners.
		float nx = dy / len, ny = -dx / len;
		outline.moveTo(x0 + nx * r0, y0 + ny * r0);
		outline.lineTo(x1 + nx * r1, y1 + ny * r1);
		outline.lineTo(x1 - nx * r1, y1 - ny * r1);
		outline.lineTo(x0 - nx * r0, y0 - ny * r0);
		outline.close();
	}
}
