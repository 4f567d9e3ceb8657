package com.elnovex.eink.data;

/**
 * Marker type of node.
 */
public interface GroupNode extends DataNode {
}
