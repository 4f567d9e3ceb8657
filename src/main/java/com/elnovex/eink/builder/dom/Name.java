package com.elnovex.eink.builder.dom;

/**
 * Something named by an int tag of the document format.
 */
public interface Name {
}
