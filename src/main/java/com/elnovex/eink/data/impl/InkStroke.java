/*
 * Stroke element holding a Strokes value, an Android Path and a byte array. Copies made through
 * clone, copy or cloneNode all go through copy3, which gives the copy its own Strokes.
 */
package com.elnovex.eink.data.impl;

import android.graphics.Path;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.epen.Strokes;

public class InkStroke extends ElementBase implements StrokesNode {
	
	/**
	 * 笔画
	 */
	protected Strokes strokes;
	
	private Path path;

	private byte[] bytes;
	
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
	@Override
	public void setStrokes(Strokes strokes) {
		if (strokes != this.strokes) {
			this.strokes = strokes;
		}	
	}

	@Override
	public byte[] toBytes() {
		return bytes;
	}

	@Override
	public Path getPath() {
		return path;
	}
	
	@Override
	public Object clone(){
		return copy3();
	}
	
	@Override
	public DataNode copy(){
		return copy3();
	}
	
	/**
	 * Calls super.cloneNode rather than this.cloneNode, since the override below calls back into
	 * copy3 and would recurse without end.
	 */
	public InkStroke copy3(){
		InkStroke ele = (InkStroke)super.cloneNode();	
		// The copy receives a new Strokes built from this one, so stroke edits on one element do
		// not reach the other.
		ele.setStrokes(new Strokes(this.strokes));
		return ele;	
	}

	@Override
	public ElementBase cloneNode() {
		return copy3();
	}
	
	
}
