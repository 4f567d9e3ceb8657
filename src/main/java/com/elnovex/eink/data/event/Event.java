package com.elnovex.eink.data.event;

/**
 * 事件对象, 所有的事件对象都实现这个接口.
 */
public interface Event {
    /**
     * 返回事件类型.
     */
    public short getType();
}
