/*
 * Renderer that skips setDocument when given the same document instance it already holds, compared
 * by reference.
 */
package com.elnovex.eink.element;

import com.elnovex.eink.data.LookupContainer;

/**
 * 设置与当前相同的文档时不做任何处理。
 * 
 * @hide
 */
public class LockedElement extends InkRendererImpl {

	@Override
	public void setDocument(LookupContainer v) {
		if(v == document) return;
		super.setDocument(v);
	}

}
