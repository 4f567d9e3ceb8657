/*
 * Container node with a float x and y position, set together in one call.
 */
package com.elnovex.eink.data;

public interface PositionedNode extends NodeContainer {
    float getX();

    float getY();

    void setPosition(float x, float y);
}
