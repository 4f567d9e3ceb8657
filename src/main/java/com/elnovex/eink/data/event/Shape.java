package com.elnovex.eink.data.event;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeList;

import java.util.HashMap;

/**
 * 形状事件类型.
 */
public interface Shape extends Event {
    /**
     * 获取形状的头节点.
     * 
     * @return head
     * @see #getTail()
     */
    public DataNode getHead();

    /**
     * 获取形状的尾节点.
     * 
     * @return tail
     * @see #getHead()
     */
    public DataNode getTail();

    /**
     * 获取形状类型.
     * 
     * @return 形状类型
     */
    public short getShapeType();

    /**
     * Label nodes attached to this shape, kept apart from its points.
     */
    public NodeList getLabels();

    /**
     * 构成该形状的各个线条.
     * 
     * @return 线条的集合.
     */
    public NodeList getPoints();

    /**
     * 返回索引与节点的对应关系.
     * 
     * @return 索引与节点的对应关系.
     */
    public HashMap<Integer, DataNode> getChildMap();
}
