package com.elnovex.eink.style;

/**
 * Int holder with no constructor argument or setter, so getValue returns 0.
 */
public final class IntHolder {
    private int value;

    public int getValue() {
        return value;
    }
}
