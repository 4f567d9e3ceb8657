/*
 * Contract for a document view that can be offset, scaled, rotated and sized, and that draws
 * itself to a canvas or bitmap. It also maps data nodes to their elements, paths and bounds,
 * recolours groups of nodes, builds a Layout from a document, takes invalidated areas through its
 * invalidate methods and accepts InvalidateListener registrations.
 */
package com.elnovex.eink.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.cache.Transform;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.data.text.ContainerBase2;
import com.elnovex.util.Disposable;

/**
 * 文档视图接口。
 * @hide
 */
public interface DocumentLayer extends Disposable, Transform {
    /** @hide */
	void setOffset(int offsetX, int offsetY);
	/** @hide */
	void setScale(float scale);
    /** @hide */
	void setRotation(float rotation);
	/** @hide */
	void setSize(int width, int height);
	
	Layout createLayout(ContainerBase2 document);
	
	void setColorOf(NodeList nodeList, Integer color);
	
	void setElementsColor(DataNode container, NodeList nodeList, Integer color);
	
	Path pathOf(DataNode node);
	
	RectF boundsOf(DataNode node, boolean recursive);
	
	Element2 findElement(DataNode node);
	
	Bitmap renderBitmap(Rect physicalRect, int width, int height);
	
	/**
	 * 绘制到指定画布上
	 */
	void drawTo(Canvas canvas);
	
	void reset();

	/** @hide */
	void setEditable(boolean b);
	
    /** @hide */
	ElementFinder getRoot();
	
    /** @hide */
	Bitmap renderRegion(Rect rect);
	
    /** @hide */
	void addInvalidateListener(InvalidateListener listener);
	
    /** @hide */
	void invalidateRect(Rect dirty);
	
    /** @hide */
	void invalidateArea(RectF area);

	public void invalidate(Rect r);

}
