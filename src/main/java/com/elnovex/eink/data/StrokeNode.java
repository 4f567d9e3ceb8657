/*
 * StrokeNode adds nothing to ContainerBase2; DataFactory creates it as a Marker.
 */
package com.elnovex.eink.data;

import com.elnovex.eink.data.text.ContainerBase2;

public interface StrokeNode extends ContainerBase2 {
}
