/*
 * Stroke element holding a Strokes value and an Android Path. Copies made through clone, copy or
 * cloneNode all go through copy2, so every copy path behaves the same.
 */
package com.elnovex.eink.data.impl;

import android.graphics.Path;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.PathNode;
import com.elnovex.epen.Strokes;

public class StrokeElement extends ElementBase implements PathNode {
	/**
	 * 笔画
	 */
	protected Strokes strokes;
	/**
	 * 路径
	 */
	private Path path;
	
	/**
	 * 获取笔画
	 */
	@Override
	public Strokes getStrokes() {
		return strokes;
	}
	
	/**
	 * 设置路径
	 * @param path
	 */
	@Override
	public void setPath(Path path) {
		this.path = path;
	}
	
	/**
	 * 设置笔画
	 */
	public void setStrokes(Strokes strokes) {
		if (strokes != this.strokes) {
			this.strokes = strokes;
		}
	}

	@Override
	public Path getPath() {
		return path;
	}
	
	/**
	 * Calls super.cloneNode, since the cloneNode override calls copy2 and would otherwise recurse.
	 */
	public StrokeElement copy2(){
		StrokeElement ele = (StrokeElement)super.cloneNode();	
		// The copy gets its own Strokes built from this one, but the Path object itself is set on
		// the copy, so both elements refer to one Path.
		ele.setStrokes(new Strokes(this.strokes));
		ele.setPath(path);
		return ele;
	}
	
	@Override
	public Object clone(){
		return copy2();
	}
	
	@Override
	public DataNode copy(){
		return copy2();
	}

	@Override
	public ElementBase cloneNode() {
		return copy2();
	}
}
