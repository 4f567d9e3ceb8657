/*
 * Content group whose children mix node kinds: the first StrokesNode child serves as the group's
 * strokes and the first TextNode child as its attribute. setAttribute replaces that TextNode child
 * and fires a value-change event describing the swap, while getAttribute and getStrokes find their
 * results by scanning children in list order.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.ShapeContainer;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.text.TextNode;
import com.elnovex.eink.util.ArrayUtils;

import java.util.ListIterator;

public class ContentGroup extends LeafGroup implements ShapeContainer {
	public ContentGroup(){
		super(true);
	}
	
	/**
	 * 获取内容组的笔画
	 */
	@Override
	public StrokesNode getStrokes(){
		// Returns the first StrokesNode found in child order, or null when the group has none.
		for(ListIterator<DataNode> iter = children.listIterator();iter.hasNext();){
			DataNode node = iter.next();
			if(node instanceof StrokesNode)
				return (StrokesNode)node;
		}
		return null;
	}
	/**
	 * 设置内容组的属性
	 */
	@Override
	public void setAttribute(TextNode value) {
		// Reads the current attribute before any removal so that the event can carry the old
		// value.
		TextNode old = this.getAttribute();
		// With no earlier attribute the event has a null old side; when the old and new values are
		// equal no event is fired at all.
		if (old == null)
			fireValueChanged(null, new ValueHolder(ArrayUtils.singletonList(value)));
		else if (!old.equals(value))
			fireValueChanged(new ValueHolder(ArrayUtils.singletonList(old)), new ValueHolder(ArrayUtils.singletonList(value)));
		// Removes only the first TextNode child, matching what getAttribute would return.
		for(int i = 0; i < children.size(); i++){
			if(children.get(i) instanceof TextNode){
				children.remove(i);
				break;
			}
		}
		// A null value leaves the group with no TextNode, so getAttribute then returns null.
		if (value != null)
			addAll(ArrayUtils.singletonList(value));
		addAll((Object[]) null);
	}

	@Override
	/**
	 * 获取内容组的属性
	 */
	public TextNode getAttribute() {
		/** 从列表中取得TextNode */
		for(ListIterator<DataNode> iter = children.listIterator();iter.hasNext();){
			// The search stops at the first TextNode, so any later TextNode children are never
			// returned.
			DataNode node = iter.next();
			if(node instanceof TextNode)
				return (TextNode)node;
		}
		return null;
	}

	@Override
	public boolean isVisible() {
		// Visibility does not depend on the children: this group always reports itself visible.
		return true;
	}

}
