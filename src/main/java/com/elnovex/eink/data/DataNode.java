/*
 * Base contract for data-tree nodes: typed values through ValueHolder, links to container and
 * lookup, a style bag, plus disposal and copying.
 */
package com.elnovex.eink.data;

import com.elnovex.eink.util.ObjectBag;
import com.elnovex.util.Disposable;

public interface DataNode extends ValueHolder, Disposable, Cloneable {

    void setAll(Object values[]);

    int getCount();

    NodeContainer getContainer();

    LookupContainer getLookup();

    boolean isEmpty();

    boolean isVisible();

    /**
     * Returns the {@link ObjectBag} of the style.
     */
    ObjectBag getStyle();

    DataNode copy();
}
