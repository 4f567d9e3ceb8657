package com.elnovex.eink.data.event;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeList;

/**
 * 线段事件类型.
 */
public interface Segment extends Event {
    /**
     * 线段事件的源结点.
     * 
     * @return 源结点
     */
    public DataNode getStart();

    /**
     * 线段事件的终点集合.
     * 
     * @return 终点数据节点集合
     */
    public NodeList getPoints();
}
