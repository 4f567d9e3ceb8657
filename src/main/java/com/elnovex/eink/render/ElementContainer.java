/*
 * Element that also exposes its children through a list iterator.
 */
package com.elnovex.eink.render;

import java.util.ListIterator;

public interface ElementContainer extends Element2 {

	ListIterator<Element2> children();
}
