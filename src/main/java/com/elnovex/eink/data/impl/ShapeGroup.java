/*
 * Group that can be split into two groups or can take in another group's children. Splitting moves
 * the tail of the child list into a new group that copies this group's PaintEffect and
 * AttributeKey entries.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.GroupEditor;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.data.text.TextGroup;
import com.elnovex.eink.style.AttributeKey;
import com.elnovex.eink.style.PaintEffect;

public class ShapeGroup extends LeafGroup implements TextGroup {
	public ShapeGroup(){
		super(true);
	}

	/**
	 * Moves the children from index on into a new group with the same attributes.
	 */
	@Override
	public TextGroup getChild(int index) {
		// Example: with five children and index 2, children 2, 3 and 4 move to the new group and
		// this group keeps children 0 and 1.
		NodeList all = this.getChildren();
		NodeList list = all.subList(index, all.size());
		((GroupEditor) this.getChildren()).removeAll(list);	
		TextGroup newGroup = DataFactory.createAttributeList();
		/** 设置attributes*/
		PaintEffect[] fpaints = this.getArray(PaintEffect.class);
		AttributeKey[] flops = this.getArray(AttributeKey.class);
		// Paint effects are added before attribute keys, and both are added before the moved
		// children are inserted at position 0.
		newGroup.addAll(fpaints);
		newGroup.addAll(flops);
		
		((GroupElement) newGroup).insertElements(0, list);
		return newGroup;
	}

	@Override
	public void addChild(DataNode node) {
		// A null node is ignored; any other node must be a ShapeGroup, and its children are
		// appended after this group's own.
		if(node==null)return;
		((GroupEditor) this.getChildren()).addAll(((ShapeGroup)node).getChildren());
	}

	
}
