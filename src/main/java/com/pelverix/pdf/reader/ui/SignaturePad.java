/*
 * Records finger strokes onto an off-screen ARGB bitmap sized to the view, and onDraw shows that
 * bitmap. Each gesture builds one Path: down starts it, moves extend it with smoothed curves and
 * redraw it into the bitmap, and up finishes it, with each step reported to the listener. The
 * paint's transfer mode switches between normal drawing and clearing, so the same stroke code
 * either paints or erases. ensureBitmap creates the bitmap lazily, so callers may ask for a copy
 * before any touch.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The drawing pad of the seal-making screens: strokes in the pen colour and width on a
 * transparent bitmap; after setEraColor the finger erases instead, until the next setPenColor.
 * The listener hears each stroke's start, every point and its end, and clear().
 */
public class SignaturePad extends View {
    /**
     * Shared by every stroke, so a change made by setPenColor, setEraColor or setWidth applies
     * from the next drawn segment on.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds only the stroke in progress: it is reset on each ACTION_DOWN and redrawn whole into
     * the bitmap on every move.
     */
    private final Path mPath = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private int mPenColor = Color.BLACK;
    private boolean mErasing = false;
    /**
     * Turns false on the first pen stroke and back to true only in clear(). Erasing never sets it,
     * so after drawing and then erasing everything, isEmpty() still returns false.
     */
    private boolean mEmpty = true;
    /**
     * The previous touch point, used as the control point of the next quadratic segment.
     */
    private float mLastX, mLastY;
    private OnSignedListener mListener;

    public interface OnSignedListener {
        void onStartSigning(float x, float y);

        void onSigning(float x, float y);

        void onSigned();

        void onClear();
    }

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(mPenColor);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        mListener = listener;
    }

    public void setPenColor(int color) {
        mPenColor = color;
        mErasing = false;
        mPaint.setXfermode(null);
        mPaint.setColor(color);
    }

    public void setEraColor(int color) {
        mErasing = true;
        mPaint.setColor(color);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    public void clear() {
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        mEmpty = true;
        invalidate();
        if (mListener != null) {
            mListener.onClear();
        }
    }

    /**
     * A copy of the whole pad, transparent where nothing is drawn.
     */
    public Bitmap getTransparentSignatureBitmap() {
        ensureBitmap();
        // The copy is a separate mutable bitmap, so later strokes do not change what the caller
        // holds.
        return mBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The given picture cut to the bounds of its non-transparent pixels; null when it has none.
     */
    public Bitmap getTransparentSignatureBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // left and top start past the last index and right and bottom below zero, so any hit
        // narrows them. A 4x3 picture with opaque pixels only at (1,0) and (2,2) ends with left 1,
        // right 2, top 0 and bottom 2, and is cropped to 2x3.
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right stays -1 only when no pixel had a non-zero alpha.
        if (right < 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    private void ensureBitmap() {
        // Each side is floored at 1 so a view not yet laid out still gets a valid 1x1 bitmap. On a
        // size change the old picture is copied to the top-left of the new one: growing leaves the
        // new area transparent, and shrinking crops the right and bottom.
        int w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
        if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
            Bitmap old = mBitmap;
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            if (old != null) {
                mCanvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        ensureBitmap();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps an intercepting parent, such as a paging layout, from taking over the
                // gesture while the user draws.
                getParent().requestDisallowInterceptTouchEvent(true);
                mPath.reset();
                mPath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                if (mListener != null) {
                    mListener.onStartSigning(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves to the midpoint of the last and current points, with the last point as
                // control, which smooths corners. For example, last (10,10) and now (20,30) give a
                // curve ending at (15,20).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mLastX = x;
                mLastY = y;
                mCanvas.drawPath(mPath, mPaint);
                if (!mErasing) {
                    mEmpty = false;
                }
                if (mListener != null) {
                    mListener.onSigning(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                mCanvas.drawPath(mPath, mPaint);
                if (!mErasing) {
                    mEmpty = false;
                }
                if (mListener != null) {
                    mListener.onSigned();
                }
                break;
            // getAction is compared unmasked, so cancel and multi-touch pointer actions land here.
            // They draw nothing, skip invalidate and return false.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }
}
