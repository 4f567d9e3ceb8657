/*
 * Writes a small ink document to a file and reads it back. A container holding one positioned
 * page, with a red stroke and a text label, is written by InkFileCodec into an archive target. The
 * file is then read into a fresh container and the values are compared. The second test finds two
 * separate failure points. A file that is not an archive is already refused by the input source
 * with IOException. A valid archive whose "ink/main" entry holds other bytes gets past the source
 * and fails in the codec with DataFormatException.
 */
package com.elnovex.eink.builder.ink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Color;

import com.elnovex.eink.builder.io.EoxmlInputSource;
import com.elnovex.eink.builder.io.EoxmlOutputTarget;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.PositionedNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.text.TextNode;
import com.elnovex.eink.style.ColorEffect;
import com.elnovex.epen.Strokes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.zip.DataFormatException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InkFileCodecTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAnInkFileAndReadsItBack() throws Exception {
		LookupContainer doc = DataFactory.createLookupContainer();
		PositionedNode page = DataFactory.createPositionedNode();
		DataFactory.addAllChildren(doc, Arrays.<DataNode>asList(page));
		StrokesNode stroke = DataFactory.createStrokesNode();
		// Four coordinates with two pressures and two event times make two samples, (10,20) and
		// (30,40).
		stroke.setStrokes(new Strokes(new float[] { 10, 20, 30, 40 }, new float[] { .5f, 1 }, new long[] { 5, 9 }));
		stroke.add2(new ColorEffect(Color.RED));
		TextNode label = DataFactory.createAttributeSet();
		label.setText("ink");
		DataFactory.addAllChildren(page, Arrays.asList(stroke, label));

		File file = tmp.newFile("page.ink");
		EoxmlOutputTarget out = new EoxmlOutputTarget(file, "eink");
		InkFileCodec.createDefault().write(doc, out);
		// The target is closed before anything reads the file, so everything written is in place
		// when the input source opens it.
		out.close();

		LookupContainer read = DataFactory.createLookupContainer();
		EoxmlInputSource in = new EoxmlInputSource(file);
		InkFileCodec.createDefault().read(in, read);
		in.close();
		// The read container's content is expected to yield the stroke first and the label second,
		// so these casts depend on that order.
		ListIterator<DataNode> children = read.getContent().iterator();
		StrokesNode stroke2 = (StrokesNode) children.next();
		// A delta of 0 makes the point comparison exact.
		assertArrayEquals(new float[] { 10, 20, 30, 40 }, stroke2.getStrokes().getPoints(), 0);
		assertArrayEquals(new long[] { 5, 9 }, stroke2.getStrokes().getEventTimes());
		assertEquals(Color.RED, stroke2.get2(ColorEffect.class).getColor());
		assertEquals("ink", ((TextNode) children.next()).getText());
	}

	@Test
	public void refusesCorruptFiles() throws Exception {
		File notZip = tmp.newFile("a.ink");
		FileOutputStream os = new FileOutputStream(notZip);
		os.write("not an archive".getBytes());
		os.close();
		// The failure comes from the constructor itself, before any codec runs.
		assertThrows(IOException.class, () -> new EoxmlInputSource(notZip));

		File badInk = tmp.newFile("b.ink");
		EoxmlOutputTarget out = new EoxmlOutputTarget(badInk, "eink");
		// This entry is a well-formed archive member whose bytes are not ink data, so only the
		// codec's read can reject it.
		out.create("ink/main").write("not ink data".getBytes());
		out.close();
		EoxmlInputSource in = new EoxmlInputSource(badInk);
		assertThrows(DataFormatException.class,
				() -> InkFileCodec.createDefault().read(in, DataFactory.createLookupContainer()));
		in.close();
	}
}
