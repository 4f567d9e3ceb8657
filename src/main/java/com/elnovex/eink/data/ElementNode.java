/*
 * Adapts a DOM Element to the DataNode interface: it stores only the element, returned by
 * getElement, and each DataNode method ignores its arguments and answers null, zero or false, with
 * no values, children, container or style.
 */
package com.elnovex.eink.data;

import com.elnovex.dom.Element;
import com.elnovex.eink.util.ObjectBag;

public class ElementNode implements DataNode {
    private final Element element;

    public ElementNode(Element element) {
        // The element is required; a null argument fails here rather than in later callers of
        // getElement.
        if (element == null) {
            throw new NullPointerException();
        }
        this.element = element;
    }

    public Element getElement() {
        return element;
    }

    @Override
    public void add2(Object attribute) {

    }

    @Override
    public void addAll(Object[] attributes) {

    }

    @Override
    public DataNode copy() {
        return null;
    }

    @Override
    public void dispose() {

    }

    @Override
    public <T> T get2(Class<T> type) {
        return null;
    }

    @Override
    public <T> T[] getArray(Class<T> type) {
        return null;
    }

    @Override
    public Object clone() {
        // Delegates to copy, so it returns null as well and never reaches Object.clone.
        return copy();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public NodeContainer getContainer() {
        return null;
    }

    @Override
    public LookupContainer getLookup() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public ObjectBag getStyle() {
        return null;
    }

    @Override
    public void setAll(Object attributes[]) {

    }
}
