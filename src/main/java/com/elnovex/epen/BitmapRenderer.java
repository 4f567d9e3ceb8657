/*
 * Renders pen strokes onto a Canvas by stamping the alpha mask of a pen bitmap along the path.
 * draw(Canvas, Strokes) feeds new samples to moveTo and lineTo. lineTo skips samples too close in
 * time and space, add smooths the rest, and drawStroke stamps squares sized from speed and
 * pressure. getDirty reports the area drawn since its previous call.
 */
package com.elnovex.epen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapRenderer {
	private static final float DEF_MIN = 20.0f;
	private static final float DEF_MAX = 70.0f;
	private static final float DEF_MID = 45.0f;
	private static final float FSUB = 7.0f / 6.00f;
	private static final float MML = 2.0f / 7.0f;
	
	protected static final int TM = 50;
	protected static final int POS = 180;

	public static final class Point {
		public float mX = 0.0f;
		public float mY = 0.0f;
		public float mP = 0.0f;
		public long mT = 0;

		public Point() {
		}

		public Point(float x, float y, float p, long t) {
			mX = x;
			mY = y;
			mP = p;
			mT = t;
		}

		public void set(float x, float y, float p, long t) {
			mX = x;
			mY = y;
			mP = p;
			mT = t;
		}

		public void set(Point p) {
			mX = p.mX;
			mY = p.mY;
			mP = p.mP;
			mT = p.mT;
		}

		public void add(Point p) {
			mX += p.mX;
			mY += p.mY;
			mP += p.mP;
			mT += p.mT;
		}

		public void div(int d) {
			mX /= d;
			mY /= d;
			mP /= d;
			mT /= d;
		}

		public boolean isEmpty() {
			return (0 == mT);
		}

		public void setEmpty() {
			mT = 0;
		}

		/**
		 * Returns the squared distance with no square root, so lineTo compares POS against squared
		 * pixels.
		 */
		public float distance(float x, float y) {
			return ((x - mX) * (x - mX) + (y - mY) * (y - mY));
		}

		public float distance(Point p) {
			return (float) Math.sqrt(((mX - p.mX) * (mX - p.mX) + (mY - p.mY) * (mY - p.mY)));
		}

		public float getX(Point p, float t, float w) {
			return mX + (p.mX - mX) * t + w;
		}

		public float getY(Point p, float t, float w) {
			return mY + (p.mY - mY) * t + w;
		}

		public void retouch(Point prev, float limit, int pos) {
			float d = this.distance(prev);
			// If the speed d/dt is below limit, the timestamp is moved so the speed becomes about
			// 2 * limit.
			if (d / (this.mT - prev.mT) < limit) {
				this.mT = (long) (prev.mT + d / (2 * limit));
			}
		}
	}

	private final RectF mPenRect = new RectF();
	private final Rect mUpdate = new Rect();
	private final Paint mPaint = new Paint();
	
	private Bitmap mPen;
	private Strokes mStrokes;
	private boolean mIsFirst = true;

	private final Point mPt0 = new Point();
	private final Point mPt1 = new Point();
	private final Point mPt2 = new Point();
	private final Point mPt3 = new Point();

	private final Point mFirst = new Point();
	private final Point mPrevPt = new Point();
	private final Point mCurrPt = new Point();
	private float mPrevWidth;

	private final Point mUpdatePt = new Point();

	private float mWidth = DEF_MAX;
	private float mMin = DEF_MIN;
	private float mMid = DEF_MID;

	public void draw(Canvas canvas, Strokes strokes) {
		// A different Strokes object restarts from its first sample. The same object resumes at
		// mLastPt, so only samples appended since the last call are drawn.
		boolean noPrevStrokes = mStrokes != strokes;
		if (noPrevStrokes) {
			mStrokes = strokes;
			mLastPt = 0;
		}
		float[] points = mStrokes.getPoints();
		float[] pressures = mStrokes.getPressures();
		long[] eventTimes = mStrokes.getEventTimes();
		int n = points.length / 2;
		int i = mLastPt;
		if (i == 0) {
			moveTo(points[0], points[1], pressures[0], eventTimes[0]);
			i++;
		}
		for (; i < n; i++) {
			int j = i * 2;
			lineTo(canvas, points[j], points[j + 1], pressures[i], eventTimes[i]);
		}
		mLastPt = n;
	}

	public void setWidth(float width) {
		mWidth = width;
		// With MML at 2/7, width 70 gives mMin 20 and mMid 45, the same as the defaults.
		mMin = mWidth * MML;
		mMid = (mWidth + mMin) / 2.0f;
	}

	public void setPen(Bitmap pen) {
		mPen = pen.extractAlpha();
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	public void moveTo(float x, float y, float p, long t) {
		mPt0.setEmpty();
		mPt1.setEmpty();
		mPt2.setEmpty();
		mPt3.set(x, y, p, t);
		mFirst.set(x, y, p, t);
		mPrevPt.set(x, y, p, t);
		mUpdatePt.set(x, y, p, t);
		mPrevWidth = 0.0f;
		mIsFirst = true;
	}

	public void lineTo(Canvas canvas, float x, float y, float p, long t) {
		// Samples are skipped when they are within TM time units and within about 13.4 pixels (the
		// square root of POS) of the last drawn point.
		if (t > (mPrevPt.mT + TM) || ( mPrevPt.distance(x, y) > POS)) {
			Point pt = add(x, y, p, t);
			draw(canvas, pt);
		}
	}

	int mLastPt = 0;
	void draw(Canvas canvas, Point pt) {
		float d = pt.distance(mPrevPt);
		float speedValue = 1.0f * d / Math.max(1, pt.mT - mPrevPt.mT);
		float w = pt.mP * 5.0f;
		if (w < 0.0001f) {
			w = 0.01f;
		}
		// Example with mWidth 70 and mMin 20: d 10 over 20 time units gives speed 0.5, and
		// pressure 0.5 gives w 2.5. The minimum of 14 and 7/6 * 10 is about 11.7, so the width is
		// 70 - 11.7, truncated to 58. Faster or lighter strokes are thinner, floored at mMin.
		float width = Math.min(mWidth * speedValue / w, FSUB* d);
		width = (int) Math.max(mMin, mWidth - width);
		drawStroke(canvas, mPrevPt, pt, (int) width, d, speedValue);
		mPrevPt.set(pt);
		mPrevWidth = width;

		if (mFirst.isEmpty()) {
			mFirst.set(pt);
		}
	}

	private Point add(float x, float y, float p, long t) {
		mPt0.set(mPt1);
		mPt1.set(mPt2);
		mPt2.set(mPt3);
		mPt3.set(x, y, p, t);
		mCurrPt.set(x, y, p, t);
		// Averages the new sample with up to three earlier non-empty ones. Right after moveTo only
		// the start point is held, so the first call averages two points.
		int n = 1;
		if (!mPt0.isEmpty()) {
			n += 1;
			mCurrPt.add(mPt0);
		}
		if (!mPt1.isEmpty()) {
			n += 1;
			mCurrPt.add(mPt1);
		}
		if (!mPt2.isEmpty()) {
			n += 1;
			mCurrPt.add(mPt2);
		}
		mCurrPt.div(n);
		return mCurrPt;
	}

	private void drawStroke(Canvas canvas, Point p1, Point p2, int width, float d,
			float speedValue) {
		float REGION = 5.0f;
		float w1 = mPrevWidth;
		float w2 = width;
		float dw = w2 - w1;
		// Stamps fall about every REGION (5) pixels along the segment: t is the fraction per step.
		// The diameter moves linearly from the previous width to the new one, and the
		// half-diameter offset centres each stamp on the path.
		float t = REGION / d;
		float n = 1.0f;
		for (float i = 0.0f; i < 1.0f; i += t) {
			int diameter = (int) (w1 + dw * i);
			float w = 0.0f - diameter / 2;
			int x = (int) p1.getX(p2, i, w);
			int y = (int) p1.getY(p2, i, w);
			mPenRect.set(x, y, x + diameter, y + diameter);
			// Slow strokes get repeated stamps per position: 5 below speed 0.1 and 3 below 0.2.
			// The first stamp after moveTo is repeated 40 times.
			if (speedValue != 0) {
				if (speedValue < 0.1) {
					n = 5;
				} else if (speedValue < 0.2) {
					n = 3;
				}
			}
			if (mIsFirst) {
				mIsFirst = false;
				n = 40;
			}
			for (float j = 0.0f; j < n; j++) {
				canvas.drawBitmap(mPen, null, mPenRect, mPaint);
			}
		}
	}

	public Rect getDirty() {
		int l, t, r, b;
		// The rect spans the last reported point and the current smoothed point, padded by mMid on
		// each side plus one pixel on the right and bottom. mUpdatePt then advances, so the next
		// call covers only newer movement.
		if (mUpdatePt.mX < mCurrPt.mX) {
			l = (int) (mUpdatePt.mX - mMid);
			r = (int) (mCurrPt.mX + mMid) + 1;
		} else {
			l = (int) (mCurrPt.mX - mMid);
			r = (int) (mUpdatePt.mX + mMid) + 1;
		}
		if (mUpdatePt.mY < mCurrPt.mY) {
			t = (int) (mUpdatePt.mY - mMid);
			b = (int) (mCurrPt.mY + mMid) + 1;
		} else {
			t = (int) (mCurrPt.mY - mMid);
			b = (int) (mUpdatePt.mY + mMid) + 1;
		}
		mUpdatePt.set(mCurrPt);
		mUpdate.set(l, t, r, b);
		return mUpdate;
	}
}
