/*
 * Flattened, lazily rebuilt view over a GroupElement's nodes that also forwards edits to it. Reads
 * fill a list through the group's collectAll on demand, and build an array copy from it for
 * subList and toArray. Every edit goes through the group's package-level methods and then calls
 * invalidate, so the next read rebuilds. The group's change listener also calls invalidate, so
 * edits made directly on the group are seen as well.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.GroupEditor;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.util.EmptyArrays;

import java.util.ArrayList;
import java.util.List;

/**
 * A view on the nodes of a {@link GroupElement}. The cached data is dropped
 * whenever the group changes.
 */
public class CachedElementView implements GroupEditor {
    protected GroupElement tree;

    protected ArrayList<DataNode> cache = new ArrayList<DataNode>();

    protected DataNode[] cachedArray;

    protected List<DataNode> parentList;

    private boolean dirty;

    public CachedElementView(GroupElement tree) {
        this.tree = tree;
        // The group keeps only one change listener, so a later view created on the same group
        // takes over notification from this one.
        this.tree.setAttribute(new com.elnovex.eink.data.impl.GroupElement.ChangeListener() {
            public void onChanged() {
                invalidate();
            }

        });
    }

    private void ensureCache() {
        // An empty cache is rebuilt on every call, because after invalidate an empty list looks
        // the same as a group with no nodes.
        if (cache.size() == 0 || dirty) {
            tree.collectAll(cache);
            dirty = false;
        }
    }

    private void ensureParent() {
        // Unlike the flattened cache, this is the group's own direct child list, taken once and
        // then kept.
        if (parentList == null) {
            parentList = tree.getChildList();
        }
    }

    private void ensureArray() {
        if (cachedArray == null || dirty) {
            ensureCache();
            cachedArray = cache.toArray(EmptyArrays.EMPTY_ELEMENTS);
            dirty = false;
        }
    }

    public DataNode getNode(int index) {
        ensureCache();
        return cache.get(index);
    }

    public NodeList subList(int startIndex, int endIndex) {
        ensureArray();
        return new ArrayElementList(cachedArray, startIndex, endIndex);
    }

    public NodeList insert(NodeList nodes, Object obj) {
        // Gives the single value to every node in the list through ElementBase.addAll, which
        // throws ChangeOnlineException if a node is in the changing state.
        return applyValues(nodes, new Object[] { obj });
    }

    public NodeList insertAll(NodeList nodes, Object[] values) {
        // values[i] goes to the i-th node, so values must be at least as long as nodes.
        tree.setValues(nodes, values);
        invalidate();
        return nodes;
    }

    public void clear() {
        // Diffing this view against an empty list marks each node it lists for removal.
        syncElements((NodeList) this, null);
    }

    public void insertAt(int index, DataNode node) {
        insertRangeAt(index, new ArrayElementList(node));
    }

    public void insertRangeAt(int index, NodeList nodes) {
        tree.insertElements(index, nodes);
        invalidate();
    }

    public void add(DataNode node) {
        addAll(new ArrayElementList(node));
    }

    public void addAll(NodeList nodes) {
        tree.addElements(nodes);
        invalidate();
    }

    public void syncElements(NodeList oldList, NodeList newList) {
        tree.syncElements(oldList, newList);
        invalidate();
    }

    public int size() {
        ensureCache();
        return cache.size();
    }

    public NodeList applyValues(NodeList nodes, Object[] values) {
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            ElementBase e = (ElementBase) nodes.getNode(i);
            e.addAll(values);
        }
        invalidate();
        return nodes;
    }

    public void remove(DataNode node) {
        removeAll(new ArrayElementList(node));
    }

    public void removeAll(NodeList nodes) {
        if (nodes == null) {
            return;
        }

        if (nodes.size() == 0) {
            return;
        }

        tree.removeElements(nodes);
        invalidate();
    }

    public void moveToFront(DataNode node) {
        moveAllToFront(new ArrayElementList(node));
    }

    public void moveAllToFront(NodeList nodes) {
        tree.refreshElements(nodes);
        invalidate();
    }

    public DataNode[] toArray() {
        ensureArray();
        return cachedArray;
    }

    public int indexOf2(DataNode node) {
        ensureParent();
        return parentList.indexOf(node);
    }

    protected void invalidate() {
        cache.clear();
        cachedArray = null;
        dirty = true;
    }

    public boolean contains(DataNode node) {
        ensureCache();
        return cache.contains(node);
    }

    public int indexOf(DataNode node) {
        ensureCache();
        return cache.indexOf(node);
    }
}
