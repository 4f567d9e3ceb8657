/*
 * A composite element that keeps a validity flag. After each structural change it passes to its
 * parent class, it marks itself valid, and so does each DirtyTrackingRenderer container above it.
 * bind instead starts that walk from each qualifying direct child. invalidate is the only method
 * here that clears the flag.
 */
package com.elnovex.eink.element;

import com.elnovex.eink.render.Element2;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeList;

import java.util.List;

/*
 * 带有效标记的 CompositeElement: 子结点变更后, 自身及上级容器重新标记为有效.
 */
public class DirtyTrackingRenderer extends CompositeElement {

    /**
     * Starts true, so a new element counts as valid before any change.
     */
    private boolean valid = true;
    protected DirtyTrackingRenderer(DataNode source) {
        super(source);
    }

    @Override
    public void setSource(DataNode input) {
        super.setSource(input);
        validateAncestors();
    }

    @Override
    protected void insertChildren(DataNode source, NodeList inputs) {
        super.insertChildren(source, inputs);
        validateAncestors();
    }

    @Override
    protected void addChildren(NodeList inputs) {
        super.addChildren(inputs);
        validateAncestors();
    }

    @Override
    protected void replaceChildren(NodeList deletes, NodeList inserts) {
        super.replaceChildren(deletes, inserts);
        validateAncestors();
    }

    @Override
    protected void bind(DataNode source) {
        super.bind(source);
        validateChildren();
    }

    @Override
    protected void removeChildren(NodeList deletes) {
        super.removeChildren(deletes);
        validateAncestors();
    }

    protected boolean isValid(){
        return valid;
    }
    
    protected void invalidate() {
        this.valid = false;
    }

    /**
     * The walk recurses first, so the outermost qualifying container is marked before this one. It
     * stops at the first container that is not a DirtyTrackingRenderer, or at a null container.
     */
    protected void validateAncestors() {
        if (container instanceof DirtyTrackingRenderer) {
            ((DirtyTrackingRenderer) container).validateAncestors();
        }
        valid = true;
    }

    /**
     * Each qualifying child's walk also marks this element and its ancestors, so that chain is
     * marked once per such child.
     */
    protected void validateChildren() {
        List<Element2> list = getChildList();
        for (Element2 e : list) {
            if (e instanceof DirtyTrackingRenderer) {
                ((DirtyTrackingRenderer) e).validateAncestors();
            }
        }
    }
}
