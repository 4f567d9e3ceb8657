/*
 * Per-character view of laid-out text: strokes and width for a character index, plus total height
 * and length.
 */
package com.elnovex.eink.render;

import com.elnovex.eink.data.NodeList;
import com.elnovex.util.Disposable;

/**
 * 布局接口。
 * @hide
 */
public interface Layout extends Disposable {
	NodeList getStroke(int charIndex);
	
	float getCharWidth(int charIndex);
	
    /**
     * 获取其整体高度。
     */
	float getHeight();
	
    /**
     * 获取全部文本的长度。
     */
	int getLength();
	
}
