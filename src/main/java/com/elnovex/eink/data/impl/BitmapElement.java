/*
 * Image element node that keeps a Bitmap through the BitmapNode getter and setter, beside a public
 * Value field the shown code never reads.
 */
package com.elnovex.eink.data.impl;

import android.graphics.Bitmap;

import com.elnovex.dom.Value;
import com.elnovex.eink.data.BitmapNode;

/**
 * 图片元素节点
 *
 */
public class BitmapElement extends ElementBase implements BitmapNode{
	public Value value;
	private Bitmap bitmap;
	
	/**
	 * 获取图片
	 */
	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * 设置图片
	 */
	@Override
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
}
