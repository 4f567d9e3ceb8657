/*
 * Event describing a view change through a source list, a target list, an optional previous node
 * and a shape kind. Its owner view is the element it was dispatched to.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.data.event.Shape;

import java.util.HashMap;

public class ViewEvent extends EventBase implements Shape{
	final NodeList source;
	final NodeList target;
	final short kind3;
	final DataNode previous;
	final HashMap<Integer,DataNode> cache;
	
	public ViewEvent(short kind,NodeList source,NodeList target){
		this(kind,source,target,null);		
	}
	
	public ViewEvent(short kind,NodeList source,NodeList target,DataNode previous){
		// The event type is always 2, and the kind argument goes into kind3, which getShapeType
		// returns.
		super((short) 2);
		this.source  = source;
		this.target = target;
		this.kind3 = kind;
		this.previous = previous;
		// Every constructor leaves this map null, so getChildMap always returns null.
		this.cache = null;
	}
	
	@Override
	public short getShapeType() {
		return kind3;
	}

	@Override
	public DataNode getHead() {
		return getOwnerView();
	}
	
	/**
	 * Valid only once EventDispatcher.dispatch has set the bubble handler; before that it returns
	 * null.
	 */
	public NodeContainer getOwnerView(){
		return (NodeContainer)getBubbleHandler();
	}

	@Override
	public NodeList getPoints() {
		return source;
	}

	@Override
	public NodeList getLabels() {
		return target;
	}

	@Override
	public HashMap<Integer, DataNode> getChildMap() {
		return cache;
	}

	@Override
	public DataNode getTail() {
		return previous;
	}
}
