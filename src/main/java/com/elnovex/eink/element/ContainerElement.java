/*
 * Renders a framed container of stacked rows and exposes their lines as one sequence for text
 * layout. Frame, margin, spacing and background come from attributes looked up with get2. prepare
 * pushes the content width into each ParagraphLayout child, lets the superclass prepare, then
 * positions the children top to bottom. Bounds, path and matrix are cached and recomputed only
 * while their bit in flags is set, and each method clears its bit afterwards. The line-index
 * methods walk the children in order, cast each to ParagraphLayout, and sum line counts to map an
 * overall index to a row and a local index.
 */
package com.elnovex.eink.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.render.Element2;
import com.elnovex.eink.render.Layout;
import com.elnovex.eink.render.Position;
import com.elnovex.eink.style.ExtendedTextPaint;
import com.elnovex.eink.style.FloatEffect;
import com.elnovex.eink.style.FloatOffset;
import com.elnovex.eink.style.NullableIntAttribute;
import com.elnovex.eink.style.RectFAttribute;
import com.elnovex.eink.style.RectFEffect;

import java.util.Collection;
import java.util.ListIterator;

public class ContainerElement extends DirtyTrackingRenderer implements Layout {
	/**
	 * Cached bounds in the container's own coordinates, (0, 0) to the frame's width and height,
	 * reused across recomputations.
	 */
	private RectF bounds3;
	/**
	 * Rectangle path of the cached bounds, rewound and refilled rather than reallocated.
	 */
	private Path boundsPath;
	/**
	 * Cached ancestor matrix with the frame offset applied, rebuilt in computeMatrix.
	 */
	private Matrix transform;

	/**
	 * Sum of the children's getY values, refreshed on every getHeight call.
	 */
	private float totalHeight;

	/**
	 * Background used when no NullableIntAttribute is present.
	 */
	private static final Integer defaultBackground = 0xFFFEF8E5;

	ContainerElement(DataNode source) {
		super(source);
	}

	/**
	 * Returns an all-zero RectF when no RectFEffect is set, so layout starts at the frame origin.
	 */
	private RectF getMargin() {
		RectF margin = new RectF();
		RectFEffect effect = get2(RectFEffect.class);
		if (effect != null) {
			margin = effect.getBounds();
		}
		return margin;
	}

	private float getSpacing() {
		FloatOffset offset = get2(FloatOffset.class);
		return offset == null ? 0f : offset.getValue();
	}

	/**
	 * Frame width minus the left and right margins; a 600-wide frame with margins 20 and 30 gives
	 * 550. With no frame the width is 0.
	 */
	private float getContentWidth() {
		RectF frame = getFrame();
		RectF margin = getMargin();
		return frame == null || margin == null ? 0 : frame.width()
				- margin.left - margin.right;
	}

	/**
	 * Each child's getY counts as its height here, so every child must implement Position or the
	 * cast fails.
	 */
	private void updateHeight() {
		totalHeight = 0;
		for (Element2 child : getChildList()) {
			Position ele = (Position) child;
			float len = ele.getY();
			totalHeight += len;
		}
	}

	/**
	 * Only ParagraphLayout children receive the width, added as a FloatEffect; other children are
	 * skipped.
	 */
	private void layoutRows() {
		float cw = getContentWidth();
		Collection<Element2> children = this.getChildList();
		for (Element2 element : children) {
			if (element instanceof ParagraphLayout) {
				element.add2(new FloatEffect(cw));
			}
		}
	}

	@Override
	protected void drawContent(Canvas canvas, ExtendedTextPaint paint) {
		// The save/restore pair scopes the clip to this container, so it does not carry over to
		// what is drawn later. The background is filled before super draws the content on top of
		// it.
		canvas.save();
		Integer background = getBackground();
		if (background != null) {
			RectF bounds = computeBounds();
			canvas.clipRect(bounds);
			Paint tmp = new Paint();
			tmp.setColor(background);
			canvas.drawRect(bounds, tmp);
		}
		super.drawContent(canvas, paint);
		canvas.restore();
	}

	@Override
	public void add2(Object o) {
		// Every addition is followed by validation up and down the tree.
		super.add2(o);
		validateAncestors();
		validateChildren();
	}

	@Override
	public float getHeight() {
		// Recomputed on each call rather than cached; children with heights 100 and 40 give 140.
		updateHeight();
		return totalHeight;
	}

	@Override
	public NodeList getStroke(int offset) {
		// Maps the overall line index to its row and that row's local index. Returns null when the
		// index lies past the last line.
		ParagraphLayout row = getRowAt(offset);
		if (row == null)
			return null;

		return row.getLineRange(getRowOffset(offset));
	}

	@Override
	public float getCharWidth(int offset) {
		// Same mapping as getStroke, returning 0 when no row covers the index.
		final ParagraphLayout row = getRowAt(offset);
		if (row == null)
			return 0f;

		return row.getLineWidth(getRowOffset(offset));
	}

