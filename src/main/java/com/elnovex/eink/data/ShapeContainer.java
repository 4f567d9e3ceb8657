package com.elnovex.eink.data;

import com.elnovex.eink.data.text.TextNode;

/**
 * Container that holds an attribute set together with strokes.
 */
public interface ShapeContainer extends NodeContainer {
    /**
     * Returns the attribute of the data container.
     */
    TextNode getAttribute();

    /**
     * Returns the strokes held by this container.
     */
    StrokesNode getStrokes();

    void setAttribute(TextNode attribute);

}
