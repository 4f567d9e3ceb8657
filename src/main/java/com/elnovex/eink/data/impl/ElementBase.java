/*
 * Base for data nodes: it holds an attribute bag, a lazily created event dispatcher, a numeric id
 * and a changing flag. The id comes from the document's HostElement when the node is attached
 * under a document, and it also drives equals and hashCode. Attribute edits are bracketed by an
 * OwnerEvent before and an ElementEvent after, and they refuse to run while the node is changing.
 * Clones drop the id, the parent and the changing state.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.ChangeOnlineException;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener2;
import com.elnovex.eink.data.event.Observable;
import com.elnovex.eink.data.impl.event.ElementEvent;
import com.elnovex.eink.data.impl.event.EventDispatcher;
import com.elnovex.eink.data.impl.event.OwnerEvent;
import com.elnovex.eink.util.ObjectBag;

import java.util.ArrayList;
import java.util.List;

/**
 * 该抽象类实现了数据节点对象的一些通用属性:
 * 
 * <pre>
 *     事件和事件的处理;
 *     对象标签(整形);
 *     扩展属性;
 *     克隆和释放操作;
 * </pre>
 */
public abstract class ElementBase implements Observable, DataNode {
    /**
     * Null until the first addListener call.
     */
    private EventDispatcher history;

    protected ObjectBag attributes = new ObjectBag();

    /**
     * Stays 0 until the node is attached under a document; nodes with the same id compare equal.
     */
    private int id = 0;

    /**
     * Holds only 0 or 1; isEmpty reports true when it is 1.
     */
    private volatile int changing = 0;

    /**
     * 此结点对象的拥有者.
     */
    private NodeContainer parent;

    protected void setChanging(boolean setBusy) {
        // GroupElement overrides this to pass the flag down its whole subtree.
        this.changing = (setBusy ? 1 : 0);
    }

