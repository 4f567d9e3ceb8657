/*
 * Groups two edits into one CompositeCommand and runs it through a BoundedUndoHistory: inserting a
 * stroke into a page's editor and changing the stroke's colour from red to blue. Each check after
 * undo2 and redo2 tests both parts together. So one undo must reverse the insert and the colour
 * change, and one redo must reapply both.
 */
package com.elnovex.eink.command;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.GroupEditor;
import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.ColorEffect;
import com.elnovex.eink.util.history.BoundedUndoHistory;
import com.elnovex.eink.util.history.UndoHistory;
import com.elnovex.epen.Strokes;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandFactoryTest {
	@Test
	public void undoesAndRedoesAnEdit() {
		LookupContainer doc = DataFactory.createLookupContainer();
		DataFactory.addAllChildren(doc, Arrays.<DataNode>asList(DataFactory.createPositionedNode()));
		// The insert command acts on this GroupEditor, taken from the document's children, and
		// size and getNode are read from it.
		GroupEditor editor = (GroupEditor) doc.getChildren();
		StrokesNode stroke = DataFactory.createStrokesNode();
		stroke.setStrokes(new Strokes(new float[] { 1, 2 }, new float[] { 1 }, new long[] { 1 }));
		stroke.add2(new ColorEffect(Color.RED));
		BoundedUndoHistory history = new BoundedUndoHistory(5);

		UndoHistory.CompositeCommand edit = new UndoHistory.CompositeCommand();
		edit.add(CommandFactory.insertNodeCommand(editor, stroke));
		// The old value given matches the red already set on the stroke, which is why undo brings
		// back red.
		edit.add(CommandFactory.setValueCommand(stroke, new ColorEffect(Color.RED), new ColorEffect(Color.BLUE)));
		history.execute(edit);
		assertEquals(1, editor.size());
		assertEquals(Color.BLUE, stroke.get2(ColorEffect.class).getColor());

		history.undo2();
		assertEquals(0, editor.size());
		// Undo takes the stroke out of the editor, but the stroke object keeps its styles, now
		// reset to red.
		assertEquals(Color.RED, stroke.get2(ColorEffect.class).getColor());

		history.redo2();
		// Redo puts back the very same instance at index 0, not a copy.
		assertEquals(stroke, editor.getNode(0));
		assertEquals(Color.BLUE, stroke.get2(ColorEffect.class).getColor());
	}
}
