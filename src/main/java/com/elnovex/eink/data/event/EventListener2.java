package com.elnovex.eink.data.event;

/**
 * 事件的回调接口, 通过 Observable 接口来添加.
 */
public interface EventListener2 {
    /**
     * Called for each event dispatched to a node this listener was registered on.
     */
    public void handleEvent(Event e);
}
