/*
 * A node's styles are looked up by class. The test expects one style per class, so the later blue
 * ColorEffect is what get2 returns. A lookup by the base type PaintEffect is expected to yield two
 * entries after the three additions.
 */
package com.elnovex.eink.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.ColorEffect;
import com.elnovex.eink.style.FloatSpacing;
import com.elnovex.eink.style.PaintEffect;
import com.elnovex.epen.Strokes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectBagTest {
	@Test
	public void looksUpStylesByClassAndKeepsOnePerClass() {
		StrokesNode node = DataFactory.createStrokesNode();
		node.setStrokes(new Strokes(new float[] { 1, 2 }, new float[] { 1 }, new long[] { 1 }));
		node.add2(new ColorEffect(Color.RED));
		node.add2(new FloatSpacing(3));
		// This second ColorEffect comes after the spacing, so the check below also shows that
		// order of insertion does not matter for the one-per-class rule.
		node.add2(new ColorEffect(Color.BLUE));

		assertEquals(Color.BLUE, node.get2(ColorEffect.class).getColor());
		assertEquals(2, node.getArray(PaintEffect.class).length);
		// A copy gets its styles through their converters.
		assertEquals(3f, node.copy().get2(FloatSpacing.class).getValue(), 0);
	}
}
