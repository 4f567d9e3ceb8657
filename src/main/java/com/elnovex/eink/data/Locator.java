package com.elnovex.eink.data;

/**
 * Finds children by class.
 */
public interface Locator {

    NodeList findChild(Class<?> key);

    /**
     * Returns an {@link NodeList} of children.
     */
    NodeList getChildren();
}
