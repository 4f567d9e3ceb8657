/*
 * Turns a Document's element tree into bytes and back. save writes a header int, then
 * writeChildren recurses depth-first: each element becomes its name, an attribute count, id and
 * tagged-value pairs, and then its own child list; finally the whole buffer is deflated. load
 * inflates, checks the header and rebuilds the tree with readChildren in the same order. The kind
 * byte written by writeValue must match the cases of readValue, so a new Value subclass needs
 * both.
 */
package com.elnovex.eink.builder.dom;

import android.graphics.Path;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.FloatValue;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.PathValue;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.epen.Strokes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.xml.sax.SAXException;

/**
 * Binary form of a DOM tree, deflated: "EINK", then the top-level elements. An element is its
 * name, its attributes (id, kind, data) and its children. Images and text are not part of it.
 */
public class HandBuilder {
	private static final int MAGIC = 0x45494E4B;
	/**
	 * Kind bytes written before each attribute value; readValue switches on the same numbers, so
	 * they must not change once data is stored.
	 */
	private static final int INT = 1, FLOAT = 2, FLOATS = 3, CHARS = 4, BYTES = 5, PATH = 6, STROKES = 7;

	public byte[] save(Document doc) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(MAGIC);
		writeChildren(out, doc);
		// Closing flushes the DataOutputStream so toByteArray sees every byte.
		out.close();
		Deflater deflater = new Deflater();
		deflater.setInput(bytes.toByteArray());
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Deflates in 4 KB chunks until the compressor reports all input consumed and written out.
		while (!deflater.finished()) {
			packed.write(buf, 0, deflater.deflate(buf));
		}
		// Releases the compressor's native memory.
		deflater.end();
		return packed.toByteArray();
	}

	public Document load(byte[] data) throws IOException, DataFormatException, SAXException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Zero output while the inflater wants more input means the data ends before the
				// compressed stream does; without this check the loop would never end.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("truncated ink data");
				}
				bytes.write(buf, 0, n);
			}
		} finally {
			// In finally so native memory is freed even on a format error.
			inflater.end();
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// A wrong header after inflating means the bytes are some other zlib data.
		if (in.readInt() != MAGIC) {
			throw new DataFormatException("not ink data");
		}
		Document doc = new Document();
		// The document serves both as the factory for new elements and as the root they are added
		// to.
		readChildren(in, doc, doc);
		return doc;
	}

	private void writeChildren(DataOutputStream out, Element parent) throws IOException {
		out.writeInt(parent.size());
		for (int i = 0; i < parent.size(); i++) {
			Element e = parent.get(i);
			out.writeInt(e.getName());
			// Non-null entries are counted first because the count is written before the pairs,
			// and a null put directly through getAttributes would otherwise break the count.
			int count = 0;
			for (int j = 0; j < e.getAttributes().size(); j++) {
				if (e.getAttributes().valueAt(j) != null) {
					count++;
				}
			}
			out.writeInt(count);
			for (int j = 0; j < e.getAttributes().size(); j++) {
				Value v = e.getAttributes().valueAt(j);
				if (v != null) {
					out.writeInt(e.getAttributes().keyAt(j));
					writeValue(out, v);
				}
			}
			// Children follow the attributes, so a leaf still writes a zero child count.
			writeChildren(out, e);
		}
	}

	private void readChildren(DataInputStream in, Document doc, Element parent)
			throws IOException, DataFormatException {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			// The element name is read first, matching the order of writeChildren.
			Element e = doc.createElement(in.readInt());
			int count = in.readInt();
			for (int j = 0; j < count; j++) {
				int id = in.readInt();
				e.setAttribute(id, readValue(in));
			}
			readChildren(in, doc, e);
			// Added only after its whole subtree is read, so the parent receives a complete
			// element.
			parent.add(e);
		}
	}

	private void writeValue(DataOutputStream out, Value v) throws IOException {
		if (v instanceof IntValue) {
			out.writeByte(INT);
			out.writeInt(v.getInt());
		} else if (v instanceof FloatValue) {
			out.writeByte(FLOAT);
			out.writeFloat(v.getFloat());
		} else if (v instanceof FloatArrayValue) {
			out.writeByte(FLOATS);
			writeFloats(out, v.getFloatArray());
		} else if (v instanceof CharArrayValue) {
			out.writeByte(CHARS);
			// Writes the char count, not a byte count; writeChars then writes two bytes per char,
			// which readChar reads back.
			out.writeInt(v.getCharArray().length);
			out.writeChars(v.toString());
		} else if (v instanceof ByteArrayValue) {
			out.writeByte(BYTES);
			out.writeInt(v.getByteArray().length);
			out.write(v.getByteArray());
		} else if (v instanceof PathValue) {
			// A path is kept as its outline approximated by line segments.
			out.writeByte(PATH);
			Path path = (Path) v.getObject();
			// approximate returns triples of fraction, x and y; a null path is saved as an empty
			// array.
			writeFloats(out, path == null ? new float[0] : path.approximate(0.5f));
		} else if (v instanceof StrokesValue) {
			out.writeByte(STROKES);
			Strokes s = (Strokes) v.getObject();
			// Points, pressures and times go out as three separate arrays, each with its own
			// length.
			writeFloats(out, s.getPoints());
			writeFloats(out, s.getPressures());
			long[] times = s.getEventTimes();
			out.writeInt(times.length);
			for (long t : times) {
				out.writeLong(t);
			}
		} else {
			throw new IOException("unknown value " + v.getClass().getName());
		}
	}

	private Value readValue(DataInputStream in) throws IOException, DataFormatException {
		// Read as a signed byte; kinds 1 to 7 are all positive, so they round-trip.
		int kind = in.readByte();
		switch (kind) {
		case INT:
			return new IntValue(in.readInt());
		case FLOAT:
			return new FloatValue(in.readFloat());
		case FLOATS:
			return new FloatArrayValue(readFloats(in));
		case CHARS:
			char[] chars = new char[in.readInt()];
			for (int i = 0; i < chars.length; i++) {
				chars[i] = in.readChar();
			}
			return new CharArrayValue(chars);
		case BYTES:
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return new ByteArrayValue(data);
		case PATH:
			float[] pts = readFloats(in);
			Path path = new Path();
			// Walks whole triples only, so a trailing partial triple is skipped. Example:
			// fractions 0, 0.5, 0.5, 1 give moveTo, lineTo, moveTo, lineTo.
			for (int i = 0; i + 2 < pts.length; i += 3) {
				// Equal fractions in a row mark a jump to a new contour.
				if (i == 0 || pts[i] == pts[i - 3]) {
					path.moveTo(pts[i + 1], pts[i + 2]);
				} else {
					path.lineTo(pts[i + 1], pts[i + 2]);
				}
			}
			return new PathValue(path);
		case STROKES:
			float[] points = readFloats(in);
			float[] pressures = readFloats(in);
			long[] times = new long[in.readInt()];
			for (int i = 0; i < times.length; i++) {
				times[i] = in.readLong();
			}
			// The arrays go into Strokes exactly as read, without copying.
			return new StrokesValue(new Strokes(points, pressures, times));
		default:
			throw new DataFormatException("unknown value kind " + kind);
		}
	}

	/**
	 * Writes a length prefix, then the floats; readFloats mirrors this layout.
	 */
	private static void writeFloats(DataOutputStream out, float[] values) throws IOException {
		out.writeInt(values.length);
		for (float f : values) {
			out.writeFloat(f);
		}
	}

	private static float[] readFloats(DataInputStream in) throws IOException {
		float[] values = new float[in.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readFloat();
		}
		return values;
	}
}
