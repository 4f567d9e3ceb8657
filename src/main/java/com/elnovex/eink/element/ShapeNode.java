/*
 * A composite element for a LookupContainer node that has no outline path and reports no
 * container, so any walk up the element chain stops at it.
 */
package com.elnovex.eink.element;

import android.graphics.Path;

import com.elnovex.eink.render.ElementContainer;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.NodeContainer;

public class ShapeNode extends CompositeElement {

    ShapeNode() {
    }
    ShapeNode(DataNode node) {
    	super(node);
    }
    
    @Override
    public Path getPath() 
    {
        return null;
    }

    @Override
    public ElementContainer getContainer() {
        return null;
    }

    @Override
    public com.elnovex.eink.data.DataNode getSource() {
        return getShapeModel();
    }

    @Override
    public NodeContainer getNodeContainer() {
        return getShapeModel();
    }

    /**
     * Casts the node container to LookupContainer; a node of another type fails with a
     * ClassCastException.
     */
    public LookupContainer getShapeModel() {
        return (LookupContainer) super.getNodeContainer();
    }
}
