/*
 * Copies one stroke and its bounding rectangle to the clipboard, gets the clip's Uri at index 0,
 * and loads it back. loadClip returns the stored rectangle. loadNodes places the nodes at a given
 * point: the stroke's own points stay as they were, and the move is carried by a translation in
 * the pasted node's MatrixStyle.
 */
package com.elnovex.eink.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.clip.ClipFile;
import com.elnovex.eink.style.MatrixStyle;
import com.elnovex.epen.Strokes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilsTest {
	@Test
	public void copiesStrokesToTheClipboardAndPastesThemAtAPoint() {
		Context context = RuntimeEnvironment.getApplication();
		StrokesNode stroke = DataFactory.createStrokesNode();
		stroke.setStrokes(new Strokes(new float[] { 12, 22, 28, 38 }, new float[] { 1, 1 }, new long[] { 1, 2 }));

		ClipboardUtils.copyToClipboard(context, new DataNode[] { stroke }, new Rect(10, 20, 30, 40));
		Uri uri = ClipboardUtils.getClipboardUri(context, 0);

		assertEquals(new Rect(10, 20, 30, 40), ClipFile.loadClip(uri));
		// Pasting at (110, 70) with a clip whose top-left is (10, 20) should shift by the
		// difference: 110 − 10 = 100 and 70 − 20 = 50.
		DataNode[] pasted = ClipFile.loadNodes(uri, 110, 70);
		assertEquals(1, pasted.length);
		// The points are unchanged, so the paste offset must live only in the matrix checked
		// below.
		assertArrayEquals(new float[] { 12, 22, 28, 38 }, ((StrokesNode) pasted[0]).getStrokes().getPoints(), 0);
		float[] m = new float[9];
		pasted[0].get2(MatrixStyle.class).getMatrix().getValues(m);
		assertEquals(100f, m[Matrix.MTRANS_X], 0);
		assertEquals(50f, m[Matrix.MTRANS_Y], 0);
	}
}
