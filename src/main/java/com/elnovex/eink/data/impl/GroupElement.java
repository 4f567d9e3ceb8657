/*
 * Container node whose children live in a list and are changed only through methods that follow
 * one order: fire an OwnerEvent naming the affected nodes, change the list, call the single
 * ChangeListener if one is set, then fire a ViewEvent. ViewEvent types here are 1 for appended, 2
 * for inserted, 3 for removed and 4 for replaced nodes. syncElements diffs two lists into add,
 * update and remove calls, and refreshElements is a remove followed by a re-append. Attaching
 * children sets their parent, which spreads the changing flag and document ids down the subtree.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.ChangeOnlineException;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.data.impl.event.ElementEvent;
import com.elnovex.eink.data.impl.event.OwnerEvent;
import com.elnovex.eink.data.impl.event.ViewEvent;
import com.elnovex.eink.util.ArrayUtils;
import com.elnovex.eink.util.CopyOnWriteList;
import com.elnovex.eink.util.ElementCloner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 树节点(引用其他节点的节点)
 */
public class GroupElement extends ElementBase implements NodeContainer {
    protected CopyOnWriteList<DataNode> children = new CopyOnWriteList<DataNode>();

    /**
     * Set by CachedElementView through setAttribute; a second call replaces the first listener.
     */
    private ChangeListener listener;

    interface ChangeListener {
        void onChanged();
    }

