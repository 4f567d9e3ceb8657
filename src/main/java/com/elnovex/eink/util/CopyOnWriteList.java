/*
 * A List whose every mutation builds a new array and swaps it into a volatile field instead of
 * editing the current one. Readers that copy the field into a local snapshot (searches, iterators,
 * toArray) keep working on one unchanging array while later writes publish new ones. Iterators are
 * read-only views of that snapshot, and subList is not supported.
 */
package com.elnovex.eink.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class CopyOnWriteList<E> implements Cloneable, List<E> {
    /**
     * Never written in place once published: each write assigns a fresh array, and the empty state
     * reuses EmptyArrays.EMPTY_OBJECTS.
     */
    protected volatile Object[] elements = EmptyArrays.EMPTY_OBJECTS;
    
    public CopyOnWriteList() {
    }
    
    /**
     * Scans a[start, end) from the back using equals, matching a null value only to null slots;
     * returns -1 when there is no match.
     */
    static int lastIndexOfRange(Object value, Object[] a, int start, int end) {
        if (value == null) {
            for (int i = end - 1; i >= start; i--) {
                if (a[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = end - 1; i >= start; i--) {
                if (value.equals(a[i])) {
                    return i;
                }
            }
        }

        return -1;
    }
    
    /**
     * Drops elements in [start, end) whose membership in collection differs from contains:
     * removeAll passes false to drop members, and retainAll passes true to drop non-members. At
     * the first element to drop, it copies the prefix, compacts the kept elements after it,
     * appends the tail beyond end and trims the array. Example: [a,b,c,a] with removeAll({a})
     * drops at index 0, keeps b and c, and returns 2. It returns 0 and allocates nothing when
     * nothing is dropped.
     */
    private int removeMatching(Collection<?> collection, boolean contains, int start, int end) {
        for (int i = start; i < end; i++) {
            if (collection.contains(elements[i]) != contains) {
                // Sized for a single removal; trimmed below once the real number of kept elements
                // is known.
                Object[] newElements = new Object[elements.length - 1];
                System.arraycopy(elements, 0, newElements, 0, i);
                for (int j = i + 1; j < end; j++) {
                    if (collection.contains(elements[j]) == contains) {
                        newElements[i++] = elements[j];
                    }
                }

                System.arraycopy(elements, end, newElements, i, elements.length
                        - end);
                // i now counts the kept prefix plus the compacted elements, so newEnd is the final
                // length once the tail is added.
                int newEnd = i + elements.length - end;
                if (newEnd < newElements.length) {
                    newElements = Arrays.copyOfRange(newElements, 0, newEnd);
                }
                int removed = elements.length - newElements.length;
                elements = newElements;
                return removed;
            }
        }
        return 0;
    }
    
    private void removeRange(int start, int end) {
        // Removes [start, end) by copying the parts before and after it into a shorter array.
        Object[] newElements = new Object[elements.length - (end - start)];
        System.arraycopy(elements, 0, newElements, 0, start);
        System.arraycopy(elements, end, newElements, start, elements.length
                - end);
        elements = newElements;
    }
    
    static int indexOfRange(Object value, Object[] a, int start, int end) {
        if (value == null) {
            for (int i = start; i < end; i++) {
                if (a[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = start; i < end; i++) {
                if (value.equals(a[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * The clone gets its own array, so writes to either list don't show in the other, but the
     * element objects are shared. The class implements Cloneable, so the catch branch is not
     * reached.
     */
    public CopyOnWriteList<E> copy() {
        try {
            CopyOnWriteList<E> that = (CopyOnWriteList<E>) super.clone();
            that.elements = that.elements.clone();
            return that;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * index must be in 0..size(), or arraycopy throws. The new array is built as prefix, then the
     * element, then the shifted tail.
     */
    public void add(int index, E element) {
        Object[] newElements = new Object[elements.length + 1];
        System.arraycopy(elements, 0, newElements, 0, index);
        newElements[index] = element;
        System.arraycopy(elements, index, newElements, index + 1, elements.length - index);
        elements = newElements;
    }

    public boolean add(E o) {
        Object[] newElements = new Object[elements.length + 1];
        System.arraycopy(elements, 0, newElements, 0, elements.length);
        newElements[elements.length] = o;
        elements = newElements;
        return true;
    }

    /**
     * Takes c's elements as one array and inserts them at index; returns true only if c had
     * elements.
     */
    public boolean addAll(int index, Collection<? extends E> c) {
        Object[] newElements = c.toArray();
        Object[] array = new Object[elements.length + newElements.length];
        System.arraycopy(elements, 0, array, 0, index);
        System.arraycopy(newElements, 0, array, index, newElements.length);
        System.arraycopy(elements, index, array, index + newElements.length, elements.length - index);
        elements = array;
        return newElements.length > 0;
    }

    public boolean addAll(Collection<? extends E> c) {
        return addAll(elements.length, c);
    }

    public void clear() {
        elements = EmptyArrays.EMPTY_OBJECTS;
    }

    public Object clone() {
        return copy();
    }

    public boolean contains(Object object) {
        return indexOf(object) != -1;
    }

    public boolean containsAll(Collection<?> collection) {
        // Reads the field once so every lookup checks the same array even if it is swapped
        // meanwhile.
        Object[] snapshot = elements;
        for (Object o : collection) {
            if (indexOfRange(o, snapshot, 0, snapshot.length) == -1) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) elements[index];
    }

    public int indexOf(Object object) {
        Object[] snapshot = elements;
        return indexOfRange(object, snapshot, 0, snapshot.length);
    }

    public boolean isEmpty() {
        return elements.length == 0;
    }

    /**
     * The iterator walks the array held at call time and does not see later adds or removes.
     */
    public Iterator<E> iterator() {
        Object[] snapshot = elements;
        return new ArrayIterator<E>(snapshot, 0, snapshot.length);
    }

    public int lastIndexOf(Object object) {
        Object[] snapshot = elements;
        return lastIndexOfRange(object, snapshot, 0, snapshot.length);
    }

    public ListIterator<E> listIterator() {
        Object[] snapshot = elements;
        return new ArrayIterator<E>(snapshot, 0, snapshot.length);
    }

    /**
     * location may equal size(), which puts the cursor past the last element so that only
     * previous() yields values.
     */
    public ListIterator<E> listIterator(int location) {
        Object[] snapshot = elements;
        if (location < 0 || location > snapshot.length) {
            throw new IndexOutOfBoundsException("index=" + location + ", length=" + snapshot.length);
        }
        ArrayIterator<E> iterator = new ArrayIterator<E>(snapshot, 0, snapshot.length);
        iterator.cursor = location;
        return iterator;
    }

    public E remove(int index) {
        // The element is read before removeRange replaces the array, so the removed value is
        // returned.
        Object result = elements[index];
        removeRange(index, index + 1);
        return (E) result;
    }

    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index == -1) {
            return false;
        }
        remove(index);
        return true;
    }

    /**
     * Both removeAll and retainAll report true only when at least one element was actually
     * dropped.
     */
    public boolean removeAll(Collection<?> collection) {
        return removeMatching(collection, false, 0, elements.length) != 0;
    }

    public boolean retainAll(Collection<?> collection) {
        return removeMatching(collection, true, 0, elements.length) != 0;
    }

    public E set(int index, E o) {
        // Clones rather than writing in place, so iterators over the old snapshot still see the
        // old value.
        Object[] newElements = elements.clone();
        Object result = newElements[index];
        newElements[index] = o;
        elements = newElements;
        return (E) result;
    }

    public int size() {
        return elements.length;
    }

    public List<E> subList(int start, int end) {
        throw new UnsupportedOperationException();
    }

    public Object[] toArray() {
        return elements.clone();
    }

    /**
     * Follows the List contract: if contents is too small, returns a new array of contents'
     * runtime type; otherwise copies into contents and nulls the slot just after the last element.
     */
    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] contents) {
        Object[] snapshot = elements;
        if (snapshot.length > contents.length) {
            Class<? extends Object[]> ct = contents.getClass();
            return (T[]) Arrays.copyOf(snapshot, snapshot.length, ct);
        }
        System.arraycopy(snapshot, 0, contents, 0, snapshot.length);
        if (snapshot.length < contents.length) {
            contents[snapshot.length] = null;
        }
        return contents;
    }
    
    /**
     * A read-only ListIterator over array[start, end), where cursor is the index of the element
     * next() would return.
     */
    static class ArrayIterator<E> implements ListIterator<E> {
        private final Object[] array;
        private final int start;
        private final int end;
        /**
         * The constructor overwrites this with start, and listIterator(int) sets it directly.
         */
        private int cursor = 0;
        
        ArrayIterator(Object[] array, int start, int end) {
            this.array = array;
            this.start = start;
            this.end = end;
            this.cursor = start;
        }
        
        public void add(E object) {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            return cursor < end;
        }

        public boolean hasPrevious() {
            return cursor > start;
        }

        @SuppressWarnings("unchecked")
        public E next() {
            if (cursor >= end) {
                throw new NoSuchElementException();
            }
            return (E) array[cursor++];
        }

        public int nextIndex() {
            return cursor;
        }

        @SuppressWarnings("unchecked")
        public E previous() {
            if (cursor <= start) {
                throw new NoSuchElementException();
            }
            return (E) array[--cursor];
        }

        public int previousIndex() {
            return cursor - 1;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public void set(E object) {
            throw new UnsupportedOperationException();
        }
    }
}
