/*
 * Draws one line of text taken from its node container's attribute. It is sized by measuring that
 * text with the element's effective paint and placed by an offset applied after any style
 * matrices. A source change sets dirty2, and prepare, which draw runs before reading bounds, then
 * remeasures. Bounds span (0,0) to the measured width and height. setPosition only marks the
 * matrix dirty, so a new offset takes effect on the next computeMatrix.
 */
package com.elnovex.eink.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.render.ElementContainer;
import com.elnovex.eink.render.Position;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.ShapeContainer;
import com.elnovex.eink.style.ExtendedTextPaint;

public class TextElement2 extends CompositeElement implements Position {
    
    
    /**
     * Measured width and height; both stay -1 until measure runs, and getLength and getY return
     * them as they are.
     */
    private float textWidth = -1;
    
    private float textHeight = -1;
    
    private RectF bounds2;
    
    private float offsetX;
    
    private float offsetY;
    
    private Matrix translated;
    
    private Path path2;

    /**
     * Set on each source change so that prepare remeasures once before the next bounds are built.
     */
    private boolean dirty2;

    TextElement2(DataNode source) {
        super(source);
    }
    
    @Override
	public float getLength() {
        return textWidth;
    }
    
    @Override
	public void setPosition(float x, float y) {
        offsetX = x;
        offsetY = y;
        markMatrixDirty();
    }

    @Override
	protected void drawContent(Canvas canvas, ExtendedTextPaint paint) {   
        String text = ((ShapeContainer)getNodeContainer()).getAttribute().getText();
        if (text != null) {
            if (!text.isEmpty()) {
                // Baseline offset below the top: with a text height of 20 and a line spacing ratio
                // of 0.2 it is 20 × 0.8 = 16, so the text is drawn at top + 16.
                float baseline =  paint.getTextHeight() * (1 - paint.getLineSpacingRatio());
                canvas.drawText(text, bounds2.left, bounds2.top + baseline, paint);
            }
        }  
    }
    
    @Override
	public void setSource(DataNode source) {
        super.setSource(source);
        dirty2 = true;
    }
    
    @Override
	public float getY() {
        return textHeight;
    }

    @Override
    protected void bind(DataNode source) {
        super.bind(source);
        ElementContainer container = getContainer();
        if (container instanceof DirtyTrackingRenderer) {
            ((DirtyTrackingRenderer)container).validateAncestors();
        }
    }
    
    @Override
    public void prepare() {
        if (dirty2) { 
            measure();
            dirty2 = false;
        }
    }
    
    @Override
	public Path getPath() {
        if ((flags & FLAG_DIRTY_PATH) != 0) {
            RectF rect = computeBounds();
            if (rect != null) {
                if (path2 == null) {
                    path2 = new Path();
                } else {
                    path2.rewind();
                }
                path2.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);
            } else {
                path2 = null;
            }
            flags &= ~FLAG_DIRTY_PATH;
        }
        return path2;
    }
    
    @Override
    public RectF computeBounds() {
        // Rebuilt only when the bounds bit is set; measure itself sets no bit, so a new size shows
        // only after a source change or markDirty.
        if ((flags & FLAG_DIRTY_BOUNDS) != 0) {
            RectF b = new RectF();
            b.set(0, 0, textWidth, textHeight);
            bounds2 = b;
            flags &= ~FLAG_DIRTY_BOUNDS;
        }
        return bounds2;
    }

    @Override
	protected Matrix computeMatrix() {
        if ((flags & FLAG_DIRTY_MATRIX) != 0) {
            // The inherited computeMatrix runs while the matrix bit is still set, so it recombines
            // the style matrices; clearing the bit first would make it return its stale cache.
            Matrix m = super.computeMatrix();
            Matrix translate;
            if (m != null) {
                translate = new Matrix(m);
            } else {
                translate = new Matrix();
            }
            // postTranslate applies the offset after the style matrices, in parent space: an
            // offset of (5,3) moves the point the styles give for (0,0) by 5 right and 3 down.
            translate.postTranslate(offsetX, offsetY);
            translated = translate;
            flags &= ~FLAG_DIRTY_MATRIX;
        }
        return translated;
    }

    public void measure() {     
        // Uses getPaint, the same effect-applied paint that drawContent receives, so measured and
        // drawn sizes agree.
        ExtendedTextPaint paint = getPaint();
        String text = ((ShapeContainer)getNodeContainer()).getAttribute().getText();
        float height;
        if (text != null) {
            textWidth = paint.measureText(text);
            height = paint.getTextHeight();
        } else {
            // Null text measures as 0 by 0, which gives empty bounds at the origin.
            textWidth = height = 0;
        }
        textHeight = height;
    }
}
