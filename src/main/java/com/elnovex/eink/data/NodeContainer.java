/*
 * Node that holds child nodes, walked through a ListIterator of DataNode.
 */
package com.elnovex.eink.data;

import java.util.ListIterator;

public interface NodeContainer extends DataNode {
    ListIterator<DataNode> iterator();
}
