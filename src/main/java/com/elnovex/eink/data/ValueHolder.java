/*
 * Stores values added singly or in batches and looks them up by class, one or as an array.
 */
package com.elnovex.eink.data;

public interface ValueHolder {

    void add2(Object attribute);

    void addAll(Object[] attributes);

    <T> T[] getArray(Class<T> type);

    <T> T get2(Class<T> type);
}
