/*
 * Draws the bitmap of a BitmapNode source at the origin, with bounds equal to the bitmap's pixel
 * size, and relies on the base class for transform and paint caching.
 */
package com.elnovex.eink.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.elnovex.eink.data.BitmapNode;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.style.ExtendedTextPaint;

public class BitmapElement extends AbstractElement {
    
    private RectF bounds;

    public BitmapElement(DataNode source) {
        super(source);
    }

    public BitmapNode getBitmapNode() {
        // Casts the stored source, so a source of another DataNode type fails with
        // ClassCastException when it is first read.
        return (BitmapNode)super.getSource();
    }


    @Override
	protected void drawContent(Canvas canvas, ExtendedTextPaint paint) {
        if (getBitmapNode() != null && getBitmapNode().getBitmap() != null) {
            // draw calls this only after computeBounds returned non-null, so bounds is set here
            // and its left and top are always 0.
            canvas.drawBitmap(getBitmapNode().getBitmap(), bounds.left, bounds.top, paint);
        }    
    }
    
    @Override
	public void setColor(Integer color) {}
    
    @Override
    protected RectF computeBounds() {
        // The RectF is reused when present; a missing node or bitmap sets bounds to null, which
        // makes draw skip and getPath return null.
        if ((flags & FLAG_DIRTY_BOUNDS) != 0) {
            if (getBitmapNode() != null && getBitmapNode().getBitmap() != null) {
                Bitmap bitmap = getBitmapNode().getBitmap();
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                if (bounds == null) {
                    bounds = new RectF(0, 0, w, h);
                } else {
                    bounds.set(0, 0, w, h);
                }
            } else {
                bounds = null;
            }
            flags &= ~FLAG_DIRTY_BOUNDS;
        }
        return bounds;
    }

    @Override
    public DataNode getSource() {
        return getBitmapNode();
    }
}
