/*
 * Mutable child list: on top of NodeList it adds positional, batch and hinted insertion, removal,
 * clearing and moving to the front; CommandFactory drives it for undoable edits.
 */
package com.elnovex.eink.data;

public interface GroupEditor extends NodeList {

    NodeList insert(NodeList children, Object hint);

    NodeList insertAll(NodeList children, Object hints[]);

    void add(DataNode child);

    void addAll(NodeList children);

    void clear();

    int indexOf2(DataNode node);

    void insertAt(int index, DataNode child);

    void insertRangeAt(int index, NodeList children);

    void moveAllToFront(NodeList nodes);

    void moveToFront(DataNode node);

    void remove(DataNode child);

    void removeAll(NodeList children);
}
