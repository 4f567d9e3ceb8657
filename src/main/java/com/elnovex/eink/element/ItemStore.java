/*
 * Position-indexed store of records, each with one int and two floats; add appends a record and
 * the accessors address existing positions.
 */
package com.elnovex.eink.element;

public interface ItemStore {
    public int size();
    public void clear();
    public void setIntValue(int pos, int value);
    public int getIntValue(int pos);
    public void setFirstFloat(int pos, float value);
    public float getFirstFloat(int pos);
    public void setSecondFloat(int pos, float value);
    public float getSecondFloat(int pos);
    public void add();
    public class Item {
        int intValue;
        float firstFloat;
        float secondFloat;
    }
}
