package com.elnovex.eink.data.text;

import com.elnovex.eink.data.Locator;
import com.elnovex.eink.data.NodeContainer;

/**
 * 文本数据节点是一个数据元素的集合.
 */
public interface ContainerBase2 extends NodeContainer, Locator {
}