    /**
     * Get non-null values from given array of objects.
     * 
     * @param params
     * @return An array of objects.
     */
    private Object[] nonNullValues(Object[] params) {
        List<Object> objects = new ArrayList<Object>();

        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] != null) {
                    objects.add(params[i]);
                }
            }
        }

        return objects.toArray(new Object[0]);
    }

    private void updateElements(NodeList newElements) {
        if (newElements == null) {
            return;
        }

        fireEvent(new OwnerEvent(this, newElements));

        List<DataNode> oldNodes = new ArrayList<DataNode>();
        List<DataNode> newNodes = new ArrayList<DataNode>();

        int size = newElements.size();
        for (int i = 0; i < size; i++) {
            DataNode node = newElements.getNode(i);

            // A node that is not already among the children is skipped, not added.
            int index = children.indexOf(node);
            if (index != -1) {
                oldNodes.add(children.get(index));
                newNodes.add(node);
                // The incoming node replaces the stored one at the same position, and the event
                // pairs old and new nodes in the same order.
                children.set(index, node);
            }
        }

        if (listener != null) {
            listener.onChanged();
        }

        fireEvent(new ViewEvent((short) 4, new ArrayElementList(oldNodes), new ArrayElementList(
                newNodes)));
    }

    void insertElements(int index, NodeList newElements) {
        if (newElements == null) {
            return;
        }

        if (index < 0 || index > children.size()) {
            return;
        }

        // Inserting at the end is the same as appending, so it fires a type 1 event instead of
        // type 2. An index below 0 or above size is ignored without an error.
        if (index == children.size()) {
            addElements(newElements);
            return;
        }

        fireEvent(new OwnerEvent(this, newElements));

        // The node that will precede the inserted block, or null at index 0. Example: with
        // children a, b, c and index 1, last is a and the new nodes land between a and b.
        DataNode last = (index > 0 && index < children.size()) ? children.get(index - 1) : null;
        int size = newElements.size();
        for (int i = 0; i < size; i++) {
            ElementBase child = (ElementBase) newElements.getNode(i);
            // Parent is set before the nodes enter the list, so each child takes this group's
            // document id and changing state first.
            child.setParent(this);
        }

        children.addAll(index, ArrayUtils.fromElementList(newElements));

        if (listener != null) {
            listener.onChanged();
        }

        fireEvent(new ViewEvent((short) 2, null, newElements, last));
    }

    void setAttribute(ChangeListener listener) {
        this.listener = listener;
    }

    void addElements(NodeList newElements) {
        if (newElements == null) {
            return;
        }

        fireEvent(new OwnerEvent(this, newElements));

        int size = newElements.size();
        for (int i = 0; i < size; i++) {
            ElementBase child = (ElementBase) newElements.getNode(i);
            child.setParent(this);
        }

        children.addAll(ArrayUtils.fromElementList(newElements));

        if (listener != null) {
            listener.onChanged();
        }
        fireEvent(new ViewEvent((short) 1, null, newElements));
    }

    void syncElements(NodeList oldElements, NodeList newElements) {
        List<DataNode> insertion = new ArrayList<DataNode>();
        List<DataNode> deletion = new ArrayList<DataNode>();
        List<DataNode> updation = new ArrayList<DataNode>();

        if (oldElements == null)
            oldElements = new ArrayElementList(new DataNode[0]);

        if (newElements == null)
            newElements = new ArrayElementList(new DataNode[0]);

        int size = newElements.size();
        for (int i = 0; i < size; i++) {
            DataNode node = newElements.getNode(i);

            // Membership is decided by the list's indexOf, which for ArrayElementList compares
            // getCount. Example: old a, b and new b, c give insertion c, updation b and deletion
            // a, applied in that order.
            if (oldElements.indexOf(node) == -1) {
                insertion.add(node);
            } else {
                updation.add(node);
            }
        }

        size = oldElements.size();
        for (int i = 0; i < size; i++) {
            DataNode node = oldElements.getNode(i);

            if (newElements.indexOf(node) == -1) {
                deletion.add(node);
            }
        }

        if (insertion.size() > 0) {
            addElements(new ArrayElementList(insertion));
        }

        if (updation.size() > 0) {
            updateElements(new ArrayElementList(updation));
        }

        if (deletion.size() > 0) {
            removeElements(new ArrayElementList(deletion));
        }
    }

    public void setValues(NodeList nodes, Object[] values) {
        if (nodes == null) {
            return;
        }

        if (isEmpty()) {
            throw new ChangeOnlineException();
        }

        fireEvent(new OwnerEvent(this, nodes, (short) 4));
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            DataNode node = nodes.getNode(i);
            // values[i] belongs to nodes.getNode(i); a null value is skipped, and a values array
            // shorter than nodes throws.
            Object v = values[i];
            Object[] realValues = nonNullValues(new Object[] { v });
            if (realValues != null && realValues.length > 0) {
                node.setAll(realValues);
            }
        }
        // The event carries the values as passed, nulls included.
        fireEvent(new ElementEvent((short) 1, nodes, values));
    }

    /**
     * @see ElementBase#updateDocument(LookupContainer)
     */
    protected void updateDocument(LookupContainer doc) {
        super.updateDocument(doc);
        // Each child is renumbered for the new document too, recursively through nested groups.
        ListIterator<DataNode> it = iterator();
        while (it.hasNext()) {
            ElementBase e = (ElementBase) it.next();
            e.updateDocument(doc);
        }
    }

    protected void collectAll(List<DataNode> result) {
        ListIterator<DataNode> it = children.listIterator();
        ElementBase ref;
        while (it.hasNext()) {
            ref = (ElementBase) it.next();
            // Nested groups that isSimpleElement accepts are replaced by their contents, so the
            // result holds only what they contain; isSimpleElement must only accept GroupElement
            // instances or the cast fails.
            if (ElementCloner.isSimpleElement(ref)) {
                ((GroupElement) ref).collectAll(result);
            } else {
                result.add(ref);
            }
        }
    }

    protected void collectInstances(List<DataNode> result, Class<?> instance) {
        // Integer.MAX_VALUE as the limit lets the search run over the whole subtree.
        collectInstances(result, instance, Integer.MAX_VALUE);
    }

    protected void collectInstances(List<DataNode> result, Class<?> instance, int limit) {
        if (result.size() > limit) {
            return;
        }
        ListIterator<DataNode> it = children.listIterator();
        ElementBase ref;
        while (it.hasNext()) {
            ref = (ElementBase) it.next();
            if (instance.isInstance(ref)) {
                result.add(ref);
            }
            // Stops once the result holds more than limit nodes, so up to limit + 1 are collected.
            // A matching node that is also a simple group is both added and searched.
            if (result.size() > limit) {
                break;
            }
            if (ElementCloner.isSimpleElement(ref)) {
                ((GroupElement) ref).collectInstances(result, instance, limit);
            }
        }
    }

    /**
     * @see ElementBase#setChanging(boolean)
     */
    protected void setChanging(boolean changing) {
        super.setChanging(changing);

        ListIterator<DataNode> it = iterator();
        while (it.hasNext()) {
            ElementBase e = (ElementBase) it.next();
            e.setChanging(changing);
        }
    }

    /**
     * Unlike addElements, this sets parents but fires no events and does not call the change
     * listener.
     */
    public boolean addAll(Collection<? extends DataNode> collection) {
        Iterator<? extends DataNode> it = collection.iterator();

        while (it.hasNext()) {
            ElementBase ref = (ElementBase) it.next();
            ref.setParent(this);
        }

        return children.addAll(collection);
    }

    // @see DataNode#iterator()
    public ListIterator<DataNode> iterator() {
        return children.listIterator();
    }

    void removeElements(NodeList oldElements) {
        if (oldElements == null) {
            return;
        }

        fireEvent(new OwnerEvent(this, oldElements));

        List<DataNode> nodes = new ArrayList<DataNode>();

        for (int i = 0, size = oldElements.size(); i < size; i++) {
            DataNode node = oldElements.getNode(i);

            int index = children.indexOf(node);
            if (index != -1) {
                nodes.add(node);
                // Only nodes actually found are listed in the type 3 event; their parent reference
                // is left as it was.
                children.remove(index);
            }
        }

        if (listener != null) {
            listener.onChanged();
        }

        fireEvent(new ViewEvent((short) 3, new ArrayElementList(nodes), null));
    }

    void refreshElements(NodeList nodes) {
        if (nodes == null) {
            return;
        }

        fireEvent(new OwnerEvent(this, nodes));

        // Slots are indexed by child position, so the moved nodes keep their current relative
        // order whatever the order of nodes. Example: children a, b, c, d and nodes c, a give list
        // a, c and final children b, d, a, c.
        DataNode[] array = new DataNode[children.size()];

        // 取出符合条件的节点
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            DataNode node = nodes.getNode(i);
            int index = children.indexOf(node);
            if (index != -1) {
                array[index] = children.get(index);
            }
        }

        // 删除这些节点
        List<DataNode> list = new ArrayList<DataNode>();
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                list.add(array[i]);
            }
        }

        // Removing and then re-appending puts the nodes at the end of the list, with a type 3
        // event, then a type 1 event, and two listener calls.
        children.removeAll(list);

        if (listener != null) {
            listener.onChanged();
        }

        fireEvent(new ViewEvent((short) 3, new ArrayElementList(list), null));

        // 重新加入这些节点
        children.addAll(list);

        if (listener != null) {
            listener.onChanged();
        }

        fireEvent(new ViewEvent((short) 1, null, new ArrayElementList(list)));
    }

    /**
     * @see ElementBase#clone()
     */
    public Object clone() {
        return copyGroup();
    }

    /**
     * @see com.elnovex.eink.data.DataNode#isVisible()
     */
    public boolean isVisible() {
        return false;
    }

    /**
     * @see com.elnovex.eink.data.DataNode#copy()
     */
    public DataNode copy() {
        return copyGroup();
    }

    /**
     * Returns the live list, not a copy; CachedElementView uses it for indexOf2.
     */
    List<DataNode> getChildList() {
        return this.children;
    }

    /**
     * Makes a copy of this node.
     * 
     * @return Copy of this node
     */
    public GroupElement copyGroup() {
        // super.cloneNode runs ElementBase's version directly; calling this class's cloneNode
        // would loop back into copyGroup.
        GroupElement node = (GroupElement) super.cloneNode();
        // The shallow clone shares this group's list field, so the copy's field is replaced with
        // children.copy().
        node.children = children.copy();
        return node;
    }

    public ElementBase cloneNode() {
        return copyGroup();
    }
}
