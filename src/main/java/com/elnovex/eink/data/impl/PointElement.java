/*
 * Node with an x, y position that starts at 0, 0; as a lazy LeafGroup, getChildren returns a live
 * view.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.PositionedNode;

/**
 * 点节点, 它保存坐标位置.
 */
public class PointElement extends LeafGroup implements PositionedNode {
    protected float posX = 0.0f;

    protected float posY = 0.0f;

    public PointElement() {
        super(true);
    }

    public float getX() {
        return posX;
    }

    @Override
    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
    }

    public float getY() {
        return posY;
    }
}
