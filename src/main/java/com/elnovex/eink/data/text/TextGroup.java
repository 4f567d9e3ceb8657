package com.elnovex.eink.data.text;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.Locator;
import com.elnovex.eink.data.NodeContainer;

/**
 * A text group is a collection of data nodes.
 */
public interface TextGroup extends NodeContainer, Locator {
    /**
     * Adds a new child to this container.
     * 
     * @param newNode
     */
    public void addChild(DataNode newNode);

    /**
     * Gets a child of this group.
     * 
     * @param nodeIndex
     * @return Child node
     */
    public TextGroup getChild(int nodeIndex);
}
