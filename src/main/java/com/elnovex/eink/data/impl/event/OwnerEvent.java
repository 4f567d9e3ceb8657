/*
 * Event that names an owning container and a list of elements, with event type 3 unless another
 * type is given.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.data.event.Segment;

public class OwnerEvent extends EventBase implements Segment {
	private NodeContainer owner;
	private NodeList element;
	public OwnerEvent(NodeContainer owner,NodeList element){
		// Uses event type 3 by default.
		this(owner,element,(short) 3);		
	}
	public OwnerEvent(NodeContainer owner,NodeList element,short kind){
		super(kind);
		this.owner = owner;
		this.element = element;
	}
	
	@Override
	public DataNode getStart() {
		return getOwner();
	}

	@Override
	public NodeList getPoints() {
		return element;
	}
	
	public NodeContainer getOwner(){
		return owner;
	}
	
}
