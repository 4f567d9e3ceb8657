/*
 * Event carrying an element change in one of two forms: node-based with event type 1, or
 * list-based with event type 5. Each form also keeps its own kind code in kind2.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.data.event.Link;

@SuppressWarnings("unused")
public class ElementEvent extends EventBase implements Link {
	private Object[] args;
	
	private NodeList element;
	final short kind2;
	/**
	 * getSource returns the oldChildren argument; in this form getTargets returns null, since
	 * element stays unset.
	 */
	public ElementEvent(short kind, DataNode oldChildren,DataNode newChild,Object[] children){
		super((short) 1);
		target = oldChildren;
		args = children;
		source = newChild;
		kind2 = kind;
	}
	
	/**
	 * In this form only the node list and args are set, so getSource returns null.
	 */
	public ElementEvent(short kind, NodeList elements,Object[] args){
		super((short) 5);
		this.element = elements;
		this.args = args;
		kind2 = kind;
	}

	private DataNode source;
	private DataNode target;
	
	@Override
	public DataNode getSource() {
		return target;
	}
	
	@Override
	public NodeList getTargets() {
		return element;
	}
}
