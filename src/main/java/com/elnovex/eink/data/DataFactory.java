/*
 * Creates data nodes: each create method returns a new instance of one implementation class, typed
 * as the interface callers use. addAllChildren attaches a collection of children to a container.
 */
package com.elnovex.eink.data;

import com.elnovex.eink.data.impl.BitmapElement;
import com.elnovex.eink.data.impl.ContentGroup;
import com.elnovex.eink.data.impl.DocumentElement;
import com.elnovex.eink.data.impl.GroupElement;
import com.elnovex.eink.data.impl.InkStroke;
import com.elnovex.eink.data.impl.Marker;
import com.elnovex.eink.data.impl.Placeholder;
import com.elnovex.eink.data.impl.PointElement;
import com.elnovex.eink.data.impl.ShapeGroup;
import com.elnovex.eink.data.impl.StrokeElement;
import com.elnovex.eink.data.impl.TextElement;
import com.elnovex.eink.data.impl.TextLabel;
import com.elnovex.eink.data.text.TextGroup;
import com.elnovex.eink.data.text.ContainerBase2;

import java.util.Collection;

public class DataFactory {

    public static BitmapNode createBitmapNode() {
        return new BitmapElement();
    }

    public static ContainerBase2 createDecorator() {
        return new Placeholder();
    }

    public static LookupContainer createLookupContainer() {
        return new DocumentElement();
    }

    public static TextGroup createAttributeList() {
        return new ShapeGroup();
    }

    /**
     * Returns the text package's TextNode, named in full because this package has its own
     * TextNode, which createTextNode returns.
     */
    public static com.elnovex.eink.data.text.TextNode createAttributeSet() {
        return new TextLabel();
    }

    public static PathNode createPathNode() {
        return new StrokeElement();
    }

    public static PositionedNode createPositionedNode() {
        return new PointElement();
    }

    public static ShapeContainer createShapeContainer() {
        return new ContentGroup();
    }

    public static StrokeNode createStrokeNode() {
        return new Marker();
    }

    public static StrokesNode createStrokesNode() {
        return new InkStroke();
    }

    public static TextNode createTextNode() {
        return new TextElement();
    }

    /**
     * record must be a GroupElement at runtime, or the cast throws ClassCastException.
     */
    public static void addAllChildren(NodeContainer record, Collection<? extends DataNode> children) {
        GroupElement element = (GroupElement) record;
        element.addAll(children);
    }
}
