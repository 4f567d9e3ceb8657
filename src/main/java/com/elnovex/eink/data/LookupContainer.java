/*
 * Container that also locates children and exposes a separate content container through
 * getContent.
 */
package com.elnovex.eink.data;

public interface LookupContainer extends NodeContainer, Locator {

    NodeContainer getContent();
}
