/*
 * Group node that acts as a StrokeNode, created with the LeafGroup true flag.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.StrokeNode;

public class Marker extends LeafGroup implements StrokeNode {
	public Marker(){
		super(true);
	}
}
