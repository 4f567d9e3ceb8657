package com.elnovex.eink.style;

/**
 * Attribute key wrapping an int. Equality compares the int, and the hash is the int itself, so
 * equal keys hash equally in maps.
 */
public class IntIdentifier implements AttributeKey {

    private int value;

    public IntIdentifier(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof IntIdentifier) {
            IntIdentifier e = (IntIdentifier)o;
            if (this.getValue() == e.getValue()){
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
