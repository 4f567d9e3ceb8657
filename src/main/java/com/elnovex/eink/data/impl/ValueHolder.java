package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.DataNode;

import java.util.List;

/**
 * The old or new value of a node, carried by a value-changed event.
 */
public class ValueHolder {
	final List<DataNode> nodes;

	public ValueHolder(List<DataNode> nodes) {
		// Keeps the list given, not a copy; changes to it show through.
		this.nodes = nodes;
	}
}
