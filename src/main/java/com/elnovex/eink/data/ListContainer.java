/*
 * Subtype of NodeContainer that declares no members of its own.
 */
package com.elnovex.eink.data;

public interface ListContainer extends NodeContainer {
}
