package com.lordetix.input;

/**
 * One pen event of InputPen: action 0 down, 1 up, 2 move; position in screen units; pressure
 * 0..1.
 */
public class PenEvent {
    private int action;
    private float x;
    private float y;
    private float pressure;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }
}
