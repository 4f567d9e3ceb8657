/*
 * Shared zero-length arrays used as empty values, for example by CopyOnWriteList and ObjectBag.
 */
package com.elnovex.eink.util;

import com.elnovex.eink.data.DataNode;

public final class EmptyArrays {
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final DataNode[] EMPTY_ELEMENTS = new DataNode[0];
}
