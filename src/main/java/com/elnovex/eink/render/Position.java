/*
 * Element whose position is set by x and y, also reporting a length and a y value.
 */
package com.elnovex.eink.render;

/**
 * 表示拥有可设置坐标属性的元素
 * 
 */
public interface Position {
	
	float getLength();
	
	void setPosition(float x, float y);
	
	float getY();
	
}
