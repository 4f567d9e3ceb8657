/*
 * A container whose bounds are the union of its children's bounds rather than a frame, and whose
 * background is transparent. Children whose source ElementCloner reports as simple are descended
 * into as composites, so their own children contribute directly.
 */
package com.elnovex.eink.element;

import android.graphics.Color;
import android.graphics.RectF;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.render.Element2;
import com.elnovex.eink.util.ElementCloner;

import java.util.ListIterator;

public class GroupElement extends ContainerElement {
	private RectF bounds4;

	GroupElement(DataNode source) {
		super(source);
	}

	/**
	 * Simple-source children must be CompositeElement for the cast. Other children contribute
	 * getBounds(true, false), and null results are skipped.
	 */
	private void unionChildren(CompositeElement composite, RectF region) {
		for (ListIterator<Element2> iter = composite.children(); iter
				.hasNext();) {
			AbstractElement e2 = (AbstractElement) iter.next();
			if (ElementCloner.isSimpleElement(e2.getSource())) {
				unionChildren((CompositeElement) e2, bounds4);
			} else {
				RectF b = e2.getBounds(true, false);
				if (b != null) {
					region.union(b);
				}
			}
		}
	}

	@Override
	public RectF computeBounds() {
		// recompute only while the bounds are marked dirty
		if ((flags & 0x1000000) != 0) {
			if (bounds4 == null) {
				bounds4 = new RectF();
			} else {
				bounds4.setEmpty();
			}
			unionChildren(this, bounds4);
			flags &= ~0x1000000;
		}
		return bounds4;
	}

	/**
	 * A non-null transparent color still takes the clip-and-fill path in
	 * ContainerElement.drawContent.
	 */
	@Override
	protected Integer getBackground() {
		return Color.TRANSPARENT;
	}
}
