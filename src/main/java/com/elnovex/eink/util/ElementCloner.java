/*
 * Deep-copies data nodes by passing an ElementBase's cloneNode result through
 * InkFileCodec.roundTrip, and checks that the copy has the same class as the source. The codec is
 * cached behind a SoftReference, so it can be reclaimed under memory pressure and is rebuilt on
 * the next call.
 */
package com.elnovex.eink.util;

import com.elnovex.eink.builder.ink.InkFileCodec;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.impl.ElementBase;

import java.io.IOException;
import java.lang.ref.SoftReference;

public abstract class ElementCloner {
    private static SoftReference<InkFileCodec> cachedBuilder;
    
    private static InkFileCodec getCachedBuilder() {
        InkFileCodec builder = null;
        if (cachedBuilder != null) {
            builder = cachedBuilder.get();
        }
        if (builder == null) {
            builder = InkFileCodec.createDefault();
            cachedBuilder = new SoftReference<InkFileCodec>(builder);
        }
        return builder;
    }
    
    /**
     * element must be an ElementBase, or the cast throws ClassCastException. An IOException is
     * thrown when the round trip yields a node of a different class.
     */
    public static DataNode cloneElement(DataNode element) throws IOException {
        ElementBase elementBase = (ElementBase) element;
        final Class<?> srcCls = element.getClass();
        DataNode newElement = getCachedBuilder().roundTrip(elementBase.cloneNode());
        Class<?> dstCls = newElement.getClass();
        if (!(srcCls.equals(dstCls))) {
            throw new IOException("clone error.");
        }
        
        return newElement;
    }
    
    /**
     * True only for NodeContainer nodes that report themselves as not visible.
     */
    public static boolean isSimpleElement(DataNode element) {
        return (element instanceof NodeContainer) && !element.isVisible();
    }
}
