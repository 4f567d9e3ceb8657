package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.Locator;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.util.EmptyArrays;

import java.util.ArrayList;
import java.util.List;

/**
 * This class supports getting all contained data nodes.
 */
public class LeafGroup extends GroupElement implements Locator {

    private NodeList childView;

    private final boolean lazy;

    /**
     * Creates a leaf node.
     */
    public LeafGroup() {
        this(false);
    }

    public LeafGroup(boolean lazy) {
        this.lazy = lazy;
    }

    /**
     * @see com.elnovex.eink.data.Locator#findChild(java.lang.Class)
     */
    public NodeList findChild(Class<?> instance) {
        ArrayList<DataNode> resultList = new ArrayList<DataNode>();
        collectInstances(resultList, instance);
        return new ArrayElementList(resultList);
    }

    /**
     * Gets the contained nodes.
     * 
     * @return Contained nodes
     */
    public NodeList getChildren() {
        // A new view or snapshot is made on each call; childView keeps only the latest one.
        if (lazy) { // live view that follows changes
            childView = new CachedElementView(this);
        } else { // snapshot of the current nodes
            List<DataNode> list = new ArrayList<DataNode>();
            collectAll(list);
            childView = new ArrayElementList(list.toArray(EmptyArrays.EMPTY_ELEMENTS));
        }
        return childView;
    }
}
