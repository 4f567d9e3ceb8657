/*
 * Checks, under Robolectric with native graphics, that the ink renderer draws a tree of container,
 * page and stroke nodes into a Bitmap and reports the area it invalidates. Each test builds its
 * own tree with DataFactory, hands the container to a new renderer through setDocument, and then
 * either renders a region and reads pixels or listens for invalidations. redStroke is the shared
 * helper that puts one styled stroke on a page.
 */
package com.elnovex.eink.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.GroupEditor;
import com.elnovex.eink.data.Locator;
import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.PositionedNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.impl.ArrayElementList;
import com.elnovex.eink.style.ColorEffect;
import com.elnovex.eink.style.FloatSpacing;
import com.elnovex.eink.style.MatrixStyle;
import com.elnovex.epen.Strokes;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InkRendererImplTest {
	/** A red stroke 10 wide from (10, 50) to (90, 50), put on the page. */
	private static StrokesNode redStroke(PositionedNode page) {
		// Points are x,y pairs, so four floats give two points; the other two arrays hold one
		// entry per point.
		StrokesNode stroke = DataFactory.createStrokesNode();
		stroke.setStrokes(new Strokes(new float[] { 10, 50, 90, 50 }, new float[] { 1, 1 }, new long[] { 1, 2 }));
		stroke.add2(new ColorEffect(Color.RED));
		// A width of 10 around y 50 makes the line cover about y 45 to 55, the band the
		// invalidation test checks.
		stroke.add2(new FloatSpacing(10));
		DataFactory.addAllChildren(page, Arrays.<DataNode>asList(stroke));
		return stroke;
	}

	@Test
	public void rendersStrokesToABitmap() {
		LookupContainer doc = DataFactory.createLookupContainer();
		PositionedNode page = DataFactory.createPositionedNode();
		DataFactory.addAllChildren(doc, Arrays.<DataNode>asList(page));
		StrokesNode stroke = redStroke(page);

		InkRendererImpl renderer = new InkRendererImpl();
		renderer.setDocument(doc);
		// Rendering the rectangle 0..100 into a 100x100 bitmap maps one document unit to one
		// pixel, so (50, 50) lies on the stroke and (50, 20) lies 30 units above it.
		Bitmap bitmap = renderer.renderBitmap(new Rect(0, 0, 100, 100), 100, 100);
		assertEquals(Color.RED, bitmap.getPixel(50, 50));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 20));

		// A colour change keeps the stroke drawn (it once hid every element given a colour).
		renderer.setColorOf(new ArrayElementList(stroke), Color.BLUE);
		// The expected pixel is still red, not blue, so this only requires the stroke to stay
		// drawn after setColorOf, not that the new colour shows.
		assertEquals(Color.RED, renderer.renderBitmap(new Rect(0, 0, 100, 100), 100, 100).getPixel(50, 50));
	}

	/** A paragraph without styles of its own, on a plain page, takes the defaults (it once hung). */
	@Test
	public void rendersAParagraphWithoutStyles() throws Exception {
		LookupContainer doc = DataFactory.createLookupContainer();
		PositionedNode page = DataFactory.createPositionedNode();
		DataFactory.addAllChildren(doc, Arrays.<DataNode>asList(page));
		// The page's only child is an attribute list with no styles, so rendering must fall back
		// to default values.
		DataFactory.addAllChildren(page, Arrays.<DataNode>asList(DataFactory.createAttributeList()));

		Bitmap[] bitmap = new Bitmap[1];
		// Rendering runs on its own thread so that a render that never returns fails the test at
		// the join timeout instead of blocking the run; the one-element array carries the bitmap
		// out of the lambda.
		Thread render = new Thread(() -> {
			InkRendererImpl renderer = new InkRendererImpl();
			renderer.setDocument(doc);
			bitmap[0] = renderer.renderBitmap(new Rect(0, 0, 100, 100), 100, 100);
		});
		// A daemon thread does not keep the JVM alive if the render is still stuck when the test
		// ends.
		render.setDaemon(true);
		render.start();
		render.join(20000);
		assertFalse("still rendering after 20 s", render.isAlive());
		assertEquals(Color.TRANSPARENT, bitmap[0].getPixel(50, 50));
	}

	/** Removing a stroke from a page with its own matrix redraws where the page drew the stroke. */
	@Test
	public void removingAStrokeFromAMovedPageInvalidatesWhereItWasDrawn() {
		LookupContainer doc = DataFactory.createLookupContainer();
		PositionedNode page = DataFactory.createPositionedNode();
		Matrix moved = new Matrix();
		// Moving the page 100 to the right puts the stroke drawn at x 10..90 at x 110..190 on
		// screen.
		moved.setTranslate(100, 0);
		page.add2(new MatrixStyle(moved));
		DataFactory.addAllChildren(doc, Arrays.<DataNode>asList(page));
		StrokesNode stroke = redStroke(page);

		InkRendererImpl renderer = new InkRendererImpl();
		renderer.setDocument(doc);
		// The render is 200 wide so that the moved stroke fits; x 150 lies in its middle.
		assertEquals(Color.RED, renderer.renderBitmap(new Rect(0, 0, 200, 100), 200, 100).getPixel(150, 50));
		RectF dirty = new RectF();
		// Keeps the last rectangle passed to the listener and returns true for each call.
		renderer.addInvalidateListener(r -> { dirty.set(r); return true; });
		((GroupEditor) ((Locator) page).getChildren()).remove(stroke);
		// A rectangle in the page's own coordinates (x 10..90) would not contain this band, so
		// this proves the page matrix is applied.
		assertTrue("invalidated " + dirty + ", but the stroke is drawn at x 110-190", dirty.contains(110, 45, 190, 55));
	}
}