    /**
     * 获取所属节点.
     * 
     * @return 节点对象
     */
    public GroupElement getParentGroup() {
        // Casts the parent, so a parent that is some other NodeContainer causes
        // ClassCastException; a null parent gives null.
        return ((GroupElement) parent);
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

    /**
     * 事件的入口方法. 该方法并不检查事件对象是否来自于自己.
     * 
     * @param event
     *                事件对象
     */
    public void fireEvent(Event event) {
        EventDispatcher.dispatch(this, event);
    }

    public EventDispatcher getEventHistory() {
        return this.history;
    }

    /**
     * @see com.elnovex.eink.data.event.Observable#addListener(com.elnovex.eink.data.event.EventListener2,
     *      boolean)
     */
    public void addListener(EventListener2 listener, boolean handleBuffer) {
        if (history == null) {
            history = new EventDispatcher();
        }
        history.addHandler(listener, handleBuffer);
    }

    /**
     * 设置此结点的所属的结点对象. 所属文档改变时更新文档对象.
     * 
     * @param newParent
     *                新的所属结点对象
     */
    protected void setParent(NodeContainer newParent) {
        if (newParent != parent) {
            LookupContainer doc = null;
            boolean docChanged = true;
            if (newParent != null) {
                doc = newParent.getLookup();
                // Attaching to a parent that is changing puts this node in the changing state too;
                // attaching to one that is not leaves the current flag as it is.
                if (newParent.isEmpty()) {
                    setChanging(true);
                }
            }
            // The old document is read before parent is reassigned, so this compares the old
            // document with the new one.
            if (getLookup() != doc) {
                docChanged = true;
            } else {
                docChanged = false;
            }
            parent = newParent;
            if (docChanged) {
                // Only a change of document renumbers the node; moving within the same document
                // keeps its id.
                updateDocument(doc);
            }
        }
    }

    /**
     * 更新文档对象
     */
    protected void updateDocument(LookupContainer container) {
        if (container != null) {
            // Leaving all documents (a null container) keeps the old id instead of resetting it.
            id = ((HostElement) container).nextId();
        }
    }

    /**
     * 插入扩展属性,在尾部追加.
     * 
     * <pre>
     *      如果 isEmpty() 为真，则抛出异常 'ChangeOnlineException' ；
     * </pre>
     * 
     * @param v
     */
    public void add2(Object v) {
        if (isEmpty()) {
            throw new ChangeOnlineException();
        }
        addAll(new Object[] { v });
    }

    /**
     * 插入一组扩展属性,在尾部追加.
     * 
     * <pre>
     *      如果 isEmpty() 为真，则抛出异常 'ChangeOnlineException' ；
     * </pre>
     * 
     * @param items
     */
    public void addAll(Object[] items) {
        if (isEmpty()) {
            throw new ChangeOnlineException();
        }
        // OwnerEvent type 4 fires first, then only the non-null items are stored, then
        // ElementEvent type 1 fires with the items as given, nulls included. With null or all-null
        // items no attribute is added, but both events still fire.
        fireEvent(new OwnerEvent(getParentGroup(), new ArrayElementList(this), (short) 4));
        Object[] realValues = nonNullValues(items);
        if (realValues != null && realValues.length > 0) {
            this.attributes.addAll(realValues);
        }
        fireEvent(new ElementEvent((short) 1, this, this, items));
    }

    /**
     * Tells listeners that a value of this node changed.
     */
    protected void fireValueChanged(ValueHolder oldValue, ValueHolder newValue) {
        // Type 2 carries the pair of old value and new value.
        fireEvent(new ElementEvent((short) 2, new ArrayElementList(this), new Object[] { oldValue, newValue }));
    }

    public <T> T[] getArray(Class<T> clazz) {
        return attributes.toArray(clazz);
    }

    public <T> T get2(Class<T> clazz) {
        return attributes.getInstance(clazz);
    }

    public void setAll(Object[] items) {
        // Stores the items directly, with no changing check and no events; GroupElement.setValues
        // calls this between its own events.
        this.attributes.addAll(items);
    }

    /**
     * 克隆数据节点对象.
     * 
     * @return 克隆对象
     */
    public Object clone() {
        return cloneNode();
    }

    public int getCount() {
        return id;
    }

    /**
     * 数据节点对象被释放.
     */
    public void dispose() {
        if (isEmpty()) {
            throw new ChangeOnlineException();
        }
        // After this, attributes is null, so getStyle returns null.
        parent = null;
        attributes.clear();
        attributes = null;
    }

    /**
     * 返回节点的父结点对象.
     * 
     * @see com.elnovex.eink.data.DataNode#getContainer()
     */
    public NodeContainer getContainer() {
        return getParentGroup();
    }

    public boolean equals(Object obj) {
        // Two nodes are equal when their ids match, so any two unattached nodes, both with id 0,
        // are equal.
        return (obj instanceof DataNode) && (((DataNode) obj).getCount() == this.getCount());
    }

    /**
     * 获取节点所在文档.
     * 
     * @see com.elnovex.eink.data.Locator#getLookup()
     */
    public LookupContainer getLookup() {
        return (parent == null ? null : parent.getLookup());
    }

    /**
     * 检测数据节点对象是否处于变更状态.
     * 
     * @see com.elnovex.eink.data.DataNode#isEmpty()
     */
    public boolean isEmpty() {
        return changing == 1;
    }

    /**
     * 该数据对象是否为可显示类型.
     * 
     * @see com.elnovex.eink.data.DataNode#isVisible()
     */
    public boolean isVisible() {
        return true;
    }

    public int hashCode() {
        return id;
    }

    /**
     * 获取扩展属性.
     * 
     * @return 扩展属性
     */
    public ObjectBag getStyle() {
        return this.attributes;
    }

    /**
     * 拷贝一个节点对象.
     * 
     * @see com.elnovex.eink.data.DataNode#copy()
     */
    public DataNode copy() {
        return cloneNode();
    }

    public ElementBase cloneNode() {
        try {
            ElementBase newLabel = (ElementBase) super.clone();
            // A clone never inherits the changing state. It starts with no id and no parent, and
            // shares the same event dispatcher.
            newLabel.setChanging(false);
            newLabel.parent = null;
            newLabel.id = 0;
            newLabel.attributes = (ObjectBag) this.attributes.clone();
            newLabel.history = this.history;
            return newLabel;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError("GraphicsNode clone error");
        }
    }
}
