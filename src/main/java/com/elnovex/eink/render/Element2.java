/*
 * Contract for a render node: it knows its container, reports its bounds with deep and physical
 * switches, gives its path, draws itself and takes a colour and a z-index.
 */
package com.elnovex.eink.render;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.ValueHolder;
import com.elnovex.util.Disposable;

/**
 * Element表示文档中的一个渲染结点，用于绘制一个
 * {@link com.elnovex.eink.data.DataNode}。
 */
public interface Element2 extends ValueHolder, Disposable {
	ElementContainer getContainer();

	void update();
	
	RectF getBounds(boolean deep, boolean physical);
	
	void draw(Canvas canvas);
	
	/** @hide */
	Path getPath();

	void setColor(Integer color);
	
	void setZIndex(int i);
}
