/*
 * Group node whose children are reached through a CachedElementView built over this element.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.data.text.ContainerBase2;

public class Placeholder extends LeafGroup implements ContainerBase2 {
	public Placeholder(){
		super(true);
	}

	@Override
	public NodeList getChildren() {
		// A new view object is made on every call rather than kept in a field.
		return new CachedElementView(this);
	}
}
