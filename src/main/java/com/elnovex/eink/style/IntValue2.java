/*
 * Wraps one int as an AttributeKey whose equality and hash are the int itself, so keys with the
 * same value are interchangeable in hashed collections.
 */
package com.elnovex.eink.style;

public class IntValue2 implements AttributeKey {
    private int value;

    public IntValue2(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && (object instanceof IntValue2)) {
            IntValue2 intValue = (IntValue2) object;
            if (getValue() == intValue.getValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
