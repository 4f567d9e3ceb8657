/*
 * Reads and writes ink content through an archive. Reading opens the "ink/main" entry and turns
 * its bytes into a Document through HandBuilder. It then attaches the numbered image entries,
 * converts the first top-level element into a DataNode tree with the inherited parseElement, and
 * adds that tree to the caller's container. Writing walks the container's nodes into a fresh
 * Document with appendElement and saves it as "ink/main", then writes the images and the document
 * text as further entries. Which node and attribute classes survive either direction depends on
 * the converters registered on the shared registry, which createDefault fills.
 */
package com.elnovex.eink.builder.ink;

import com.elnovex.dom.Document;
import com.elnovex.eink.builder.ArchiveReader;
import com.elnovex.eink.builder.ArchiveWriter;
import com.elnovex.eink.builder.codec.ConverterRegistry;
import com.elnovex.eink.builder.codec.FloatValueConverter;
import com.elnovex.eink.builder.codec.FontNameConverter;
import com.elnovex.eink.builder.codec.IntBuilder;
import com.elnovex.eink.builder.codec.IntConverter;
import com.elnovex.eink.builder.codec.MatrixConverter;
import com.elnovex.eink.builder.codec.ScaleBuilder;
import com.elnovex.eink.builder.dom.DocumentBuilder;
import com.elnovex.eink.builder.dom.HandBuilder;
import com.elnovex.eink.builder.io.AbstractInkBuilder;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.PositionedNode;
import com.elnovex.eink.style.ColorEffect;
import com.elnovex.eink.style.FloatSpacing;
import com.elnovex.eink.style.FontFamilyStyle;
import com.elnovex.eink.style.IntMarker;
import com.elnovex.eink.style.MatrixStyle;
import com.elnovex.eink.style.TextSizeStyle;
import com.elnovex.eink.util.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public class InkFileCodec extends AbstractInkBuilder {
	
    /**
     * Turns a Document into bytes and back; one instance per codec, used by both loadInk and
     * saveInk.
     */
    private final HandBuilder handBuilder = new HandBuilder();
	
	public InkFileCodec() {
		super(new ConverterRegistry());
	}
	
	/**
	 * Maps the style classes used as node attributes to their converters; objects of any class
	 * without a converter are dropped silently when converting in either direction.
	 */
	public static InkFileCodec createDefault() {
		InkFileCodec codec = new InkFileCodec();
		codec.registerConverter(MatrixStyle.class, new MatrixConverter());
		codec.registerConverter(FloatSpacing.class, new ScaleBuilder());
		codec.registerConverter(ColorEffect.class, new IntBuilder());
		codec.registerConverter(MatrixStyle.class, new MatrixConverter());
		codec.registerConverter(TextSizeStyle.class, new FloatValueConverter());
		codec.registerConverter(FontFamilyStyle.class, new FontNameConverter());
		codec.registerConverter(IntMarker.class, new IntConverter());
		return codec;
	}

	/**
	 * Copies the stream to its end in 8192-byte chunks; the stream stays open, so the caller must
	 * close it.
	 */
	private static byte[] readFully(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = input.read(chunk)) != -1) {
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}
	
 

    private void loadInk(ArchiveReader reader, NodeContainer container)
            throws IOException, DataFormatException, SAXException {
        Document doc = null;
        InputStream input = null;
        try {
            input = reader.open("ink/main");
            byte[] buf = readFully(input);
            if (input != null) {
                doc = handBuilder.load(buf);
            }
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        if (doc == null) {
            return;
        }
        // Only the first top-level element is converted below, so a document with no elements
        // leaves the container unchanged.
        if (doc.size() == 0) {
            return;
        }
        // Check if there are images.
        Collection<String> entries = reader.entries();
        if (entries != null && entries.size() > 0) {
            // Images are looked up as "ink/image/0", "ink/image/1" and so on, stopping at the
            // first missing index: with entries 0, 1 and 3 only 0 and 1 are added. They are added
            // in index order, matching the names writeImages produces.
            int count = 0;
            String imageName = "ink/image/";
            while (true) {
                String name = imageName + String.valueOf(count);
                if (!entries.contains(name)) {
                    break;
                }
                input = reader.open(name);
                if (input != null) {
                    try {
                        doc.addImage(readFully(input));
                    } finally {
                        input.close();
                    }
                }
                count++;
            }
        }

        // If no converter is registered for the root element's name, parseElement returns null and
        // nothing is added.
        DataNode node = parseElement(doc.get(0));
        if (node != null) {
            // The single root node is wrapped in a list because addAllChildren takes a list of
            // children.
            List<DataNode> list = new ArrayList<DataNode>();
            list.add(node);
            DataFactory.addAllChildren(container, list);
        }
    }

    /**
     * Each image becomes its own entry named by its list index, the same naming loadInk scans for;
     * an empty list writes no entries.
     */
    private void writeImages(ArchiveWriter output, Document doc)
            throws IOException {
        List<byte[]> images = doc.getImages();
        if (images.size() == 0)
            return;
        int length = images.size();
        for (int i = 0; i < length; ++i) {
            OutputStream os = output.create("ink/image/"
                    + Integer.toString(i));
            os.write(images.get(i));
            os.close();
        }
    }

    /**
     * Each top-level node of the container becomes a child of the document itself; a node with no
     * converter is skipped together with its subtree. The main entry is written only when save
     * returns bytes, but images and recovery text are written either way.
     */
    private void saveInk(NodeContainer container, ArchiveWriter output)
            throws IOException {
        Document doc = DocumentBuilder.newDocument();
        ListIterator<DataNode> iterator = container.iterator();
        while (iterator.hasNext()) {
            appendElement(doc, doc, iterator.next());
        }
        byte[] buf = handBuilder.save(doc);
        if (buf != null) {
            OutputStream os = output.create("ink/main");
            os.write(buf);
            os.close();
        }
        writeImages(output, doc);
        writeRecovery(output, doc);
    }

    /**
     * The text goes through an OutputStreamWriter built without a charset, so it is encoded with
     * the platform default; empty text writes no entry.
     */
    private void writeRecovery(ArchiveWriter output, Document doc)
            throws IOException {
        StringBuilder builder = doc.getText();
        if (builder.length() == 0)
            return;
        char[] text = new char[builder.length()];
        builder.getChars(0, builder.length(), text, 0);
        OutputStreamWriter osw = new OutputStreamWriter(output
                .create("recovery/recovery.txt"));
        osw.write(text);
        osw.close();
    }

    /**
     * Converts a node to elements and back without touching an archive, returning the tree the
     * registered converters rebuild; null input gives null. The node is first placed as the sole
     * child of a new positioned node so the same iteration as saveInk can be used.
     */
    public DataNode roundTrip(DataNode parent) {
        if (parent == null) {
            return null;
        }
        PositionedNode top = DataFactory.createPositionedNode();
        DataFactory.addAllChildren(top, ArrayUtils.singletonList(parent));
        Document doc = DocumentBuilder.newDocument();
        ListIterator<DataNode> iterator = top.iterator();
        while (iterator.hasNext()) {
            appendElement(doc, doc, iterator.next());
        }
        return parseElement(doc.get(0));
    }
	
    @Override
    public void read(ArchiveReader reader, LookupContainer container)
            throws IOException, DataFormatException, SAXException {
        // The container must be a NodeContainer; any other LookupContainer fails with
        // ClassCastException here.
        loadInk(reader, (NodeContainer) container);
    }

    @Override
    public void write(LookupContainer container, ArchiveWriter output)
            throws IOException {
        // Same cast rule as read: the container must be a NodeContainer.
        saveInk((NodeContainer) container, output);
    }

}
