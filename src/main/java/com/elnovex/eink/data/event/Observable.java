package com.elnovex.eink.data.event;

/**
 * 该接口定义了观察者实现的方法.
 */
public interface Observable {
    /**
     * 为元素对象注册一个事件监听器.
     * 
     * @param listener
     * @param full
     */
    public void addListener(EventListener2 listener, boolean full);
}
