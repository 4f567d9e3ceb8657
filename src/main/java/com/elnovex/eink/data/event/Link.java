/*
 * Event that names one source node and the list of target nodes it links to.
 */
package com.elnovex.eink.data.event;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeList;

/**
 * 连接事件类型. 一个连接事件包括一个源节点和一组目标节点.
 */
public interface Link extends Event {
    public DataNode getSource();

    public NodeList getTargets();
}
