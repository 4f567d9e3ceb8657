/*
 * Shows a picture fitted into the view under a square crop frame that can be moved or resized from
 * its lower-right corner, and crops the full-size picture. Unlike CropIwa, the picture itself
 * can't be zoomed or panned, and loading and cropping run on the calling thread rather than in the
 * background.
 */
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for CropIwa's crop view (com.steelkiwi.cropiwa, not served by any registry): shows a
 * picture fitted into the view with a square crop frame over it (at first the largest square,
 * centred); dragging inside the frame moves it, dragging its lower-right corner resizes it.
 * {@link #crop} cuts the framed part out of the full-size picture, writes it as PNG to the save
 * config's Uri and tells the listener.
 */
public class CropIwaView extends View {
    private static final String TAG = "CropIwaView";

    /** Told the Uri the cropped picture was written to. */
    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    private final Paint shade = new Paint();
    private final Paint frame = new Paint();
    private Bitmap bitmap;
    /** The crop frame in picture pixels. */
    private final RectF crop = new RectF();
    private final Matrix toView = new Matrix();
    private CropSaveCompleteListener saveListener;
    private float lastX, lastY;
    private boolean resizing;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(Color.argb(128, 0, 0, 0));
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3);
    }

    /** Loads the picture and resets the frame to the largest centred square. */
    public void setImageUri(Uri uri) {
        bitmap = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read " + uri + ": " + e);
        }
        if (bitmap != null) {
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float left = (bitmap.getWidth() - side) / 2, top = (bitmap.getHeight() - side) / 2;
            crop.set(left, top, left + side, top + side);
        }
        invalidate();
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        saveListener = listener;
    }

    /** Writes the framed part of the picture to the config's Uri, then tells the listener. */
    public void crop(CropIwaSaveConfig config) {
        if (bitmap == null) {
            Log.e(TAG, "no picture to crop");
            return;
        }
        Rect r = new Rect();
        crop.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
        Uri dst = config.getDstUri();
        try (OutputStream out = open(dst)) {
            // Quality is fixed at 100 here, where CropIwa takes it from the save config.
            cropped.compress(config.getCompressFormat(), 100, out);
        } catch (IOException e) {
            // A failed write is only logged and the listener is not called; CropIwa would report
            // it to an error listener instead.
            Log.e(TAG, "cannot write " + dst + ": " + e);
            return;
        }
        if (saveListener != null) {
            saveListener.onCroppedRegionSaved(dst);
        }
    }

    private OutputStream open(Uri dst) throws IOException {
        if ("file".equals(dst.getScheme())) {
            File file = new File(dst.getPath());
            file.getParentFile().mkdirs();
            return new FileOutputStream(file);
        }
        return getContext().getContentResolver().openOutputStream(dst);
    }

    private void fit() {
        toView.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        fit();
        canvas.drawBitmap(bitmap, toView, null);
        RectF f = new RectF();
        toView.mapRect(f, crop);
        canvas.drawRect(0, 0, getWidth(), f.top, shade);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, f.top, f.left, f.bottom, shade);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, shade);
        canvas.drawRect(f, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        fit();
        Matrix toBitmap = new Matrix();
        toView.invert(toBitmap);
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float corner = Math.max(crop.width(), crop.height()) / 5;
                resizing = Math.abs(p[0] - crop.right) < corner && Math.abs(p[1] - crop.bottom) < corner;
                lastX = p[0];
                lastY = p[1];
                return resizing || crop.contains(p[0], p[1]);
            case MotionEvent.ACTION_MOVE:
                float dx = p[0] - lastX, dy = p[1] - lastY;
                if (resizing) {
                    float side = Math.max(16, crop.width() + Math.max(dx, dy));
                    side = Math.min(side, Math.min(bitmap.getWidth() - crop.left, bitmap.getHeight() - crop.top));
                    crop.right = crop.left + side;
                    crop.bottom = crop.top + side;
                } else {
                    dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
                    dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                }
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
