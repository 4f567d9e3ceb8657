/*
 * Render element for a BlockNode that draws nothing and ignores colour, contributing only bounds
 * and a placement matrix taken from its RectFAttribute. The attribute's rect is split in two: its
 * size becomes local bounds at the origin, and its top-left corner becomes a translation in the
 * matrix.
 */
package com.elnovex.eink.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.eink.data.BlockNode;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.style.ExtendedTextPaint;
import com.elnovex.eink.style.RectFAttribute;

/** @hide */
public class DataElement extends AbstractElement {
	
	private RectF bounds;
	private Matrix matrix2;

	public DataElement(DataNode source) {
		super(source);
	}
	
	public BlockNode getLength() {
		// The source is cast to BlockNode.
		DataNode text = super.getSource();
		return (BlockNode)text;
	}

	@Override
	protected void drawContent(Canvas canvas, ExtendedTextPaint paint) {
	}
	
	@Override
	public void setColor(Integer color) {
	}
	
	@Override
	protected RectF computeBounds() {
		// Rebuilt only while bit 0x1000000 is set; e.g. an attribute rect (10, 20, 110, 70) gives
		// bounds (0, 0, 100, 50). A missing source or attribute gives null.
		if ((flags & 0x1000000) != 0) {
			BlockNode text = getLength();
			
			if(text != null) {
				RectF src = getAttributeBounds();
				if (src != null) {
					if (bounds != null) {
						bounds.set(0, 0, src.width(), src.height());
					} else {
						bounds = new RectF(0, 0, src.width(), src.height());
					}
				} else {
					bounds = null;
				}
			} else {
				bounds = null;
			}
			
			flags &= ~0x1000000;
		}
		return bounds;
	}
	
	@Override
	protected Matrix computeMatrix() {
		if ((flags & 0x8000000) != 0) {
			RectF bounds = getAttributeBounds();
			Matrix base = super.computeMatrix();
			// The base matrix is copied, so the translation below never changes the matrix the
			// base class returned.
			Matrix matrix = base != null ? new Matrix(base) : new Matrix();
			if(bounds != null) {
				// preTranslate applies the offset in local space, before the base transform.
				matrix.preTranslate(bounds.left, bounds.top);
			}
			
			matrix2 = matrix;
			flags &= ~0x8000000;
		}
		return matrix2;
	}
	
	protected RectF getAttributeBounds() {
		RectFAttribute rect = get2(RectFAttribute.class);
		return rect != null ? rect.getBounds() : null;
	}

	@Override
	public DataNode getSource() {
		return getLength();
	}

}
