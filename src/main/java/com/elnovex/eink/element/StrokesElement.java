/*
 * Draws the ink strokes held by a StrokesNode source, scaled by an optional FloatSpacing
 * attribute. getPath builds a StrokesRenderer from the strokes and caches its outline, or uses the
 * node's stored path when there are no strokes; computeBounds derives from that path. drawContent
 * uses a renderer only once getPath or an earlier draw has set one, and otherwise draws the stored
 * path.
 */
package com.elnovex.eink.element;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.ExtendedTextPaint;
import com.elnovex.eink.style.FloatSpacing;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;

public class StrokesElement extends AbstractElement {
	private Path outline;
	private RectF bounds;
	private StrokesRenderer renderer;

	StrokesElement() {
	}

	StrokesElement(DataNode source) {
		super(source);
	}

	/**
	 * Defaults to 1 when no FloatSpacing is set. It is multiplied by the paint's scale or the
	 * global scale to give the stroke width.
	 */
	private float getScale() {
		FloatSpacing fspace = get2(FloatSpacing.class);
		return fspace == null ? 1 : fspace.getValue();
	}

	/**
	 * Returns the source cast to StrokesNode; getSource delegates here, so a source of another
	 * type throws ClassCastException.
	 */
	public StrokesNode getLength() {
		return (StrokesNode) super.getSource();
	}

	@Override
	public DataNode getSource() {
		return getLength();
	}

	@Override
	protected void drawContent(Canvas canvas, ExtendedTextPaint paint) {
		StrokesNode strokesNode = getLength();
		if (strokesNode == null)
			return;

		Strokes strokes = strokesNode.getStrokes();
		// without a renderer or strokes, fall back to the stored path
		if (renderer == null || strokes == null) {
			if (strokesNode.getPath() != null) {
				canvas.drawPath(strokesNode.getPath(), paint);
			}
			return;
		}

		// The renderer is rebuilt on every draw with width equal to scale × paint scale, such as
		// 1.5 × 2 = 3, and with the paint's color.
		float scale = getScale();
		StrokesFactory factory = StrokesFactory.getInstance();
		factory.setWidth(scale * paint.getScale());
		factory.setColor(paint.getColor());
		this.renderer = factory.getRenderer(strokes);
		renderer.draw(canvas, paint);
	}

	@Override
	public void setSource(DataNode source) {
		super.setSource(source);
	}

	/**
	 * Empty override: stroke color comes from the paint at draw time.
	 */
	@Override
	public void setColor(Integer color) {
	}

	@Override
	public Path getPath() {
		// Uses the global paint scale, since no paint is passed here. Without strokes, the stored
		// path is cached instead. A null source returns null and leaves the bit set.
		if ((flags & 0x2000000) != 0) {
			StrokesNode strokesNode = getLength();
			if (strokesNode == null) {
				return null;
			}
			Strokes strokes = strokesNode.getStrokes();
			if (strokes != null) {
				StrokesFactory factory = StrokesFactory.getInstance();
				factory.setWidth(getScale() * ExtendedTextPaint.globalScale);
				this.renderer = factory.getRenderer(strokes);
				this.outline = renderer.getOutline();
			} else {
				this.outline = strokesNode.getPath();
			}
			flags &= ~0x2000000;
		}
		return outline;
	}

	@Override
	public RectF computeBounds() {
		// The path's bounds are grown by 2 on each side, so (10, 10, 50, 30) becomes (8, 8, 52,
		// 32), and an empty rectangle is not grown. A null path returns null without clearing the
		// bit, so the next call tries again.
		if ((flags & 0x1000000) != 0) {
			Path path = getPath();
			if (path == null)
				return null;

			RectF result = new RectF();
			if (path != null) {
				path.computeBounds(result, true);
			}
			if (!result.isEmpty()) {
				result.inset(-2f, -2f);
			}
			bounds = result;
			flags &= ~0x1000000;
		}
		return bounds;
	}
}
