package com.elnovex.eink.style;

/**
 * Attribute key wrapping an int, mapped to IntConverter by createDefault; equality compares the
 * int, and the hash is the int.
 */
public class IntMarker implements AttributeKey {

    private int  value;

    public IntMarker(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof IntMarker) {
            IntMarker attr = (IntMarker)o;
            if (this.getValue() == attr.getValue()){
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
