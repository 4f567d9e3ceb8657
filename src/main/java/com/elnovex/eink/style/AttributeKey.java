package com.elnovex.eink.style;

/**
 * Identified Attribute name.
 */
public interface AttributeKey {

}
