/*
 * Contract for finding data nodes by area, point or region, for testing intersection, and for
 * giving the matrix of a node or an element, with searches narrowed by a SelectFilter.
 */
package com.elnovex.eink.render;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeList;
import com.elnovex.util.Disposable;

/** @hide */
public interface ElementFinder extends Disposable {
	/**
	 * 查找区域内的节点
	 */
	NodeList findInArea(RectF area, SelectFilter filter);

	/**
	 * @hide
	 */
	NodeList findAllInArea(RectF area, SelectFilter filter);

	/**
	 * 命中测试
	 */
	DataNode hitTest(PointF point, SelectFilter filter);

	boolean intersects(DataNode node, RectF bounds);

	/** @hide */
	Matrix getMatrixFor(DataNode node, boolean physical);

	Matrix getMatrix(Element2 element, boolean physical);

	DataNode hitTestAt(DataNode context, PointF pt, SelectFilter filter);

	/**
	 * 判断节点是否在区域内
	 */
	boolean isInRegion(DataNode node, Region region, Matrix matrix);
	
	interface SelectFilter {
		/**
		 * Decides for each node whether a search may return it.
		 */
		public boolean onSelect(DataNode node);
	}
}
