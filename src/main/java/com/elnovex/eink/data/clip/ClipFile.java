/*
 * Copies drawing nodes to one clip file on external storage and reads them back for pasting.
 * saveClip builds a document whose positioned child holds the clip rectangle as a RectFAttribute
 * and copies of the nodes, then writes it with InkFileCodec. Both loaders read the file into a
 * fresh document and use collectNodes to recover the rectangle and children; loadNodes also shifts
 * each node so the clip's top-left lands on the given point. Loader failures are printed and
 * returned as null.
 */
package com.elnovex.eink.data.clip;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import com.elnovex.eink.builder.DocumentCodec;
import com.elnovex.eink.builder.ink.InkFileCodec;
import com.elnovex.eink.builder.io.EoxmlInputSource;
import com.elnovex.eink.builder.io.EoxmlOutputTarget;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.PositionedNode;
import com.elnovex.eink.style.MatrixStyle;
import com.elnovex.eink.style.RectFAttribute;
import com.elnovex.eink.util.ArrayUtils;
import com.elnovex.utils.latest.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ClipFile {
    /**
     * Fixed path shared by saving and both loaders, so only one clip exists at a time.
     */
    public static final String clipPath = Environment.getExternalStorageDirectory()
            .getPath() + "/ink.clip";

    public static Uri saveClip(DataNode[] nodes, Rect bounds) throws IOException {
        LookupContainer document = buildClipDocument(nodes, bounds);
        EoxmlOutputTarget target = null;
        try {
            target = new EoxmlOutputTarget(new File(clipPath), "eclip");
            InkFileCodec codec = new InkFileCodec();
            codec.write(document, target);

            // The Uri is parsed from the bare path, so it carries no file scheme.
            return Uri.parse(clipPath);
        } finally {
            IOUtils.closeQuietly(target);
        }
    }

    public static DataNode[] loadNodes(Uri uri, float x, float y) {
        EoxmlInputSource input = null;
        try {
            input = new EoxmlInputSource(new File(clipPath));
            DocumentCodec codec = new InkFileCodec();
            LookupContainer document = DataFactory.createLookupContainer();
            codec.read(input, document);
            Rect clipBounds = new Rect();
            DataNode[] nodes = collectNodes(document, clipBounds);
            // No rectangle, or an empty one, skips the shift, and the nodes keep their saved
            // positions.
            if (!clipBounds.isEmpty()) {
                final Matrix matrix = new Matrix();
                // Shift that moves the clip's top-left to (x, y): bounds left 40, top 100 pasted
                // at (200, 150) gives 160 and 50.
                final float adjdx = x - clipBounds.left;
                final float adjdy = y - clipBounds.top;

                matrix.setTranslate(adjdx, adjdy);
                // The same MatrixStyle instance is handed to every node that has none yet.
                MatrixStyle matrixStyle = new MatrixStyle(matrix);
                for (DataNode node : nodes) {
                    MatrixStyle style = node.get2(MatrixStyle.class);
                    if (style != null) {
                        // postTranslate appends the shift after the node's existing transform
                        // instead of replacing it.
                        style.getMatrix().postTranslate(adjdx, adjdy);
                    } else {
                        node.add2(matrixStyle);
                    }
                }
            }

            return nodes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(input);
        }
        return null;
    }

    public static Rect loadClip(Uri uri) {
        EoxmlInputSource input = null;
        try {
            input = new EoxmlInputSource(new File(clipPath));
            DocumentCodec codec = new InkFileCodec();
            LookupContainer document = DataFactory.createLookupContainer();
            codec.read(input, document);
            Rect clipBounds = new Rect();
            collectNodes(document, clipBounds);
            return clipBounds.isEmpty() ? null : clipBounds;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(input);
        }
        return null;
    }

    /**
     * Fills clipBounds from the content's RectFAttribute, truncating each float edge toward zero
     * (10.7 becomes 10, -3.5 becomes -3), and returns the children in iterator order; without the
     * attribute clipBounds stays unchanged.
     */
    private static DataNode[] collectNodes(LookupContainer document, Rect clipBounds) {
        List<DataNode> nodes = new ArrayList<DataNode>();
        // Throws ClassCastException unless the content is a PositionedNode; both loaders catch it.
        PositionedNode container = (PositionedNode) document.getContent();
        RectFAttribute rectFAttribute = container.get2(RectFAttribute.class);
        if (rectFAttribute != null) {
            RectF bounds = rectFAttribute.getBounds();
            clipBounds.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        }

        ListIterator<DataNode> iterator = document.getContent().iterator();
        while (iterator.hasNext()) {
            DataNode ele = iterator.next();
            nodes.add(ele);
        }

        return nodes.toArray(new DataNode[0]);
    }

    private static LookupContainer buildClipDocument(DataNode[] nodes, Rect clipBounds) {
        LookupContainer document = DataFactory.createLookupContainer();
        PositionedNode container = DataFactory.createPositionedNode();
        // addAllChildren casts to GroupElement, so the document, and later the container, must be
        // GroupElement instances.
        DataFactory.addAllChildren(document, ArrayUtils.singletonList(container));
        // Integer edges widen to RectF and come back unchanged through the truncation in
        // collectNodes, within float precision.
        container.add2(new RectFAttribute(new RectF(clipBounds)));

        DataNode[] clones = new DataNode[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            clones[i] = nodes[i].copy();
        }

        DataFactory.addAllChildren(container, ArrayUtils.asList(clones));
        return document;
    }
}