	@Override
	public int getLength() {
		// Total lines across all rows; every child must be a ParagraphLayout for the cast.
		int count = 0;
		for (ListIterator<Element2> iter = children(); iter.hasNext();) {
			ParagraphLayout row = (ParagraphLayout) iter.next();
			if (row != null) {
				count += row.getLineCount();
			}
		}
		return count;
	}

	// finds the row holding the given overall line index
	private ParagraphLayout getRowAt(int offset) {
		// Starting at -1 makes the running count the last index each row covers. With rows of 3
		// and 2 lines, index 3 sees running values 2 then 4, so the second row is returned.
		int lineCount = -1;
		for (ListIterator<Element2> iter = children(); iter.hasNext();) {
			ParagraphLayout layout = (ParagraphLayout) iter.next();
			lineCount += layout.getLineCount();
			if (lineCount >= offset) {
				return layout;
			}
		}
		return null;
	}

	// converts an overall line index into an index within its row
	private int getRowOffset(int offset) {
		// The first row whose cumulative count exceeds the index gives the index minus the lines
		// before that row. With rows of 3 and 2 and index 3, the count reaches 3, then 5 ≥ 4,
		// giving 3 − 3 = 0. Returns -1 past the end.
		int count = 0;
		for (ListIterator<Element2> iter = children(); iter.hasNext();) {
			ParagraphLayout row = (ParagraphLayout) iter.next();
			count += row.getLineCount();
			if (count >= offset + 1) {
				return offset - (count - row.getLineCount());
			}
		}
		return -1;
	}

	@Override
	public void prepare() {
		// Widths reach the rows before super.prepare runs. The children are positioned and the
		// container invalidated only if it is valid afterwards.
		layoutRows();
		super.prepare();
		if (isValid()) {
			layoutChildren();
			invalidate();
		}
	}

	@Override
	public Path getPath() {
		// Builds a clockwise rectangle path from computeBounds; with no bounds the cached path is
		// dropped and null is returned.
		if ((flags & 0x2000000) != 0) {
			RectF rect = computeBounds();
			if (rect != null) {
				if (boundsPath == null) {
					boundsPath = new Path();
				} else {
					boundsPath.rewind();
				}
				boundsPath.addRect(rect.left, rect.top, rect.right, rect.bottom,
						Path.Direction.CW);
			} else {
				boundsPath = null;
			}
			flags &= ~0x2000000;
		}
		return boundsPath;
	}

	@Override
	public RectF computeBounds() {
		// Bounds are local: a frame (50, 80, 650, 880) gives (0, 0, 600, 800), because the
		// translation is applied in computeMatrix instead. Without a frame the superclass bounds
		// are used, and without a source the result is null.
		if ((flags & 0x1000000) != 0) {
			RectF bounds = null;
			if (getSource() != null) {
				RectF frame = getFrame();
				if (frame != null) {
					if (bounds3 == null) {
						bounds3 = new RectF(0, 0, frame.width(), frame.height());
					} else {
						bounds3.set(0, 0, frame.width(), frame.height());
					}
					bounds = bounds3;
				} else {
					bounds = super.computeBounds();
				}
			} else {
				bounds = null;
			}
			bounds3 = bounds;
			flags &= ~0x1000000;
		}
		return bounds3;
	}

	@Override
	protected Matrix computeMatrix() {
		if ((flags & 0x8000000) != 0) {
			RectF frame = getFrame();
			// The ancestor matrix is copied before pre-translating, so the ancestor's matrix is
			// not mutated. Pre-translation applies the frame offset before the ancestor transform.
			Matrix ancestor = super.computeMatrix();
			Matrix matrix;
			if (ancestor != null) {
				matrix = new Matrix(ancestor);
			} else {
				matrix = new Matrix();
			}
			if (frame != null) {
				matrix.preTranslate(frame.left, frame.top);
			}
			this.transform = matrix;
			flags &= ~0x8000000;
		}
		return this.transform;
	}

	protected Integer getBackground() {
		Integer c = defaultBackground;
		// An attribute holding null yields null, which skips background drawing and clipping in
		// drawContent.
		NullableIntAttribute attr = get2(NullableIntAttribute.class);
		if (attr != null) {
			c = attr.getValue();
		}
		return c;
	}

	// stacks the positioned children top to bottom inside the margin
	protected void layoutChildren() {

		// Spacing is added to each child's y but not to the running total, so every child shifts
		// by the same amount. With top margin 10, spacing 5 and heights 100 and 50, the children
		// land at y 15 and 115.
		RectF margin = getMargin();
		float x = margin.left;
		float y = margin.top;

		for (ListIterator<Element2> iter = children(); iter.hasNext();) {
			// Every child must be an AbstractElement; only those implementing Position are moved.
			AbstractElement child = (AbstractElement) iter.next();
			if (child instanceof Position) {
				Position position = (Position) child;
				position.setPosition(x, y + getSpacing());
				y += position.getY();
			}
		}
	}

	/**
	 * Frame rectangle in parent coordinates, or null when no RectFAttribute is set.
	 */
	protected RectF getFrame() {
		RectFAttribute attr = get2(RectFAttribute.class);
		return attr == null ? null : attr.getBounds();
	}

}
