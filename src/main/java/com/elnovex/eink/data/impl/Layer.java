/*
 * Group node that serves as a list container, built with the same true flag as the other LeafGroup
 * subclasses.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.ListContainer;

public class Layer extends LeafGroup implements ListContainer {
	public Layer(){
		super(true);
	}
}
