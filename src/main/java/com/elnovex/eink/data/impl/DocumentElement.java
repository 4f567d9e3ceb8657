/*
 * Document node whose child view is created on the first call and then reused, so all callers
 * share one cache.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.NodeList;

/**
 * 文档节点, 子节点视图在首次访问时创建.
 */
public class DocumentElement extends HostElement implements LookupContainer {
    private CachedElementView view;

    public NodeList getChildren() {
        if (view == null)
            view = new CachedElementView(this);
        return view;
    }

}
