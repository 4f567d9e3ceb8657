/*
 * Indexed sequence of data nodes with no mutators: lookup by position or node, sub-ranges and
 * array form.
 */
package com.elnovex.eink.data;

public interface NodeList {

    DataNode getNode(int index);

    NodeList subList(int start, int end);

    int size();

    DataNode[] toArray();

    boolean contains(DataNode node);

    int indexOf(DataNode node);
}
