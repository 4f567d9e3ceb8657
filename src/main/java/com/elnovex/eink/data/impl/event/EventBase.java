/*
 * Base for dispatched events that holds a fixed type code, the current capture handler, the bubble
 * handler and a stop flag. EventDispatcher sets these fields as it walks the element tree.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.Observable;

public abstract class EventBase implements Event {
	protected Observable captureHandler;		
	protected Observable bubbleHandler;		
	/**
	 * EventDispatcher clears this at the start of each dispatch and checks it before each handler
	 * level, so setting it ends propagation at the next level.
	 */
	protected boolean stopped = false;		

	private boolean enabled = true;
	private final short kind;

	public EventBase(short type) {
		this.kind = type;
	}

	void setCaptureHandler(Observable captureHandler) {
		this.captureHandler = captureHandler;
	}

	void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	@Override
	public short getType() {
		return kind;
	}

	void setBubbleHandler(Observable bubbleHandler) {
		this.bubbleHandler = bubbleHandler;
	}
	public Observable getBubbleHandler(){
		return bubbleHandler;
	}
	
	boolean isStopped(){
		return stopped;
	}
}
