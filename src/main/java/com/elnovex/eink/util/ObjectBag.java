/*
 * Holds at most one item per identity (class, and value too for IntHolder) in an array that addAll
 * replaces instead of editing. ArrayUtils serves the lookups by type. clone rebuilds each item
 * through a converter round trip. equals compares items as a multiset, ignoring order, and
 * hashCode uses only the count to stay consistent with that.
 */
package com.elnovex.eink.util;

import com.elnovex.eink.builder.codec.Converter;
import com.elnovex.eink.builder.codec.ConverterRegistry;
import com.elnovex.eink.style.IntHolder;

import java.util.Arrays;

/**
 * A "bag" of shared objects; adding an object replaces an existing one of the same class.
 */
public class ObjectBag implements Cloneable {
    /**
     * Only ever replaced by addAll and clear; the copy constructor shares the same array instance.
     */
    private Object[] items = EmptyArrays.EMPTY_OBJECTS;
    /**
     * A one-slot scratch array that add reuses to call addAll without allocating.
     */
    private Object[] buffer;
    
    public ObjectBag() {
    }
    
    public ObjectBag(ObjectBag objectBag) {
        this.items = objectBag.items;
    }
    
    /**
     * Returns the index of the first stored item whose class is obj's class or a subclass of it
     * (for an IntHolder, also with an equal value), or -1 when there is none.
     */
    private int indexOfIdentity(Object obj) {
        int index = -1;
        final Class<? extends Object> cls = obj.getClass();
        for (int i = 0; i < items.length; i++) {
            if (cls.isInstance(items[i])) {
                if (obj instanceof IntHolder) {
                    if (((IntHolder) obj).getValue() == ((IntHolder) items[i]).getValue()) {
                        index = i;
                        break;
                    }
                } else {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    
    private Object[] ensureBuffer() {
        if (buffer == null) {
            buffer = new Object[1];
        }
        return buffer;
    }
    
    public void clear() {
        items = EmptyArrays.EMPTY_OBJECTS;
    }
    
    /**
     * Null is ignored. The slot is cleared afterwards so the buffer does not keep a second
     * reference to obj.
     */
    public void add(Object obj) {
        if (obj == null) {
            return;
        }
        Object[] buffer = ensureBuffer();
        buffer[0] = obj;
        addAll(buffer);
        buffer[0] = null;
    }
    
    /**
     * The first pass maps each incoming object to the index of the stored item it replaces, or to
     * a fresh slot past the end; the second pass builds the new array. Example: items [A1, B1]
     * with addAll([C1, A2]) gives indexes [2, 0] and items [A2, B1, C1]. Matching only checks
     * stored items, so two incoming objects of one class both get slots. Entries must be non-null,
     * since getClass is called on each one.
     */
    public void addAll(Object[] objs) {
        if (objs == null || objs.length == 0) {
            return;
        }
        int itemsLength = this.items.length;
        int objsLength = objs.length;
        
        int indexes[] = new int[objsLength];
        int tail = 0;
        {
            for (int i = 0; i < objsLength; i++) {
                int index = indexOfIdentity(objs[i]);
                if (index != -1) {
                    indexes[i] = index;
                } else {
                    indexes[i] = itemsLength + tail;
                    tail++;
                }
            }
        }
        
        Object[] newItems = new Object[itemsLength + tail];
        
        for (int i = 0; i < newItems.length; i++) {
            boolean hasNew = false;
            
            for (int j = 0; j < objsLength; j++) {
                // There is no break, so when two incoming objects map to the same index, the later
                // one wins.
                if (indexes[j] == i) {
                    newItems[i] = objs[j];
                    hasNew = true;
                }
            }
            
            if (!hasNew) {
                newItems[i] = this.items[i];
            }
        }
        
        this.items = newItems;
    }
    
    public <T> T[] toArray(final Class<T> clazz) {
        return ArrayUtils.filterByType(this.items, clazz);
    }
    
    /**
     * Returns the first stored item of clazz or a subclass, in array order, or null when there is
     * none.
     */
    public <T> T getInstance(final Class<T> clazz) {
        return ArrayUtils.findFirst(this.items, clazz);
    }
    
    public Object[] getItems() {
        return this.items;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ObjectBag newBag = (ObjectBag) super.clone();
        ConverterRegistry registry = new ConverterRegistry();
        newBag.items = new Object[this.items.length];
        for (int i = 0; i < this.items.length; i++) {
            Object o = this.items[i];
            Converter c = registry.getByObject(o);
            if (c != null) {
                newBag.items[i] = c.fromValue(c.toValue(o));
            }
        }
        return newBag;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ObjectBag)) {
            return false;
        }
        Object[] newItems = ((ObjectBag)obj).getItems();
        
        if (newItems.length != this.items.length) {
            return false;
        }
        
        if (newItems.length == 0) {
            return true;
        }
        
        // Each item must be matched by an equal, not yet matched item of the other bag; neither
        // array is reordered.
        boolean[] matched = new boolean[newItems.length];
        for (int i = 0; i < this.items.length; i++) {
            boolean found = false;
            for (int j = 0; j < newItems.length; j++) {
                if (!matched[j] && newItems[j].equals(this.items[i])) {
                    matched[j] = true;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the length because equals ignores order, so equal bags always have equal
        // lengths.
        return items.length;
    }
    
    
}
