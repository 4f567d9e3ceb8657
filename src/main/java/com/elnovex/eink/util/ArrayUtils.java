/*
 * Static helpers that copy data nodes from arrays and node lists into new mutable ArrayLists, and
 * that pick array entries by their runtime class, as ObjectBag does for its typed lookups.
 */
package com.elnovex.eink.util;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeList;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {
    /**
     * Returns the first entry that is an instance of clazz (subclasses count), or null when
     * nothing matches or either argument is null; null entries never match.
     */
    public static <T> T findFirst(Object[] arry, final Class<T> clazz) {
        T first = null;
        if (clazz != null && arry != null) {
            for (int i = 0; i < arry.length; i++) {
                if (clazz.isInstance(arry[i])) {
                    first = clazz.cast(arry[i]);
                    break;
                }
            }
        }
        return first;
    }
    
    public static List<DataNode> singletonList(DataNode e) {
        ArrayList<DataNode> list = new ArrayList<DataNode>(1);
        list.add(e);
        return list;
    }
    
    /**
     * Copies the nodes in index order through getNode, so an empty NodeList gives an empty list.
     */
    public static List<DataNode> fromElementList(NodeList e) {
        ArrayList<DataNode> list = new ArrayList<DataNode>(e.size());
        for (int i = 0; i < e.size(); i++) {
            list.add(e.getNode(i));
        }
        return list;
    }
    
    public static List<DataNode> asList(DataNode[] arr) { 
        ArrayList<DataNode> list = new ArrayList<DataNode>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }
    
    /**
     * Returns null, not an empty array, when either argument is null. Array.newInstance builds a
     * real clazz array, so callers can hold the result as T[] without a ClassCastException. For
     * example, filtering {1, "a", 2} by Integer.class gives Integer[]{1, 2}.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] filterByType(Object[] arry, final Class<T> clazz) {
        if (clazz == null || arry == null) {
            return null;
        }
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < arry.length; i++) {
            if (clazz.isInstance(arry[i])) {
                list.add(clazz.cast(arry[i]));
            }
        }
        T[] results = (T[]) Array.newInstance(clazz, list.size());
        for (int i = 0; i < results.length; i++) {
            results[i] = list.get(i);
        }
        return results;
    }
}
