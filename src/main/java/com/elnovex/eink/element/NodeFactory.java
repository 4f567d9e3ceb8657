/*
 * Maps a data node to the renderer element that draws it by testing the node's type against a
 * fixed chain of instanceof checks.
 */
package com.elnovex.eink.element;

import com.elnovex.eink.render.Element2;
import com.elnovex.eink.data.BitmapNode;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.GroupNode;
import com.elnovex.eink.data.LeafNode;
import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.PathNode;
import com.elnovex.eink.data.ShapeContainer;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.text.ContainerBase2;
import com.elnovex.eink.data.text.TextGroup;
import com.elnovex.eink.data.text.TextNode;

public abstract class NodeFactory 
{

    /**
     * The first matching check wins, so a node that is both a GroupNode and a NodeContainer
     * becomes a GroupElement and never a CompositeElement. A null node or an unlisted type returns
     * null, so callers must handle a missing element.
     */
    public static Element2 createNode( DataNode node )
    {
        if ( node instanceof StrokesNode )
    	{
    	    return new StrokesElement( node );
    	}
    	else if ( node instanceof LookupContainer )
    	{
    	    return new ShapeNode( node );
    	}
    	else if ( node instanceof TextNode )
    	{
    	    return new TextElement( node );
    	}
    	else if (node instanceof ShapeContainer) {
    	    return new TextElement2( node );
    	}
    	else if (node instanceof TextGroup) {
            return new ParagraphLayout( node );
        }
    	else if ( node instanceof GroupNode )
    	{
    	    return new GroupElement( node );
    	}
    	else if ( node instanceof ContainerBase2 )
    	{
    	    return new ContainerElement( node );
    	}
    	else if ( node instanceof NodeContainer )
    	{
    	    return new CompositeElement( node );
    	}
    	else if (node instanceof BitmapNode) {
    	    return new BitmapElement( node );
    	}
    	else if (node instanceof LeafNode) {
    	    return new DataElement( node );
    	}
    	else if (node instanceof PathNode) {
    	    return new StrokeNode( node );
    	}
    	else
    	{
    	    return null;
    	}
    }
    
}
