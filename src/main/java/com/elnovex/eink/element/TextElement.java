/*
 * Draws one TextNode's text as a single line at the origin, with an optional background rectangle,
 * and places it through an offset matrix set by setPosition. setSource marks the text for
 * measuring; prepare then measures width and height with the current paint, and computeBounds uses
 * those sizes, so prepare must run after a source change before bounds are read.
 */
package com.elnovex.eink.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.text.TextNode;
import com.elnovex.eink.render.ElementContainer;
import com.elnovex.eink.render.Position;
import com.elnovex.eink.style.ExtendedTextPaint;
import com.elnovex.eink.style.IntegerWrapper;

/**
 * 用于渲染TextNode，默认画在(0,0)点
 * @hide
 *
 */
public class TextElement extends AbstractElement implements Position {
	/**
	 * Measured height; -1 until the first measure.
	 */
	private float textHeight;
	private float offsetX;
	private float offsetY;
	private Matrix offsetMatrix;
	/**
	 * Measured width; -1 until the first measure.
	 */
	private float textWidth = -1;
	/**
	 * True when the text must be measured again at the next prepare; setSource sets it.
	 */
	private boolean dirty;
	
	private RectF bounds;

	/**
	 * Fallback background colour set through setColor.
	 */
	private Integer background = null;

	TextElement(DataNode source) {
		super(source);

		textHeight = -1;
	}

	@Override
	protected void drawContent(Canvas canvas, ExtendedTextPaint paint) {

		// An IntegerWrapper attribute's colour wins over the one from setColor; with neither, no
		// background is drawn.
		Integer bg = getBackground();
		if(bg==null)
			bg = background;
		if(bg!=null){
			RectF viewBounds = computeBounds();
			
			Paint bgp = new Paint();
			bgp.setColor(bg);
			canvas.drawRect(viewBounds, bgp);
		}
		String text = ((TextNode) getSource()).getText();
		
		if (text == null || text.isEmpty())
			return;
		
		// The baseline sits below the top by textHeight times (1 - lineSpacingRatio); e.g. height
		// 20 and ratio 0.2 give 16.
		float baseLineOffset = paint.getTextHeight() * (1 - paint.getLineSpacingRatio());
		canvas.drawText(text, bounds.left, bounds.top + baseLineOffset, paint);
	}

	@Override
	public void setSource(DataNode source) {
		super.setSource(source);
		dirty = true;
	}
	
	@Override
	public void setColor(Integer color) {
		this.background = color;

	}

	@Override
	public float getY() {
		// Returns the measured height, not the y offset.
		return textHeight;
	}

	@Override
	protected void bind(DataNode source) {
		super.bind(source);
		
		// After rebinding, a DirtyTrackingRenderer container validates its ancestors.
		ElementContainer container = getContainer();
		if (container instanceof DirtyTrackingRenderer) {
			((DirtyTrackingRenderer) container).validateAncestors();
		}
	}

	@Override
	public void setPosition(float x, float y) {
		offsetX = x;
		offsetY = y;
		// A new offset marks the matrix for rebuild in computeMatrix.
		markMatrixDirty();
	}

	@Override
	public void prepare() {
		if (dirty) {
			measure();
			this.dirty = false;
		}
	}

	public void measure() {
		// 计算文本长度和高度
		ExtendedTextPaint paint = getPaint();
		String text = ((TextNode) getSource()).getText();
		if (text != null) {
			textWidth = paint.measureText(text);

			textHeight = paint.getTextHeight();
		} else {
			textWidth = 0;
			textHeight = 0;
		}
	}


	@Override
	public float getLength() {
		return textWidth;
	}

	@Override
	public RectF computeBounds() {
		// While bit 0x1000000 is set, a new rect is built from the measured size at the origin.
		if ((flags & 0x1000000) != 0) {
			RectF rect = new RectF();
			rect.set(0, 0, textWidth, textHeight);
			bounds = rect;
			flags &= ~0x1000000;
		}
		return bounds;
	}
	
	@Override
	protected Matrix computeMatrix() {
		if ((flags & 0x8000000) != 0) {
			Matrix base = super.computeMatrix();
			Matrix matrix = base != null ? new Matrix(base) : new Matrix();
			// postTranslate applies the offset after the base transform.
			matrix.postTranslate(offsetX, offsetY);
			offsetMatrix = matrix;
			flags &= ~0x8000000;
		}
		return offsetMatrix;
	}

	protected Integer getBackground() {
		IntegerWrapper wrapper = get2(IntegerWrapper.class);
		return wrapper == null ? null : wrapper.getValue();
	}
}
