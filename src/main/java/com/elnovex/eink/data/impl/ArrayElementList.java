/*
 * Read-only window over a shared DataNode array, bounded by start (inclusive) and end (exclusive).
 * Indices passed in are relative to start, and subList builds another window on the same array
 * without copying. The indices -1 and -2 give the nodes just outside the window.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.util.EmptyArrays;

import java.util.Collection;
import java.util.NoSuchElementException;

/**
 * Supports random access to an array of data nodes with cheap subList operation
 * supported.
 */
public class ArrayElementList implements NodeList {
    private final DataNode[] elements;

    private final int start;

    private final int end;

    /**
     * Constructs a node list with a single node.
     * 
     * @param node
     */
    public ArrayElementList(final DataNode node) {
        // A null node gives an empty list rather than a list that holds null.
        int count = node != null ? 1 : 0;

        this.elements = new DataNode[count];

        if (node != null)
            this.elements[0] = node;

        this.start = 0;
        this.end = count;
    }

    /**
     * Constructs a node list with a collection of nodes.
     * 
     * @param nodes
     */
    public ArrayElementList(final Collection<DataNode> nodes) {
        this.start = 0;
        this.end = nodes.size();
        this.elements = nodes.toArray(new DataNode[nodes.size()]);
    }

    /**
     * Constructs a node list with an array of nodes.
     * 
     * @param nodes
     */
    public ArrayElementList(final DataNode[] nodes) {
        this(nodes, 0, nodes == null ? 0 : nodes.length);
    }

    public ArrayElementList(final DataNode[] array, int fromIndex, int toIndex) {
        if (array == null) {
            this.elements = EmptyArrays.EMPTY_ELEMENTS;
            this.start = 0;
            this.end = 0;
        } else if ((fromIndex > toIndex) || (fromIndex < 0) || (toIndex > array.length)) {
            throw new IllegalArgumentException("start = " + fromIndex + ", end = " + toIndex + ", length = "
                    + array.length);
        } else {
            // The caller's array is kept, not copied, so later writes to it show through this
            // list.
            this.elements = array;
            this.start = fromIndex;
            this.end = toIndex;
        }
    }

    /**
     * @see NodeList#getNode(int)
     */
    public DataNode getNode(int nodeIndex) {
        // -1 asks for the node before the window and -2 for the node at end, just after it; null
        // means there is none. Example: with start 2 and end 5 over a longer array, -1 gives
        // elements[1], -2 gives elements[5] and 0 gives elements[2].
        if (start == 0 && nodeIndex == -1) {
            return null;
        }

        if (end == elements.length && nodeIndex == -2) {
            return null;
        }

        if (nodeIndex == -1) {
            return elements[start - 1];
        }

        if (nodeIndex == -2) {
            return elements[end];
        }

        nodeIndex = nodeIndex + start;

        if (nodeIndex < start || nodeIndex >= end) {
            throw new NoSuchElementException("index = " + nodeIndex);
        }

        return elements[nodeIndex];
    }

    /**
     * @see NodeList
     */
    public NodeList subList(int fromIndex, int toIndex) {
        // Offsets are relative to this window, so subList(1, 3) on a window starting at 2 covers
        // elements[3] and elements[4].
        return new ArrayElementList(this.elements, fromIndex + start, toIndex + start);
    }

    public boolean contains(DataNode item) {
        int index = this.indexOf(item);
        return (index != -1);
    }

    public int indexOf(DataNode item) {
        for (int i = start; i < end; i++) {
            // Nodes match by getCount rather than by identity or equals, so two distinct nodes
            // with the same count are treated as the same.
            if (elements[i].getCount() == item.getCount()) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return (end - start);
    }

    /**
     * @see NodeList#toArray()
     */
    public DataNode[] toArray() {
        int count = end - start;
        if (count <= 0) {
            return EmptyArrays.EMPTY_ELEMENTS;
        }
        // A window that covers the whole array returns the backing array itself, so writes to the
        // result change this list.
        if (start == 0 && end == elements.length) {
            return elements;
        }
        final DataNode[] items = new DataNode[count];
        System.arraycopy(elements, start, items, 0, count);
        return items;
    }
}
